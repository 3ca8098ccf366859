/*
 * Shows a paged list of recommended Boluo items with pull-to-refresh and load-more, and opens a
 * detail screen when a row is tapped. Requests go out through DataRequest, and the answers come
 * back only as EventBus events handled below. The field mCurrentType records which request is
 * outstanding, so the single GetRecommentEvent handler knows whether to replace the rows, append
 * them, or chain on to the network. On first display the local list is loaded and then replaced by
 * page 1 from the network. Support and cancel results update the matching row's is_support flag in
 * place.
 */
package com.app.pineapple.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.app.common.IntentKeys;
import com.app.common.event.CancelSupportEvent;
import com.app.common.event.GetRecommentEvent;
import com.app.common.event.SupportBoluoFinishEvent;
import com.app.common.model.Boluo;
import com.app.common.util.NetworkUtil;
import com.app.data.DataRequest;
import com.app.pineapple.R;
import com.app.pineapple.adapter.RecommentAdapter;
import com.app.pineapple.view.BoluoDetailActivity;
import com.app.pineapple.widget.LoadMoreListView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

public class RecommendFragment extends Fragment implements AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.LoadingListener{
    private static final String TAG = "RecommendFragment";
    private Context mContext;

    private DataRequest mDataRequest;

    /**
     * Request kinds held in mCurrentType: INIT replaces the list and stops the spinner, LOAD
     * appends a page and ends the load-more footer, and CACHE shows the local list and then chains
     * the page-1 network call.
     */
    private static final int LISTVIEW_INIT = 0x00;
    private static final int LISTVIEW_LOAD = 0x01;
    private static final int LISTVIEW_CACHE = 0x02;

    private RecommentAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LoadMoreListView mListView;

    /**
     * 1-based number of the last network page requested; getData and onRefresh reset it to 1, load
     * raises it, and a failed load lowers it again.
     */
    private int mCurrentPage = 1;
    private int mCurrentType = LISTVIEW_INIT;

    public static RecommendFragment newInstance() {
        return new RecommendFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Return values of the mDataRequest calls are never used; results arrive only through the
        // @Subscribe handlers while the fragment is registered.
        mDataRequest = DataRequest.getInstance(mContext);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration lives only between onResume and onPause, so results posted while paused are
        // not delivered here and a load-more footer started before pausing stays active.
        EventBus.getDefault().register(this);
        // A refresh whose result came while paused is asked for again.
        if (mSwipeRefreshLayout.isRefreshing()) {
            onRefresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates and wires the views; the adapter is attached and data requested in
        // onViewCreated, after both view fields have been set.
        View v = inflater.inflate(R.layout.fragment_default_list, container, false);
        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.refresh_color_1, R.color.refresh_color_2
                , R.color.refresh_color_3, R.color.refresh_color_4);

        mListView = (LoadMoreListView) v.findViewById(R.id.list_view);
        mListView.setOnItemClickListener(this);
        mListView.setLoadingListener(this);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAdapter = new RecommentAdapter(mContext);
        mListView.setAdapter(mAdapter);
        // Each time the view is created, a new adapter is made and the list is reloaded from page
        // 1.
        getData();
    }

    public void getData() {
        mCurrentPage = 1;
        // The local list is requested first and the page-1 network call once it has answered, so
        // the older cached rows never replace a newer page.
        mCurrentType = LISTVIEW_CACHE;
        mDataRequest.getLocalRecommentList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(mContext, BoluoDetailActivity.class);
        Boluo boluo = (Boluo) parent.getItemAtPosition(position);
        intent.putExtra(IntentKeys.BOLUO_ID, boluo.getId());
        // Each list fragment passes its own constant as FRAGMENT_ITEM_ID: 0 for SliverNew, 1 for
        // SliverHot, 2 here and 3 for Story.
        intent.putExtra(IntentKeys.FRAGMENT_ITEM_ID, 2);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // Offline, the spinner the user pulled is stopped at once, since no event would come to
        // stop it; the page and type are left as they were.
        if (NetworkUtil.isConnected(mContext)) {
            mCurrentPage = 1;
            mCurrentType = LISTVIEW_INIT;
            mDataRequest.getRecomment(mCurrentPage);
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void load() {
        if (NetworkUtil.isConnected(mContext)) {
            // The page is advanced before the request and rolled back on failure, so the next
            // load-more asks for the failed page again.
            mCurrentPage++;
            mCurrentType = LISTVIEW_LOAD;
            mDataRequest.getRecomment(mCurrentPage);
        } else {
            // Offline, the page number is not advanced and no request is made, so a later load
            // asks for the same page.
            Toast.makeText(mContext, "网络连接失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 推薦的返回事件
     *
     * @param event 推荐内容
     */
    @Subscribe
    public void onEventMainThread(GetRecommentEvent event) {
        // A type other than the three constants is ignored, leaving the spinner and footer as
        // they were.
        switch (mCurrentType) {
            // Local rows are shown only if the read succeeded, but either way the type switches to
            // INIT and page 1 (set by getData) is requested from the network, whose answer lands
            // in the INIT case.
            case LISTVIEW_CACHE:
                if (event.isSuccess && mAdapter != null) {
                    mAdapter.resetList(event.boluoList);
                }
                mCurrentType = LISTVIEW_INIT;
                mDataRequest.getRecomment(mCurrentPage);
                break;
            // A failed refresh keeps the old rows and shows no message; only the spinner is
            // stopped.
            case LISTVIEW_INIT:
                mSwipeRefreshLayout.setRefreshing(false);
                if (event.isSuccess) {
                    if (mAdapter != null) {
                        mAdapter.resetList(event.boluoList);
                    }
                }
                break;
            // Example: after pages 1 and 2, load asks for page 3; if that fails, mCurrentPage
            // drops back to 2 and the next load asks for 3 again. A null adapter is handled as a
            // failure too.
            case LISTVIEW_LOAD:
                mListView.loadFinish();
                if (event.isSuccess && mAdapter != null) {
                    mAdapter.additionList(event.boluoList);
                } else {
                    mCurrentPage--;
                    Toast.makeText(mContext, R.string.request_failed, Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }

    @Subscribe
    public void onEventMainThread(SupportBoluoFinishEvent event) {
        // Every resumed list fragment subscribes to this event, so each one applies the same
        // result to its own adapter.
        if (event.isSuccess && mAdapter != null) {
            // The event carries the row object itself; its is_support becomes "1" for a good vote
            // or "2" for a bad one before it is handed to updateBoluo.
            event.boluo.setIs_support(event.isGood ? "1" : "2");
            mAdapter.updateBoluo(event.boluo);
        } else {
            Toast.makeText(mContext, event.isGood ? R.string.support_good_failed : R.string.support_bad_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 取消赞操作
     * @param event
     */
    @Subscribe
    public void onEventMainThread(CancelSupportEvent event) {
        if (event.isSuccess && mAdapter != null) {
            // Cancelling sets is_support to "0", which is distinct from the "1" and "2" written
            // for good and bad votes.
            event.boluo.setIs_support("0");
            mAdapter.updateBoluo(event.boluo);
        } else {
            Toast.makeText(mContext, R.string.cancel_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
