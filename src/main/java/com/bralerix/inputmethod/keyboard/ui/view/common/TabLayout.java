/*
 * Draws a row of tabs for a ViewPager and a coloured indicator bar under or over the current tab,
 * sliding the bar between tabs as the pager scrolls. setViewPager builds one equally weighted tab
 * per page through the TabAdapter, so setTabAdapter must be called first and the pager must
 * already have its adapter. Page scroll callbacks update currentPosition and positionOffset and
 * redraw. onDraw records the indicator's edges, which the page listener uses to scroll an optional
 * HorizontalScrollView so the indicator stays in view.
 */
package com.bralerix.inputmethod.keyboard.ui.view.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.nordara.keyboard.theme.realmadridcf.R;

public class TabLayout extends LinearLayout {
    private int DEFAULT_POSITION = 0;
    /**
     * Any direction value other than this one draws the indicator along the bottom edge.
     */
    private static final String TYPE_TOP = "direction_top";

    private ViewPager viewPager;
    private HorizontalScrollView scrollContainer;
    private Paint paint;
    private int indicatorHeight;
    private int indicatorWidth;
    private int indicatorMargin;
    private int indicatorOffsetX;
    private String direction = "direction_bottom";
    /**
     * Used as a child index in onDraw, so it must stay below the tab count.
     */
    private int currentPosition = DEFAULT_POSITION;
    /**
     * Indicator edges in this view's coordinates, as set by the last onDraw that drew a bar;
     * scrollToIndicator reads them.
     */
    private int indicatorLeft = 0;
    private int indicatorRight = 0;
    private float positionOffset = 0f;
    private TabAdapter adapter;

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public interface TabAdapter {
        View createTabView(int position, ViewGroup parent);

        void onTabScrolled(int position, float offset, ViewGroup parent);

        void onTabSelected(int position, ViewGroup parent);
    }

    /**
     * Marks the page as settled: the adapter is told first, and then the offset is reset to 0 so
     * the indicator snaps onto the tab.
     */
    private void updateSelected(final int position) {
        adapter.onTabSelected(position, this);
        currentPosition = position;
        positionOffset = 0f;
        invalidate();
    }

    private void updateScroll(final int position, final float offset) {
        adapter.onTabScrolled(position, offset, this);
        currentPosition = position;
        positionOffset = offset;
        invalidate();
    }

    /**
     * Missing attributes default to 0: a height of 0 draws no indicator, a width of 0 makes the
     * bar as wide as the tab, and a colour of 0 is fully transparent.
     */
    private void initAttributes(final Context context, final AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs,R.styleable.FunTabLayout);
        indicatorHeight = attributes.getDimensionPixelSize(R.styleable.FunTabLayout_indicatorHeight, 0);
        indicatorWidth = attributes.getDimensionPixelSize(R.styleable.FunTabLayout_indicatorWidth,0);
        int indicatorColor = attributes.getColor(R.styleable.FunTabLayout_indicatorColor, 0);
        indicatorMargin = attributes.getDimensionPixelSize(R.styleable.FunTabLayout_indicatorMargin,0);
        indicatorOffsetX = attributes.getDimensionPixelSize(R.styleable.FunTabLayout_indicatorOffsetX, 0);
        direction = attributes.getString(R.styleable.FunTabLayout_indicatorDirection);
        direction = (direction == null) ? "direction_bottom" : direction;
        attributes.recycle();

        paint = new Paint();
        paint.setColor(indicatorColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        if(childCount > 0) {
            final View selectedTab = getChildAt(currentPosition);
            // Inset on each side that centres a fixed-width indicator. A 120 px tab with a 40 px
            // indicator gives (120 - 40) / 2 = 40, so the bar spans from left + 40 to right - 40.
            final int based = indicatorWidth == 0 ? 0 : (selectedTab.getWidth() - indicatorWidth) / 2;
            int left = selectedTab.getLeft();
            int right = selectedTab.getRight();
            // Interpolate the indicator towards the next tab while the pager is scrolling.
            if (positionOffset > 0 && currentPosition < getChildCount() - 1) {
                View nextTab = getChildAt(currentPosition + 1);
                // With an offset of 0.25, a current left of 0 and a next left of 100, left becomes
                // 0.25 * 100 + 0.75 * 0 = 25.
                left = (int) (positionOffset * nextTab.getLeft() + (1.0f - positionOffset) * left);
                right = (int) (positionOffset * nextTab.getRight() + (1.0f - positionOffset) * right);
            }
            if (indicatorHeight != 0) {
                // At the bottom, the bar's lower edge sits indicatorMargin above the view's
                // bottom; at the top, its upper edge sits indicatorMargin below the view's top.
                if (!direction.equals(TYPE_TOP)) {
                    canvas.drawRect(left + based + indicatorOffsetX, height - indicatorHeight - indicatorMargin, right - based + indicatorOffsetX, height - indicatorMargin, paint);
                } else {
                    canvas.drawRect(left + based + indicatorOffsetX, indicatorMargin, right - based + indicatorOffsetX, indicatorMargin + indicatorHeight, paint);
                }
                indicatorLeft = left + based + indicatorOffsetX;
                indicatorRight = right - based + indicatorOffsetX;
            }
        }
    }

    public void setScrollContainer(HorizontalScrollView container){
        scrollContainer = container;
    }

    public void setTabAdapter(final TabAdapter adapter){
        this.adapter = adapter;
    }

    /**
     * Calling this more than once adds another page listener and another set of tabs. Tabs are
     * added in page order, so child i matches page i, which TabClickListener relies on.
     */
    public void setViewPager(final ViewPager pager){
        viewPager = pager;
        if(viewPager != null){
            viewPager.addOnPageChangeListener(new TabPageListener());
            PagerAdapter adapter = viewPager.getAdapter();
            TabClickListener listener = new TabClickListener();
            for(int j = 0; j <adapter.getCount();j++) {
                View view = this.adapter.createTabView(j, this);
                view.setOnClickListener(listener);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                params.weight = 1f;
                addView(view, params);
            }
        }
    }

    private class TabPageListener implements ViewPager.OnPageChangeListener{
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            updateScroll(position, positionOffset);
            // An offset of 0 pixels means the pager rests exactly on a page, so that page is
            // reported as selected.
            if (positionOffsetPixels == 0) {
                updateSelected(position);
            }
            scrollToIndicator();
        }

        @Override
        public void onPageSelected(int position) {
            scrollToIndicator();
        }

        // Keeps the indicator visible inside the horizontal scroll container.
        private void scrollToIndicator() {
            if(scrollContainer != null){
                int screenStartX = scrollContainer.getScrollX();
                // How far the indicator's right edge sticks out past the visible area. With
                // scrollX 0, a width of 300 and indicatorRight 350, the offset is 50, and
                // scrolling to 50 lines the indicator's right edge up with the container's right
                // edge. Otherwise, an indicator that starts left of the visible area is scrolled
                // to its left edge.
                int offset = indicatorRight - screenStartX - scrollContainer.getWidth();
                if (offset > 0){
                    scrollContainer.scrollTo(offset + screenStartX,0);
                } else if ( indicatorLeft < screenStartX) {
                    scrollContainer.scrollTo(indicatorLeft, 0);
                }
            }
        }
    }

    private class TabClickListener implements OnClickListener{
        @Override
        public void onClick(View view) {
            // Finds the clicked tab's index; the pager's page callbacks then move the indicator.
            for(int i = 0; i <getChildCount();i++){
                if(view == getChildAt(i)){
                    viewPager.setCurrentItem(i);
                    break;
                }
            }
        }
    }
}
