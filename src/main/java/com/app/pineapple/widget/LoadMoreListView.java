package com.app.pineapple.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * ListView that asks for the next page when the user scrolls to the last row. A loading footer is
 * shown and load() is called once; the next load waits until loadFinish() is called.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    public interface LoadingListener {
        void load();
    }

    private LoadingListener mLoadingListener;

    /** 底部加载提示，隐藏时为 GONE，外层容器高度为 0 */
    private View mLoadingView;

    /**
     * True from the call to load() until loadFinish(); while set, reaching the end again calls
     * load() no more, so one page is never asked for twice.
     */
    private boolean isLoading = false;

    public LoadMoreListView(Context context) {
        super(context);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // 10 dp in pixels, truncated; at density 2.0 this is 20 px.
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        LinearLayout loadingView = new LinearLayout(context);
        loadingView.setOrientation(LinearLayout.HORIZONTAL);
        loadingView.setGravity(Gravity.CENTER);
        loadingView.setPadding(padding, padding, padding, padding);
        ProgressBar progressBar = new ProgressBar(context, null,
                android.R.attr.progressBarStyleSmall);
        TextView textView = new TextView(context);
        textView.setText("加载中...");
        textView.setPadding(padding, 0, 0, 0);
        loadingView.addView(progressBar);
        loadingView.addView(textView);
        loadingView.setVisibility(View.GONE);
        mLoadingView = loadingView;

        // A ListView row keeps its size even when GONE, so the loading view sits in a container
        // that shrinks to nothing when the loading view is hidden.
        FrameLayout footer = new FrameLayout(context);
        footer.addView(loadingView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // Not selectable, so the footer row cannot be clicked or focused as if it were data.
        addFooterView(footer, null, false);

        setOnScrollListener(this);
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    /**
     * 加载完成，隐藏底部提示，允许下一次加载
     */
    public void loadFinish() {
        isLoading = false;
        mLoadingView.setVisibility(View.GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only a settled scroll counts, so a fling past the end asks once, not once per frame.
        if (scrollState != SCROLL_STATE_IDLE || isLoading || mLoadingListener == null) {
            return;
        }
        // Adapter position of the last data row. With 1 header, 10 rows and this footer the count
        // is 12, so lastRow is 10.
        int lastRow = getCount() - getFooterViewsCount() - 1;
        // 没有数据行时不加载
        if (lastRow < getHeaderViewsCount()) {
            return;
        }
        if (getLastVisiblePosition() >= lastRow) {
            // Set before load() so that a listener calling loadFinish() at once leaves the list
            // ready for the next page instead of stuck loading.
            isLoading = true;
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingListener.load();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
    }
}
