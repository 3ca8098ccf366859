/*
 * Shows a paged, location-based list of posts. Each request goes through DataRequest, and its
 * result comes back later as an event on the bus. When the view is created, the cached list is
 * asked for first, then page 1 from the network right after it. Pull-to-refresh reloads page 1,
 * and the list's load callback fetches the next page. A GetHotListEvent carries no sign of which
 * request it answers, so mCurrentType records the pending kind and the handler uses it to replace,
 * append or chain. Vote and cancel events rewrite a row's support state in place, and a post sent
 * from SendBoluoActivity triggers a refresh.
 */
package com.app.pineapple.view.fragment;

import android.app.Activity;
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
import android.widget.ImageButton;
import android.widget.Toast;

import com.app.common.IntentKeys;
import com.app.common.SPKeys;
import com.app.common.event.CancelSupportEvent;
import com.app.common.event.GetHotListEvent;
import com.app.common.event.SupportBoluoFinishEvent;
import com.app.common.model.Boluo;
import com.app.common.util.NetworkUtil;
import com.app.common.util.SPUtils;
import com.app.data.DataRequest;
import com.app.pineapple.R;
import com.app.pineapple.adapter.HotDataAdapter;
import com.app.pineapple.view.BoluoDetailActivity;
import com.app.pineapple.view.SendBoluoActivity;
import com.app.pineapple.widget.LoadMoreListView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

public class HotFragment extends Fragment implements AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.LoadingListener {

    private static final String TAG = "HotFragment";

    /**
     * Request code for SendBoluoActivity. onActivityResult refreshes only for this code.
     */
    private static final int REQUEST_PUSH = 101;

    /**
     * mCurrentType decides how the next GetHotListEvent is applied: INIT replaces the list, LOAD
     * appends to it, CACHE replaces it with the cached rows and then asks for page 1.
     */
    private static final int LISTVIEW_INIT = 0;
    private static final int LISTVIEW_LOAD = 1;
    private static final int LISTVIEW_CACHE = 2;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LoadMoreListView mListView;
    private ImageButton mWriteButton;
    private HotDataAdapter mAdapter;

    private Context mContext;
    private DataRequest mDataRequest;
    /**
     * Read once in onCreate from shared preferences, defaulting to "0" when nothing is stored, and
     * sent with every network list request.
     */
    private String mLongitude;
    private String mLatitude;

    /**
     * Page of the last network request. It is reset to 1 by getData and onRefresh, raised by load,
     * and lowered again when a load fails.
     */
    private int mCurrentPage = 1;//分页起始页
    private int mCurrentType = LISTVIEW_INIT;//当前请求列表的类型

