/*
 * Shows the user's own Boluo items, fetched page by page through DataRequest, in a pull-to-refresh
 * list that loads more pages as it scrolls. The request calls return nothing here. Results arrive
 * as GetOwnBoluoEvent on the EventBus, and the fragment only hears them between onResume and
 * onPause. mCurrentType is set just before each request and tells the handler whether to replace
 * the adapter's list or append to it, while mCurrentPage holds the last page asked for. A tap
 * opens BoluoDetailActivity, and a DeleteOwnBoluoEvent removes an item by id.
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
import com.app.common.event.DeleteOwnBoluoEvent;
import com.app.common.event.GetOwnBoluoEvent;
import com.app.common.model.Boluo;
import com.app.data.DataRequest;
import com.app.pineapple.R;
import com.app.pineapple.adapter.OwnBoluoAdapter;
import com.app.pineapple.view.BoluoDetailActivity;
import com.app.pineapple.widget.LoadMoreListView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

public class UserBoluoFragment extends Fragment
        implements AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener,
        LoadMoreListView.LoadingListener {
    private static final String TAG = "UserBoluoFragment";

    /**
     * Modes for the event handler: INIT replaces the list and stops the refresh spinner, and LOAD
     * appends and ends the list's load-more state.
     */
    private static final int LISTVIEW_INIT = 0;
    private static final int LISTVIEW_LOAD = 1;

    private Context mContext;

    private OwnBoluoAdapter mAdapter;
    private DataRequest mDataRequest;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LoadMoreListView mListView;

    /**
     * Pages are counted from 1, and every first load or refresh sets the page back to 1 before
     * asking.
     */
    private int mCurrentPage = 1;
    private int mCurrentType = LISTVIEW_INIT;

    /**
     * No arguments Bundle is attached, so the fragment has nothing to read back from its
     * arguments.
     */
    public static UserBoluoFragment newInstance () {
        UserBoluoFragment result = new UserBoluoFragment();
        return result;
    }

    /**
     * Android recreates fragments through a public no-argument constructor, so this one must stay.
     */
    public UserBoluoFragment () {

    }

    @Override
    public void onCreate (@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity seen at creation is kept as the context for the adapter, toasts and
        // intents.
        mContext = getActivity();
        mDataRequest = DataRequest.getInstance(mContext);
    }

    @Override
    public void onResume () {
        super.onResume();
        // Results posted while the fragment is paused or stopped are not delivered here.
        // mSwipeRefreshLayout is already set, because onCreateView runs before onResume.
        EventBus.getDefault().register(this);
        // A refresh whose result came while paused is asked for again.
        if (mSwipeRefreshLayout.isRefreshing()) {
            onRefresh();
        }
    }

    @Override
    public void onPause () {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_default_list, container, false);

        // The layout must hold swipe_layout and list_view of these exact types, or the casts
        // throw.
        mSwipeRefreshLayout = (SwipeRefreshLayout) result.findViewById(R.id.swipe_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.refresh_color_1, R.color.refresh_color_2, R.color.refresh_color_3, R.color.refresh_color_4);

        mListView = (LoadMoreListView) result.findViewById(R.id.list_view);
        mListView.setOnItemClickListener(this);
        mListView.setLoadingListener(this);

        return result;
    }

    @Override
    public void onViewCreated (View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter only exists once the view is built. Until then mAdapter is null, and the
        // handlers report any result as a failure.
        mAdapter = new OwnBoluoAdapter(mContext);
        mListView.setAdapter(mAdapter);

        // The first load takes the INIT path without switching the spinner on, so the handler's
        // setRefreshing(false) changes nothing.
        getData();
    }

    private void getData () {
        mCurrentPage = 1;
        mCurrentType = LISTVIEW_INIT;
        mDataRequest.getOwnBoluoList(mCurrentPage);
    }

    @Override
    public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(mContext, BoluoDetailActivity.class);
        // Every adapter item must be a Boluo, or this cast throws.
        intent.putExtra(IntentKeys.BOLUO_ID, ((Boluo)parent.getItemAtPosition(position)).getId());
        intent.putExtra(IntentKeys.FRAGMENT_ITEM_ID, 1);
        startActivity(intent);
    }

    @Override
    public void onRefresh () {
        mCurrentPage = 1;
        mCurrentType = LISTVIEW_INIT;
        mDataRequest.getOwnBoluoList(mCurrentPage);
    }

    @Override
    public void load () {
        // The page is advanced before the request and rolled back on failure, so the next
        // load-more asks for the failed page again.
        mCurrentPage++;
        mCurrentType = LISTVIEW_LOAD;
        mDataRequest.getOwnBoluoList(mCurrentPage);
    }

    @Subscribe
    public void onEventMainThread (GetOwnBoluoEvent event) {
        // Only the mode set by the latest request counts. For example, after load() moves the page
        // from 1 to 2, the LOAD branch appends page 2.
        switch (mCurrentType) {
            case LISTVIEW_INIT:
                mSwipeRefreshLayout.setRefreshing(false);
                if (event.isSuccess && mAdapter != null) {
                    mAdapter.resetList(event.boluoList);
                } else {
                    Toast.makeText(mContext, R.string.request_failed, Toast.LENGTH_SHORT).show();
                }
                break;

            case LISTVIEW_LOAD:
                mListView.loadFinish();
                if (event.isSuccess && mAdapter != null) {
                    mAdapter.additionList(event.boluoList);
                } else {
                    // A failed load lowers the page again, for example from 3 back to 2, so the
                    // next load() asks for 3 once more.
                    mCurrentPage--;
                    Toast.makeText(mContext, R.string.request_failed, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Subscribe
    public void onEventMainThread(DeleteOwnBoluoEvent event) {
        // This fragment never sends a delete itself. It only reflects the result in the list,
        // removing the item whose id matches event.boluoId.
        if (event.isSuccess && mAdapter != null) {
            Toast.makeText(mContext, R.string.handle_success, Toast.LENGTH_SHORT).show();
            mAdapter.deleteItem(event.boluoId);
        } else {
            Toast.makeText(mContext, R.string.handle_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
