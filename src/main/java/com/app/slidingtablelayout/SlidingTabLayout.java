/*
 * Builds one tab view per page of the pager's adapter into an inner horizontal LinearLayout
 * (TabStrip) that fills this scroll view, and links the two both ways: a tap on a tab sets the
 * pager's current item, and the pager's page-change callbacks update each tab's selected state and
 * the indicator. moveIndicator stores the page and swipe fraction in the strip's mPosition and
 * mOffset fields and also scrolls this view; TabStrip reads those fields when it draws the line in
 * dispatchDraw. setCustomTabView only affects tabs built by a later setViewPager call, because the
 * layout ids are read while the tabs are created.
 */
package com.app.slidingtablelayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip for a ViewPager: one tab per page, sharing the width equally. A tap on a tab selects
 * its page, and a line under the selected tab follows the pager as it is swiped.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Height of the indicator line in dp, turned into pixels once in the TabStrip constructor; at
     * density 2.0 this gives 3 * 2 = 6 px.
     */
    private static final int INDICATOR_HEIGHT_DIP = 3;

    private TabStrip mTabStrip;

    private ViewPager mViewPager;

    /**
     * Zero means no custom layout, so createTab falls back to a plain centred TextView.
     */
    private int mTabViewLayoutId;

    /**
     * Zero means the tab view is itself the TextView that gets the title; setViewPager casts it
     * directly.
     */
    private int mTabViewTextViewId;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        // 标签总宽度不足时拉伸到整个控件宽度
        setFillViewport(true);
        // With MATCH_PARENT and setFillViewport, the strip is at least as wide as this view, so
        // the weight-1 tabs share all of that width.
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 设置每个标签的布局，textViewId 为布局中显示标题的 TextView
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        // Read only inside setViewPager and createTab, so it has to be set before setViewPager to
        // change the tabs.
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
    }

    public void setSelectedIndicatorColors(int... colors) {
        // Colours are picked by tab index modulo the array length; with two colours, tabs 0, 1, 2
        // get colours 0, 1, 0.
        mTabStrip.mColors = colors;
        mTabStrip.invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // Clears the old tabs so the strip can be rebuilt for a new or changed adapter.
        mTabStrip.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab = createTab();
            // The title view is either the child found by the custom id or, with no id, the tab
            // itself, which must then be a TextView.
            TextView title = (TextView) (mTabViewTextViewId != 0
                    ? tab.findViewById(mTabViewTextViewId) : tab);
            title.setText(adapter.getPageTitle(i));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index is looked up when the click happens; it equals the page number
                    // because tabs are added in page order.
                    mViewPager.setCurrentItem(mTabStrip.indexOfChild(v));
                }
            });
            mTabStrip.addView(tab);
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Remembers whether a drag or settle is in progress, so onPageSelected can tell a
            // swipe from a tap or a direct setCurrentItem.
            private int mScrollState = ViewPager.SCROLL_STATE_IDLE;

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                // positionOffset runs from 0 to 1 toward the next page, so the line slides between
                // tabs while the page is dragged.
                moveIndicator(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
                // 点击标签或直接跳页时没有滑动过程，指示线直接移过去
                if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                    moveIndicator(position, 0f);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                mScrollState = state;
            }
        });
        // Syncs the selected tab and the line with the pager's current page, since no callback
        // fires for a page that is already showing.
        selectTab(viewPager.getCurrentItem());
        moveIndicator(viewPager.getCurrentItem(), 0f);
    }

    private View createTab() {
        if (mTabViewLayoutId != 0) {
            // Inflating against mTabStrip without attaching gives the root
            // LinearLayout.LayoutParams, which makes the cast below valid.
            View tab = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip,
                    false);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tab.getLayoutParams();
            // Width 0 with weight 1 makes every tab take an equal share of the strip's width.
            lp.width = 0;
            lp.weight = 1;
            return tab;
        }
        TextView tab = new TextView(getContext());
        tab.setGravity(Gravity.CENTER);
        tab.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return tab;
    }

    private void selectTab(int position) {
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            // Exactly one tab is marked selected, so selector drawables and colours in the tab
            // layout can show it.
            mTabStrip.getChildAt(i).setSelected(i == position);
        }
    }

    /**
     * Moves the indicator to the tab at position, offset towards the next tab, and scrolls the
     * strip so that the selected tab stays centred when the tabs are wider than the view.
     */
    private void moveIndicator(int position, float offset) {
        // Ignores pages that have no tab, e.g. when the adapter has no pages yet.
        if (position < 0 || position >= mTabStrip.getChildCount()) {
            return;
        }
        mTabStrip.mPosition = position;
        mTabStrip.mOffset = offset;
        mTabStrip.invalidate();
        View tab = mTabStrip.getChildAt(position);
        // Puts the tab's centre, moved by the swipe fraction, at the middle of this view. Example:
        // view width 400, tab left 300, tab width 100, offset 0.5 gives 300 + 50 - 150 = 200.
        // HorizontalScrollView clamps the value to its scroll range, so the first and last tabs
        // stay at the edges.
        int x = tab.getLeft() + (int) (offset * tab.getWidth())
                - (getWidth() - tab.getWidth()) / 2;
        scrollTo(x, 0);
    }

    /**
     * 标签容器，在选中标签下方画指示线
     */
    private static class TabStrip extends LinearLayout {

        private final Paint mPaint = new Paint();
        private final int mIndicatorHeight;
        private int[] mColors = {0xFF33B5E5};
        /**
         * Written by moveIndicator and read in dispatchDraw; mOffset is the 0..1 fraction toward
         * the next tab.
         */
        private int mPosition;
        private float mOffset;

        TabStrip(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            mIndicatorHeight = (int) (INDICATOR_HEIGHT_DIP
                    * context.getResources().getDisplayMetrics().density);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            // Children are drawn first so the line appears on top of the tab backgrounds.
            super.dispatchDraw(canvas);
            // mPosition can point past the last tab, for example when there are no tabs yet or
            // after a rebuild with fewer pages; nothing is drawn then.
            if (mPosition >= getChildCount()) {
                return;
            }
            View tab = getChildAt(mPosition);
            int left = tab.getLeft();
            int right = tab.getRight();
            // Interpolates both edges toward the next tab. Example: current tab spans 0..100, next
            // spans 100..250, offset 0.4 gives left 0 + 0.4 * 100 = 40 and right 100 + 0.4 * 150 =
            // 160.
            if (mOffset > 0f && mPosition < getChildCount() - 1) {
                View next = getChildAt(mPosition + 1);
                left += (int) (mOffset * (next.getLeft() - left));
                right += (int) (mOffset * (next.getRight() - right));
            }
            mPaint.setColor(mColors[mPosition % mColors.length]);
            // The line lies along the strip's bottom edge and is mIndicatorHeight pixels tall.
            canvas.drawRect(left, getHeight() - mIndicatorHeight, right, getHeight(), mPaint);
        }
    }
}
