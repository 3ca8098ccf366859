/*
 * Shows a paged list of stories with pull-to-refresh, load-more, and a tap that opens the detail
 * screen. Requests are made through DataRequest.getStory, and results come back as GetStoryEvent
 * while the fragment is registered between onResume and onPause. mCurrentType tells the handler
 * whether an answer replaces the list or is appended. Neither refresh nor load checks
 * connectivity, so the spinner and footer are ended only by the result event, and both failure
 * cases show a toast. Only support results are handled, and the row is passed to updateBoluo as
 * received.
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
import com.app.common.event.GetStoryEvent;
import com.app.common.event.SupportBoluoFinishEvent;
import com.app.common.model.Boluo;
import com.app.data.DataRequest;
import com.app.pineapple.R;
import com.app.pineapple.adapter.StoryAdapter;
import com.app.pineapple.view.BoluoDetailActivity;
import com.app.pineapple.widget.LoadMoreListView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

public class StoryFragment extends Fragment implements AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.LoadingListener{

    private static final String TAG = "StoryFragment";
    private Context mContext;

    private DataRequest mDataRequest;

    /**
     * INIT answers replace the rows and end the spinner; LOAD answers append rows and end the
     * footer.
     */
    private static final int LISTVIEW_INIT = 0x00;
    private static final int LISTVIEW_LOAD = 0x01;

    private StoryAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LoadMoreListView mListView;

    /**
     * 1-based page of the last request; reset by getData and onRefresh, raised by load, and
     * lowered when a load fails.
     */
    private int mCurrentPage = 1;
    private int mCurrentType = LISTVIEW_INIT;

    public static StoryFragment newInstance() {
        return new StoryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mDataRequest = DataRequest.getInstance(mContext);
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
        mAdapter = new StoryAdapter(mContext);
        mListView.setAdapter(mAdapter);
        // Every newly created view gets a new StoryAdapter and a fresh request for page 1.
        getData();
    }

    public void getData() {
        mCurrentPage = 1;
        mCurrentType = LISTVIEW_INIT;
        mDataRequest.getStory(mCurrentPage);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(mContext, BoluoDetailActivity.class);
        Boluo boluo = (Boluo) parent.getItemAtPosition(position);
        intent.putExtra(IntentKeys.BOLUO_ID, boluo.getId());
        // 3 is this list's FRAGMENT_ITEM_ID; the other lists pass 0, 1 and 2.
        intent.putExtra(IntentKeys.FRAGMENT_ITEM_ID, 3);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // With no connectivity check, the spinner keeps turning until a GetStoryEvent reaches the
        // INIT case.
        mCurrentPage = 1;
        mCurrentType = LISTVIEW_INIT;
        mDataRequest.getStory(mCurrentPage);
    }

    @Override
    public void load() {
        // The page advances before the request and is restored on failure, so a failed page is
        // asked for again next time.
        mCurrentPage++;
        mCurrentType = LISTVIEW_LOAD;
        mDataRequest.getStory(mCurrentPage);
    }

    /**
     * 傳奇的返回事件
     *
     * @param event 故事内容
     */
    @Subscribe
    public void onEventMainThread(GetStoryEvent event) {
        switch (mCurrentType) {
            // Both a failed request and a null adapter keep the old rows and show the
            // request-failed toast.
            case LISTVIEW_INIT:
                mSwipeRefreshLayout.setRefreshing(false);
                if (event.isSuccess && mAdapter != null) {
                    mAdapter.resetList(event.boluoList);
                } else {
                    Toast.makeText(mContext, R.string.request_failed, Toast.LENGTH_SHORT).show();
                }
                break;
            // Example: a failed request for page 2 sets mCurrentPage back to 1, and a toast is
            // shown.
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
        // Unlike the other lists, is_support is not changed here; the row from the event goes to
        // updateBoluo as received, and any failure shows the generic handle_failed message.
        if (event.isSuccess && mAdapter != null) {
            mAdapter.updateBoluo(event.boluo);
        } else {
            Toast.makeText(mContext, R.string.handle_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
