/*
 * Shows the user's own messages in a pull-to-refresh list whose pages come from
 * DataRequest.getOwnMessageList. Each request only starts a fetch, and the page arrives later as
 * GetOwnMesageEvent over the EventBus while the fragment is resumed. mCurrentPage and mCurrentType
 * are set before every request. The event handler uses the type to reset or extend the adapter,
 * and it lowers the page when a load fails. A tapped message opens BoluoDetailActivity using the
 * message's news id.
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
import com.app.common.event.GetOwnMesageEvent;
import com.app.common.model.Message;
import com.app.data.DataRequest;
import com.app.pineapple.R;
import com.app.pineapple.adapter.UserMessageAdapter;
import com.app.pineapple.view.BoluoDetailActivity;
import com.app.pineapple.widget.LoadMoreListView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

public class UserMessageFragment extends Fragment
        implements AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener,
        LoadMoreListView.LoadingListener {
    private static final String TAG = "UserMessageFragment";

    /**
     * The handler picks its branch by these values: INIT resets the list and the spinner, and LOAD
     * appends and finishes the list's footer loading.
     */
    private static final int LISTVIEW_INIT = 0;
    private static final int LISTVIEW_LOAD = 1;

    private Context mContext;

    private UserMessageAdapter mAdapter;
    private DataRequest mDataRequest;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LoadMoreListView mListView;

    /**
     * 1 is the first page, and refresh and first load always request it.
     */
    private int mCurrentPage = 1;
    private int mCurrentType = LISTVIEW_INIT;

    /**
     * The fragment is built without an arguments Bundle.
     */
    public static UserMessageFragment newInstance () {
        UserMessageFragment result = new UserMessageFragment();
        return result;
    }

    /**
     * Kept public and empty so Android can recreate the fragment.
     */
    public UserMessageFragment () {

    }

    @Override
    public void onCreate (@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured once at creation and reused for the adapter, toasts and the detail intent.
        mContext = getActivity();
        mDataRequest = DataRequest.getInstance(mContext);
    }

    @Override
    public void onResume () {
        super.onResume();
        // Events are received only from here until onPause, and the swipe layout already exists
        // because onCreateView ran first.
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

        // The cast relies on swipe_layout in fragment_default_list being a SwipeRefreshLayout, and
        // list_view must likewise be a LoadMoreListView.
        mSwipeRefreshLayout = (SwipeRefreshLayout) result.findViewById(R.id.swipe_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.refresh_color_1, R.color.refresh_color_2, R.color.refresh_color_3, R.color.refresh_color_4);

        mListView = (LoadMoreListView) result.findViewById(R.id.list_view);
        mListView.setLoadingListener(this);
        mListView.setOnItemClickListener(this);

        return result;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Created after the view, so a result handled before this line sees mAdapter as null and
        // shows the failure toast.
        mAdapter = new UserMessageAdapter(mContext);
        mListView.setAdapter(mAdapter);

        // The initial fetch does not turn the spinner on. It is only stopped in the handler.
        getData();
    }

    private void getData () {
        mCurrentPage = 1;
        mCurrentType = LISTVIEW_INIT;
        mDataRequest.getOwnMessageList(mCurrentPage);
    }

    @Override
    public void onRefresh () {
        mCurrentPage = 1;
        mCurrentType = LISTVIEW_INIT;
        mDataRequest.getOwnMessageList(mCurrentPage);
    }

    @Override
    public void load () {
        // Rolled back when the request fails, so the next load-more asks for that page again.
        mCurrentPage++;
        mCurrentType = LISTVIEW_LOAD;
        mDataRequest.getOwnMessageList(mCurrentPage);
    }

    @Subscribe
    public void onEventMainThread (GetOwnMesageEvent event) {
        // Example: load() moves the page from 2 to 3 and sets LOAD, so a successful event appends
        // page 3 to what is shown.
        switch (mCurrentType) {
            case LISTVIEW_INIT:
                mSwipeRefreshLayout.setRefreshing(false);
                if (event.isSuccess && mAdapter != null) {
                    mAdapter.resetList(event.messageList);
                } else {
                    Toast.makeText(mContext, R.string.request_failed, Toast.LENGTH_SHORT).show();
                }
                break;

            case LISTVIEW_LOAD:
                mListView.loadFinish();
                if (event.isSuccess && mAdapter != null) {
                    mAdapter.additionList(event.messageList);
                } else {
                    // A failure at page 3 sets the page back to 2, so the next load() requests 3
                    // again.
                    mCurrentPage--;
                    Toast.makeText(mContext, R.string.request_failed, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(mContext, BoluoDetailActivity.class);
        // Items must be Message objects, and the detail screen is opened by the message's news id.
        intent.putExtra(IntentKeys.BOLUO_ID, ((Message)parent.getItemAtPosition(position)).getNews_id());
        intent.putExtra(IntentKeys.FRAGMENT_ITEM_ID, 1);
        startActivity(intent);
    }
}
