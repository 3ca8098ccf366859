/*
 * Shows a paged list of the newest Boluo items around the coordinates passed to newInstance, with
 * pull-to-refresh, load-more, and a tap that opens the detail screen. Coordinates are stored in
 * the fragment arguments, read in onCreate, and sent with every getNewList request.
 * GetNewListEvent answers are handled only between onResume and onPause, and mCurrentType decides
 * whether they replace the rows or are appended. Vote and cancel results change the row's
 * is_support value and pass the row to the adapter.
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
import com.app.common.event.GetNewListEvent;
import com.app.common.event.SupportBoluoFinishEvent;
import com.app.common.model.Boluo;
import com.app.common.util.NetworkUtil;
import com.app.data.DataRequest;
import com.app.pineapple.R;
import com.app.pineapple.adapter.NewDataAdapter;
import com.app.pineapple.view.BoluoDetailActivity;
import com.app.pineapple.widget.LoadMoreListView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

public class SliverNewFragment extends Fragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.LoadingListener {
    private static final String TAG = "NewFragment";

    private Context mContext;

    private DataRequest mDataRequest;

    /**
     * INIT answers replace the whole list and stop the spinner; LOAD answers are added after the
     * existing rows and end the footer.
     */
    private static final int LISTVIEW_INIT = 0x00;
    private static final int LISTVIEW_LOAD = 0x01;

    private NewDataAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LoadMoreListView mListView;

    /**
     * Starts at 1; load moves it forward before asking, and a failed load moves it back.
     */
    private int mCurrentPage = 1;
    private int mCurrentType = LISTVIEW_INIT;

    /**
     * Coordinate strings from the arguments; each getNewList call sends longitude first, then
     * latitude.
     */
    private String mLatitude;
    private String mLongitude;

    /**
     * Coordinates are stored as arguments so they can be read again in onCreate whenever the
     * fragment is created.
     */
    public static SliverNewFragment newInstance(String lat, String lng) {
        SliverNewFragment sliverNewFragment = new SliverNewFragment();
        Bundle bundle = new Bundle();
        bundle.putString(IntentKeys.SLIVER_LAT, lat);
        bundle.putString(IntentKeys.SLIVER_LNG, lng);
        sliverNewFragment.setArguments(bundle);
        return sliverNewFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();

        mDataRequest = DataRequest.getInstance(mContext);

        // No null check on the arguments, so the fragment has to be made with newInstance to have
        // its coordinates.
        Bundle bundle = getArguments();
        mLatitude = bundle.getString(IntentKeys.SLIVER_LAT);
        mLongitude = bundle.getString(IntentKeys.SLIVER_LNG);
    }

    @Override
    public void onResume() {
        super.onResume();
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
        // Uses the same layout and view ids as the other list fragments; only the adapter class
        // differs.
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
        mAdapter = new NewDataAdapter(mContext);
        mListView.setAdapter(mAdapter);
        // A new NewDataAdapter is attached and page 1 is fetched every time the view is created.
        getData();
    }

    public void getData() {
        mCurrentPage = 1;
        mCurrentType = LISTVIEW_INIT;
        // No connectivity check is made here, unlike onRefresh and load.
        mDataRequest.getNewList(mCurrentPage, mLongitude, mLatitude);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(mContext, BoluoDetailActivity.class);
        Boluo boluo = (Boluo) parent.getItemAtPosition(position);
        intent.putExtra(IntentKeys.BOLUO_ID, boluo.getId());
        // 0 is this list's FRAGMENT_ITEM_ID; the hot, recommend and story lists pass 1, 2 and 3.
        intent.putExtra(IntentKeys.FRAGMENT_ITEM_ID, 0);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        if (NetworkUtil.isConnected(mContext)) {
            mCurrentPage = 1;
            mCurrentType = LISTVIEW_INIT;
            mDataRequest.getNewList(mCurrentPage, mLongitude, mLatitude);
        } else {
            // Without a network the pulled spinner is turned off straight away, since no result
            // event would clear it.
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void load() {
        // Without a network nothing happens: there is no request, no page change and no message.
        if (NetworkUtil.isConnected(mContext)) {
            // The page advances before the request and is restored on failure.
            mCurrentPage++;
            mCurrentType = LISTVIEW_LOAD;
            mDataRequest.getNewList(mCurrentPage, mLongitude, mLatitude);
        }
    }

    /**
     * 最新拨萝的事件
     *
     * @param event 拨萝数据
     */
    @Subscribe
    public void onEventMainThread(GetNewListEvent event) {
        switch (mCurrentType) {
            case LISTVIEW_INIT:
                // On failure the previous rows stay and no message is shown.
                mSwipeRefreshLayout.setRefreshing(false);
                if (event.isSuccess) {
                    if (mAdapter != null) {
                        mAdapter.resetList(event.boluoList);
                    }
                }
                break;
            // Example: a failed request for page 4 brings mCurrentPage back to 3, so the next load
            // asks for page 4 again.
            case LISTVIEW_LOAD:
                mListView.loadFinish();
                if (event.isSuccess) {
                    if (mAdapter != null) {
                        mAdapter.additionList(event.boluoList);
                    }
                } else {
                    mCurrentPage--;
                }
                break;
        }

    }

    @Subscribe
    public void onEventMainThread(SupportBoluoFinishEvent event) {
        // A good vote sets is_support to "1" and a bad vote to "2"; a failure shows the message
        // for the vote type instead.
        if (event.isSuccess && mAdapter != null) {
            // 设置操作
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
            // Cancelling stores "0" before the row is given back to the adapter.
            event.boluo.setIs_support("0");
            mAdapter.updateBoluo(event.boluo);
        } else {
            Toast.makeText(mContext, R.string.cancel_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
