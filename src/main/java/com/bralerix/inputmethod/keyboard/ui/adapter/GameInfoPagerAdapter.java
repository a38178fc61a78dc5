/*
 * Pages through match cards, one per GameInfo. For each page the ViewPager asks for, it inflates a
 * fresh card and adds it to the container, and it removes that card when the pager discards the
 * page. bindGameInfo fills a card with the team names, either the score or an info text, a
 * formatted time, and the two team logos loaded with Glide. The list passed in is used directly,
 * so getCount follows its current size.
 */
package com.bralerix.inputmethod.keyboard.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.inputmethod.keyboard.ui.holder.extra.GameInfoHolder;
import com.bralerix.model.app.GameInfo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GameInfoPagerAdapter extends PagerAdapter {
    private Context context;
    private List<GameInfo> gameList = new ArrayList<>();
    /**
     * These are short, locale-dependent formats. The date-and-time one is used when the model's
     * trueTime is set, otherwise only the date is shown.
     */
    private DateFormat dateTimeFormat = SimpleDateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
    private DateFormat dateFormat = SimpleDateFormat.getDateInstance(DateFormat.SHORT);

    public GameInfoPagerAdapter(Context context, List<GameInfo> gameinfoData) {
        this.context = context;
        this.gameList = gameinfoData;
    }

    private void bindGameInfo(View root, GameInfo model) {

        TextView info = (TextView) root.findViewById(R.id.info);
        TextView score = (TextView) root.findViewById(R.id.score);
        TextView time = (TextView) root.findViewById(R.id.time);
        ImageView hostIcon = (ImageView) root.findViewById(R.id.iv_host);
        TextView hostName = (TextView) root.findViewById(R.id.name_host);
        ImageView awayIcon = (ImageView) root.findViewById(R.id.iv_away);
        TextView awayName = (TextView) root.findViewById(R.id.name_away);
        // When a team is null, its name and logo views keep whatever the inflated layout shows.
        if (model.hostTeam != null) {
            hostName.setText(model.hostTeam.name);
        }
        if (model.awayTeam != null) {
            awayName.setText(model.awayTeam.name);
        }
        // A score needs at least two entries. For example, score {2, 1} shows "2  -  1" and hides
        // the info text, while a null or one-entry score shows info instead. INVISIBLE keeps the
        // hidden view's space, so the card does not shift between the two cases.
        if (model.score != null && model.score.length > 1) {
            info.setVisibility(View.INVISIBLE);
            score.setVisibility(View.VISIBLE);
            score.setText(model.score[0] + "  -  " + model.score[1]);
        } else {
            info.setVisibility(View.VISIBLE);
            score.setVisibility(View.INVISIBLE);
            info.setText(model.info);
        }
        // model.time is read as milliseconds since the epoch, which is what Date expects.
        final Date date = new Date(model.time);
        time.setText(model.trueTime ? dateTimeFormat.format(date) : dateFormat.format(date));
        if (model.hostTeam != null) {
            // A logo found in GameInfoHolder.teamLogos under the team name takes precedence over
            // the icon carried by the model. The same colour placeholder shows while loading and
            // on error.
            if (GameInfoHolder.teamLogos.containsKey(model.hostTeam.name)) {
                Glide.with(context)
                        .load(GameInfoHolder.teamLogos.get(model.hostTeam.name))
                        .placeholder(R.color.image_place_holder)
                        .error(R.color.image_place_holder)
                        .into(hostIcon);
            } else {
                Glide.with(context)
                        .load(model.hostTeam.icon)
                        .placeholder(R.color.image_place_holder)
                        .error(R.color.image_place_holder)
                        .into(hostIcon);
            }
        }
        if (model.awayTeam != null) {
            if (GameInfoHolder.teamLogos.containsKey(model.awayTeam.name)) {
                Glide.with(context)
                        .load(GameInfoHolder.teamLogos.get(model.awayTeam.name))
                        .placeholder(R.color.image_place_holder)
                        .error(R.color.image_place_holder)
                        .into(awayIcon);
            } else {
                Glide.with(context)
                        .load(model.awayTeam.icon)
                        .placeholder(R.color.image_place_holder)
                        .error(R.color.image_place_holder)
                        .into(awayIcon);
            }
        }
    }

    @Override
    public int getCount() {
        return gameList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The inflated view is itself the page key returned to the pager. isViewFromObject
        // compares against that key, and destroyItem removes it.
        View v =  View.inflate(context, R.layout.item_game_info, null);
        bindGameInfo(v, gameList.get(position));
        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }
}
