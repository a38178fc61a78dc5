/*
 * Hosts one content page per FunType, stacked as children of this FrameLayout, with only the
 * current type's page visible. createPage builds a page on first use, binds a FunContentController
 * to it and records the page and its controller under the type. switchType hides and deactivates
 * the old page before showing and activating the new one. selectDefault builds the emoji page and
 * announces it over EventBus, and onResume and onPause forward to the current page's controller.
 * release unbinds every page and empties the maps, so a later switch builds pages again.
 */
package com.bralerix.inputmethod.keyboard.ui.view.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.inputmethod.keyboard.ui.extra.FunViewFactory;
import com.bralerix.inputmethod.keyboard.ui.extra.KeyboardViewHelper;
import com.bralerix.inputmethod.keyboard.ui.holder.fun.FunContentController;
import com.bralerix.inputmethod.keyboard.ui.event.FunEvent;
import com.bralerix.inputmethod.keyboard.ui.holder.ViewBinder;
import com.bralerix.inputmethod.keyboard.ui.model.fun.FunModel;
import com.bralerix.inputmethod.keyboard.ui.view.common.TabLayout;
import com.bralerix.inputmethod.keyboard.ui.view.emoji.content.FunContentView;
import com.bralerix.inputmethod.keyboard.views.ErrorView;
import com.bralerix.widget.ProgressWheel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class FunContainerView extends FrameLayout {
    private static final String TAG = FunContainerView.class.getSimpleName();
    private static final FunModel.FunType DEFAULT_TYPE = FunModel.FunType.FUN_TYPE_EMOJI;

    /**
     * Starts as emoji even before any page exists, so a switchType before selectDefault logs an
     * error for the old page but still goes on.
     */
    private FunModel.FunType currentType = DEFAULT_TYPE;
    private List<ViewBinder> presenters = new ArrayList<>();
    private Map<FunModel.FunType, View> typeViews = new HashMap<>();
    /**
     * Filled together with typeViews in createPage; the FunContentController stored here is what
     * the FunPageLifecycle calls reach.
     */
    private Map<FunModel.FunType, FunPageLifecycle> typeCallbacks = new HashMap<>();

    public FunContainerView(Context context) {
        super(context);
    }

    public FunContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FunContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private View createContentLayout(Context context, FunModel.FunType type) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.emoji_content_layout, null);
        TabLayout tabLayout = (TabLayout) root.findViewById(R.id.fun_content_tab);
        // The emoji tab strip gets at least the board's width and no scroll container, so
        // scrollToIndicator has nothing to move for it. Other types get the HorizontalScrollView,
        // so TabLayout keeps the selected tab in view.
        if (type == FunModel.FunType.FUN_TYPE_EMOJI) {
            int minimumWidth = KeyboardViewHelper.getBoardWidth();
            tabLayout.setMinimumWidth(minimumWidth);
        } else {
            final HorizontalScrollView container = (HorizontalScrollView) root.findViewById(R.id.scroll_container);
            tabLayout.setScrollContainer(container);
        }

        return root;
    }

    private View createContentView(Context context, FunModel.FunType type) {
        FunContentView view = new FunContentView(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A clickable view consumes the touches it receives, so they do not pass on to views
        // beneath it.
        view.setClickable(true);
        view.setLayoutParams(layoutParams);
        View layout = createContentLayout(context,type);
        view.addView(layout);

        ProgressWheel progressBar = new ProgressWheel(context);
        layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(layoutParams);
        progressBar.setId(R.id.fun_progress_wheel);
        // Children are added in order: content layout, then progress wheel, then error view, so
        // the last two draw over the content. Their ids are set before initChildViews runs.
        view.addView(progressBar);

        ErrorView errorView = new ErrorView(context);
        layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        errorView.setGravity(Gravity.CENTER);
        errorView.setLayoutParams(layoutParams);
        errorView.setId(R.id.view_error_view);
        view.addView(errorView);


        view.initChildViews();
        return view;
    }

    private View createPage(FunModel.FunType type){
        Context context = getContext();
        // The theme is set on this view's context before any page view is built from it.
        context.setTheme(R.style.AppTheme);
        View root = createContentView(context, type);
        ViewBinder binder = new ViewBinder(root);
        FunContentController callback = new FunContentController();
        // The page's binder gets the content map's entry for this type as its data.
        binder.attach(callback).bindAll(FunViewFactory.getContentMap().get(type));
        presenters.add(binder);
        typeViews.put(type, root);
        typeCallbacks.put(type, callback);
        // Added last, so a new page sits above the earlier pages.
        addView(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return root;
    }

    public void selectDefault() {
        // Builds a new emoji page without checking for an existing one, so calling this twice
        // stacks a second page and replaces the map entries. It does not call onActivate.
        createPage(DEFAULT_TYPE);
        currentType = DEFAULT_TYPE;
        EventBus.getDefault().post(new FunEvent(FunEvent.EventType.FUN_BOTTOM_CHECK_SELECT, DEFAULT_TYPE));
    }

    public void switchType(FunModel.FunType funType) {
        // Switching to the current type does nothing; INVISIBLE hides the old page but keeps it
        // laid out.
        if (funType != currentType) {
            View rootView = typeViews.get(currentType);
            FunPageLifecycle oldPageLifecycle = typeCallbacks.get(currentType);
            if (rootView != null && oldPageLifecycle != null) {
                rootView.setVisibility(View.INVISIBLE);
                oldPageLifecycle.onDeactivate();
            } else {
                Log.e(TAG, "Wrong type of view to pause, mCurrentFunType = " + currentType);
            }
            currentType = funType;
            rootView = typeViews.get(currentType);
            // The first visit to a type builds its page, and later visits reuse the hidden one.
            if (rootView == null) {
                rootView = createPage(funType);
                if (rootView == null) {
                    Log.e(TAG, "Wrong type of view to resume, new type = " + funType);
                    return;
                }
            }
            rootView.setVisibility(View.VISIBLE);
            FunPageLifecycle newPageLifecycle = typeCallbacks.get(funType);
            if (newPageLifecycle != null) {
                newPageLifecycle.onActivate();
            }
        }
    }

    public void onResume() {
        // Does nothing until the current type has a page.
        if (typeCallbacks.containsKey(currentType)) {
            typeCallbacks.get(currentType).onActivate();
        }
    }

    public void onPause() {
        if (typeCallbacks.containsKey(currentType)) {
            typeCallbacks.get(currentType).onDeactivate();
        }
    }

    public void release() {
        for (ViewBinder binder : presenters) {
            binder.unbindAll();
        }
        presenters.clear();
        typeCallbacks.clear();
        typeViews.clear();
    }

    public interface FunPageLifecycle {
        void onActivate();
        void onDeactivate();
    }
}