    public static HotFragment newInstance() {
        return new HotFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();
        mDataRequest = DataRequest.getInstance(mContext);
        mLongitude = SPUtils.getString(mContext, SPKeys.USER_LOCATION_LONGITUDE, "0");
        mLatitude = SPUtils.getString(mContext, SPKeys.USER_LOCATION_LATITUDE, "0");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_PUSH:
                if (resultCode == Activity.RESULT_OK) {
                    // Only RESULT_OK refreshes. Leaving the write screen with the back arrow gives
                    // the default RESULT_CANCELED and keeps the list as it is.
                    onRefresh();
                }
                break;
        }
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
        // While unregistered, any list event posted is dropped. onResume makes up for this only
        // when a refresh spinner was still showing.
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_have_write, container, false);

        mWriteButton = (ImageButton) view.findViewById(R.id.write);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.refresh_color_1, R.color.refresh_color_2, R.color.refresh_color_3, R.color.refresh_color_4);

        mListView = (LoadMoreListView) view.findViewById(R.id.list_view);
        mListView.setOnItemClickListener(this);
        mListView.setLoadingListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is set before getData runs, so the first reply already has a list to fill.
        // The event handlers still check it for null.
        mAdapter = new HotDataAdapter(mContext);
        mListView.setAdapter(mAdapter);

        mWriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(mContext, SendBoluoActivity.class), REQUEST_PUSH);
            }
        });

        getData();
    }

    /**
     * 加载数据
     */
    public void getData() {
        mCurrentPage = 1;
        // Page 1 is requested once the cached list has come back, so the older cached rows never
        // replace a newer page.
        mCurrentType = LISTVIEW_CACHE;
        mDataRequest.getLocalHotList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        Intent intent = new Intent(mContext, BoluoDetailActivity.class);
        // Rows are read back as Boluo, so the adapter's items must be Boluo objects.
        intent.putExtra(IntentKeys.BOLUO_ID, ((Boluo) parent.getItemAtPosition(position)).getId());
        // This list passes 1 as FRAGMENT_ITEM_ID, while NewFragment passes 0.
        intent.putExtra(IntentKeys.FRAGMENT_ITEM_ID, 1);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // When offline, no request is made and mCurrentType is left as it was. The spinner is
        // stopped so it does not keep turning.
        if (NetworkUtil.isConnected(mContext)) {
            mCurrentPage = 1;
            mCurrentType = LISTVIEW_INIT;
            mDataRequest.getHotList(mCurrentPage, mLongitude, mLatitude);
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void load() {
        if (NetworkUtil.isConnected(mContext)) {
            // The page is advanced before the request and rolled back on failure, so the next
            // load asks for the failed page again.
            mCurrentPage++;
            mCurrentType = LISTVIEW_LOAD;
            mDataRequest.getHotList(mCurrentPage, mLongitude, mLatitude);
        } else {
            // When offline, the page is not advanced, so a later load asks for the same next page.
            Toast.makeText(mContext, "网络连接失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe
    public void onEventMainThread(GetHotListEvent event) {
        switch (mCurrentType) {
            case LISTVIEW_INIT:
                // The spinner stops whether or not the request worked. A failed refresh keeps the
                // rows already shown.
                mSwipeRefreshLayout.setRefreshing(false);
                if (event.isSuccess && mAdapter != null) {
                    mAdapter.resetList(event.boluoList);
                }
                break;
            case LISTVIEW_CACHE:
                // Cached rows are shown only if the read worked, but page 1 is requested either
                // way. Switching to INIT first makes that reply be handled as a refresh.
                if (event.isSuccess && mAdapter != null) {
                    mAdapter.resetList(event.boluoList);
                }
                mCurrentType = LISTVIEW_INIT;
                mDataRequest.getHotList(mCurrentPage, mLongitude, mLatitude);
                break;
            case LISTVIEW_LOAD:
                mListView.loadFinish();
                if (event.isSuccess && mAdapter != null) {
                    mAdapter.additionList(event.boluoList);
                } else {
                    // Example: with page 3 shown, load asks for 4. If that fails, the page drops
                    // back to 3, and the next load asks for 4 again.
                    mCurrentPage--;
                }
                break;
        }
    }

    @Subscribe
    public void onEventMainThread(SupportBoluoFinishEvent event) {
        if (event.isSuccess && mAdapter != null) {
            // The support state is a string: "1" after a good vote, "2" after a bad one, and "0"
            // after cancelling, as in the handler below. The row is then replaced with the updated
            // post.
            event.boluo.setIs_support(event.isGood ? "1" : "2");
            mAdapter.updateBoluo(event.boluo);
        } else {
            // The failure message depends on which vote was cast.
            Toast.makeText(mContext, event.isGood ? R.string.support_good_failed : R.string.support_bad_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe
    public void onEventMainThread(CancelSupportEvent event) {
        if (event.isSuccess && mAdapter != null) {
            event.boluo.setIs_support("0");
            mAdapter.updateBoluo(event.boluo);
        } else {
            // A cancel that fails leaves the row as it was.
            Toast.makeText(mContext, R.string.cancel_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
