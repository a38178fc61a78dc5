/*
 * Shows the option menu as a grid of cards in a RecyclerView, with a header dismiss button and a
 * pop container where an item can open a sub-panel. setItems must run before showList, because it
 * creates the adapter and grid layout that showList attaches. onSelect hides the grid and dismiss
 * button and shows the back button and a title, and onDismiss reverses this. hideList releases
 * every item, detaches the adapter, dismisses open pops and posts a FunEvent, while show, hide and
 * dismiss requests go out to the controller's MenuListener.
 */
package com.bralerix.inputmethod.keyboard.ui.option;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.android.inputmethod.latin.performance.PerformanceInfo;
import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.inputmethod.keyboard.session.InputSessionState;
import com.bralerix.inputmethod.keyboard.ui.event.FunEvent;
import com.bralerix.inputmethod.keyboard.ui.option.menu.item.MenuItem2;
import com.bralerix.inputmethod.keyboard.ui.option.theme.MenuTheme;
import com.bralerix.inputmethod.keyboard.ui.option.pop.PopDismissHandler;
import com.bralerix.inputmethod.keyboard.ui.option.pop.PopViewGroup;
import com.bralerix.widget.RatioFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class OptionMenuView extends RelativeLayout
        implements View.OnClickListener,
        PopViewGroup.PopListener {

    private RecyclerView recyclerView;
    private PopViewGroup popContainer;
    private AppCompatImageView dismissButton;
    private AppCompatImageView backButton;
    private AppCompatTextView titleView;

    /**
     * Assigned after initViews and passed to the adapter in setItems, where cards use it to size
     * themselves.
     */
    private View anchorView;

    protected List<MenuItem2> items = new ArrayList<>();

    protected LayoutInflater inflater;

    private MenuItemAdapter menuAdapter;
    private OptionMenuController.MenuListener menuListener;
    private RotateAnimation rotateAnimation;

    public OptionMenuView(Context context, ViewGroup anchor) {
        super(context);
        initViews(context);
        this.anchorView = anchor;
    }

    private void initViews(Context context) {
        inflater = LayoutInflater.from(context);
        // The theme is applied to the passed context before inflation so the layout's themed
        // attributes resolve, and this changes that context for any other user of it.
        context.setTheme(R.style.AppTheme);
        inflater.inflate(R.layout.layout_menu_main, this);

        recyclerView = findViewById(R.id.recycler_view);
        popContainer = findViewById(R.id.pop_container);
        popContainer.setPopListener(this);

        View divider = findViewById(R.id.divider);
        // A single color tints the divider, both buttons through a multiply filter, and the title
        // text.
        int color = getResources().getColor(R.color.whats_app_msg_color);
        divider.setBackgroundColor(color);

        dismissButton = findViewById(R.id.dismiss_btn);
        dismissButton.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

        dismissButton.setOnClickListener(this);

        backButton = findViewById(R.id.back_btn);
        backButton.setColorFilter(getResources().getColor(R.color.whats_app_msg_color), PorterDuff.Mode.MULTIPLY);
        backButton.setOnClickListener(this);

        titleView = findViewById(R.id.title);
        titleView.setTextColor(getResources().getColor(R.color.whats_app_msg_color));
    }

    /**
     * Only children whose tag is a PopDismissHandler are asked to dismiss, and all other children
     * are left alone.
     */
    private void dismissPopups() {
        for (int i = 0; i < popContainer.getChildCount(); i++) {
            View v = popContainer.getChildAt(i);
            if (v.getTag() instanceof PopDismissHandler) {
                PopDismissHandler dismissHandler = (PopDismissHandler) v.getTag();
                dismissHandler.onDismissRequest(popContainer);
            }
        }
    }

    public void showList() {

        if (recyclerView != null) {
            recyclerView.setVisibility(VISIBLE);
            // The adapter is attached again on each show because hideList sets it to null.
            recyclerView.setAdapter(menuAdapter);
        }

        if (menuListener != null) {
            menuListener.onMenuShown();
        }

        // Created lazily and reused, this rotates from -45 to 0 degrees around the button's center
        // over 300 ms, and fill-after keeps the button at its final angle.
        if (rotateAnimation == null) {
            rotateAnimation = new RotateAnimation(-45f, 0f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(300L);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setFillAfter(true);
        }
        // Clearing first makes the rotation restart on every show instead of keeping a finished
        // state.
        dismissButton.clearAnimation();
        dismissButton.startAnimation(rotateAnimation);
    }

    @Override
    public void onSelect(String text) {
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
        if (dismissButton != null) {
            dismissButton.clearAnimation();
            dismissButton.setVisibility(View.GONE);
        }
        if (backButton != null) {
            backButton.setVisibility(View.VISIBLE);
        }
        if (titleView != null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(text);
        }
    }

    public void setItems(ArrayList<MenuItem2> items) {
        this.items = items;
        int orientation = InputSessionState.getInstance().getOrientation();
        // The grid uses 6 columns in landscape and 4 otherwise, and the orientation is read only
        // here, so a rotation takes effect only on the next setItems.
        int col = orientation == Configuration.ORIENTATION_LANDSCAPE ? 6 : 4;
        menuAdapter = new MenuItemAdapter(items, inflater, anchorView);
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), col);
        // Footer rows span the full width and all other rows take one cell; because the adapter
        // always returns VIEW_TYPE_ITEM, every item takes one cell.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return menuAdapter.getItemViewType(position) ==
                        MenuItemAdapter.VIEW_TYPE_FOOTER ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
    }

    public void hideList() {

        if (menuListener != null) {
            menuListener.onMenuHidden();
        }

        // Each item is released before the adapter is detached and open pops are dismissed.
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                items.get(i).release();
            }
        }

        recyclerView.setAdapter(null);
        dismissPopups();
        // A FUNCTION_ANIM_OPTION event is posted on every hide, whether or not the menu was shown.
        EventBus.getDefault().post(new FunEvent(FunEvent.EventType.FUNCTION_ANIM_OPTION));
    }

    @Override
    public void onDismiss() {
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }
        if (dismissButton != null) {
            dismissButton.clearAnimation();
            dismissButton.setVisibility(View.VISIBLE);
        }
        if (backButton != null) {
            backButton.setVisibility(View.GONE);
        }
        if (titleView != null) {
            titleView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Runs after every draw pass, not just the first one.
        PerformanceInfo.getInstance().markMenuEnd();
    }


    public ViewGroup getPopContainer() {
        return popContainer;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dismiss_btn:
                if (menuListener != null) {
                    menuListener.onDismissRequested();
                }
                break;
            case R.id.back_btn:
                // The back button only dismisses pops and does not itself restore the grid.
                dismissPopups();
                break;
        }
    }

    public void setMenuListener(OptionMenuController.MenuListener listener) {
        menuListener = listener;
    }

    public void setTheme(MenuTheme theme) {

    }

    private static class MenuItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The view types are 4096 for an item and 4097 for a footer, the second being the first
         * with its lowest bit set.
         */
        static int VIEW_TYPE_ITEM = 1 << 12;
        static int VIEW_TYPE_FOOTER = 1 << 12 | 1;

        ArrayList<MenuItem2> items;
        LayoutInflater inflater;
        View anchorView;

        public MenuItemAdapter(ArrayList<MenuItem2> items, LayoutInflater inflater, View anchorView) {
            this.items = items;
            this.inflater = inflater;
            this.anchorView = anchorView;
        }


        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return VIEW_TYPE_ITEM;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ((MenuItemHolder) holder).bind(items.get(position), inflater);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            // The card is inflated against the parent without attaching to it, and the holder
            // keeps the anchor for sizing.
            return new MenuItemHolder(layoutInflater.inflate(R.layout.layout_card, parent, false),
                    anchorView);
        }
    }

    private static class MenuItemHolder extends RecyclerView.ViewHolder {

        View anchorView;

        MenuItemHolder(View itemView, View anchorView) {
            super(itemView);
            itemView.setVisibility(View.VISIBLE);
            this.anchorView = anchorView;
        }

        void bind(final MenuItem2 item, LayoutInflater inflater) {

            // Only a RatioFrameLayout root is bound, so any other card root is left empty with no
            // click handler.
            if (itemView instanceof RatioFrameLayout) {
                RatioFrameLayout card = (RatioFrameLayout) itemView;

                int orientation = InputSessionState.getInstance().getOrientation();
                int col = orientation == Configuration.ORIENTATION_LANDSCAPE ? 6 : 4;
                float ratio = 1;

                if (anchorView != null) {

                    float anchorWidth = anchorView.getWidth();
                    float anchorHeight = anchorView.getHeight();

                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        // The ratio is cell width over row height, using 2 rows in landscape and 3
                        // in portrait: a 1080 by 600 portrait anchor gives 270 / 200 = 1.35, and
                        // with no anchor the ratio stays 1.
                        ratio = anchorWidth / col / (anchorHeight / 2);
                    } else {
                        ratio = anchorWidth / col / (anchorHeight / 3);
                    }
                }

                card.setRatio(ratio);

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;

                // Recycled holders may still hold an earlier item's view, so the card is cleared
                // and a new view is created on every bind.
                card.removeAllViews();
                card.addView(item.createView(inflater), params);
                // onBind runs only after the item's view has been added to the card.
                item.onBind();

                card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The item's listener is looked up at click time, so a listener set after
                        // binding is still used.
                        if (item.getClickListener() != null) {
                            item.getClickListener().onItemClick(item);
                        }
                    }
                });

            }
        }
    }
}
