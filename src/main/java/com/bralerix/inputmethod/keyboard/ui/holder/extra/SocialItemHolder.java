/*
 * Shows one social account as an icon, a corner badge for its network and a name, and opens that
 * account when tapped. bindData stores the SocialModel that the click listener reads. Type 1
 * routes through openFacebook and type 2 through openInstagram, and both log a click event first.
 * Activities are started with new-task flags, and failures to start them are logged rather than
 * thrown.
 */
package com.bralerix.inputmethod.keyboard.ui.holder.extra;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.analytics.Analytics;
import com.bralerix.inputmethod.keyboard.ui.holder.BaseViewHolder;
import com.bralerix.inputmethod.keyboard.ui.model.SocialModel;
import com.bralerix.inputmethod.logging.TraceLogger;
import com.bralerix.utils.ErrorLogger;

public class SocialItemHolder extends BaseViewHolder {

    private SocialModel socialModel;

    /**
     * Reads socialModel at click time, so it reflects whatever bindData last stored. Types other
     * than 1 or 2 build the params and open nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Analytics.AnalyticsParams params = Analytics.newParams();
            params.put("name", socialModel.name);
            if (socialModel.type == 1) {
                TraceLogger.logEventWithCategory(viewHelper.getContext(), "keyboard_logo_settings", "fb_click", "click", params);
                openFacebook(socialModel.socialId);
            } else if (socialModel.type == 2) {
                TraceLogger.logEventWithCategory(viewHelper.getContext(), "keyboard_logo_settings", "ins_click", "click", params);
                openInstagram(socialModel.socialId);
            }
        }
    };

    /**
     * FLAG_ACTIVITY_NEW_TASK is required to start an activity from a context that is not an
     * Activity. Any exception from starting, such as no app handling the intent, is logged and
     * swallowed.
     */
    private void startIntent(Intent intent) {
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            viewHelper.getContext().startActivity(intent);
        } catch (Exception e) {
            ErrorLogger.logError("open activity failed", e);
        }
    }

    /**
     * Prefers the installed app. getPackageInfo throws when the app package is absent, and that
     * exception, like a failed start of the app intent, lands in the catch block, which opens the
     * web page through startIntent instead. Installed versions at or above the version code
     * threshold get the web page wrapped in a facewebmodal URI, and lower versions get the page
     * URI built from the id.
     */
    private void openFacebook(String facebookId) {
        String facebookPage = "https://www.facebook.com/" + facebookId;
        String facebookNativePage = "fb://page/" + facebookId;

        Uri facebookUrl;
        Intent intent;
        try {
            int facebookVersionId = viewHelper.getContext().getPackageManager().getPackageInfo("com.facebook.katana", 0).versionCode;

            if (facebookVersionId >= 3002850) { //newer versions of fb app
                facebookUrl = Uri.parse("fb://facewebmodal/f?href=" + facebookPage);
            } else { //older versions of fb app
                facebookUrl = Uri.parse(facebookNativePage);
            }

            intent = new Intent(Intent.ACTION_VIEW, facebookUrl);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            viewHelper.getContext().startActivity(intent);
        } catch (Exception e) {
            facebookUrl = Uri.parse(facebookPage);
            intent = new Intent(Intent.ACTION_VIEW, facebookUrl);
            startIntent(intent);
        }
    }

    private void openInstagram(String instagramId) {
        Uri uri = Uri.parse("https://instagram.com/" + instagramId);
        Intent instagramIntent = new Intent(Intent.ACTION_VIEW, uri);
        startIntent(instagramIntent);
    }

    @Override
    protected void bindData(Object data) {
        ImageView imageView = viewHelper.findView(R.id.image_view).asImageView();
        ImageView imageCorner = viewHelper.findView(R.id.image_corner).asImageView();
        TextView textView = viewHelper.findView(R.id.text_view).asTextView();

        socialModel = (SocialModel) data;
        Glide.with(viewHelper.getContext()).load(socialModel.icon)
                .placeholder(R.drawable.ic_social_default)
                .error(R.drawable.ic_social_default)
                .into(imageView);

        // Only types 1 and 2 set a badge; any other type sets no corner image here.
        switch (socialModel.type) {
            case 1: // Facebook
                imageCorner.setImageResource(R.drawable.ic_social_fb);
                break;
            case 2: // Instagram
                imageCorner.setImageResource(R.drawable.ic_social_ins);
                break;
        }
        textView.setText(socialModel.name);
        itemView.setOnClickListener(clickListener);
    }

    @Override
    protected void unbind() {

    }
}
