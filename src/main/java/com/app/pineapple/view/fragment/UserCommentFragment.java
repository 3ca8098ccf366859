/*
 * Shows the user's own comments in a pull-to-refresh list, paging through
 * DataRequest.getOwnCommentList as the list view asks for more rows. The request calls return
 * nothing. GetOwnCommentEvent carries each page back over the EventBus, which this fragment is
 * registered with only while it is resumed. Before each request, mCurrentType is set to INIT for
 * page 1 or LOAD for a later page, and the handler reads it to reset or extend the adapter.
 * Tapping a comment opens the detail screen of the item it belongs to, and DeleteOwnCommentEvent
 * drops a comment from the list.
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
import com.app.common.event.DeleteOwnCommentEvent;
import com.app.common.event.GetOwnCommentEvent;
import com.app.common.model.Comment;
import com.app.data.DataRequest;
import com.app.pineapple.R;
import com.app.pineapple.adapter.UserCommentAdapter;
import com.app.pineapple.view.BoluoDetailActivity;
import com.app.pineapple.widget.LoadMoreListView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

public class UserCommentFragment extends Fragment
        implements AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener,
        LoadMoreListView.LoadingListener {
    private static final String TAG = "UserCommentFragment";

    /**
     * INIT results replace the whole list and end the swipe spinner, and LOAD results are appended
     * and end the footer loading state.
     */
    private static final int LISTVIEW_INIT = 0;
    private static final int LISTVIEW_LOAD = 1;

    private Context mContext;

    private UserCommentAdapter mAdapter;
    private DataRequest mDataRequest;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LoadMoreListView mListView;

    /**
     * Pages start at 1. Only load() raises the page, and only a failed LOAD result lowers it.
     */
    private int mCurrentPage = 1;
    private int mCurrentType = LISTVIEW_INIT;

    /**
     * Returns a fragment with no arguments, so every setup happens in the lifecycle methods.
     */
    public static UserCommentFragment newInstance () {
        UserCommentFragment result = new UserCommentFragment();
        return result;
    }

    /**
     * Android needs this public no-argument constructor to recreate the fragment after a
     * configuration change.
     */
    public UserCommentFragment () {

    }

    @Override
    public void onCreate (@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context comes from the attached activity, so it is null if the fragment is not yet
        // attached.
        mContext = getActivity();
        mDataRequest = DataRequest.getInstance(mContext);
    }

    @Override
    public void onResume () {
        super.onResume();
        // Registering here and unregistering in onPause keeps events from reaching a fragment that
        // is not on screen. onCreateView has already set mSwipeRefreshLayout by this point.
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

        // These lookups expect the shared fragment_default_list layout to supply both views with
        // these ids.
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

        // Until this point mAdapter is null, and any result that arrives falls into the failure
        // branch of the handlers.
        mAdapter = new UserCommentAdapter(mContext);
        mListView.setAdapter(mAdapter);

        // The first page is requested without the spinner showing.
        getData();
    }

    private void getData () {
        mCurrentPage = 1;
        mCurrentType = LISTVIEW_INIT;
        mDataRequest.getOwnCommentList(mCurrentPage);
    }

    @Override
    public void onRefresh () {
        mCurrentPage = 1;
        mCurrentType = LISTVIEW_INIT;
        mDataRequest.getOwnCommentList(mCurrentPage);
    }

    @Override
    public void load () {
        // Raised before the request and lowered again on failure, so the next load-more asks for
        // the failed page again.
        mCurrentPage++;
        mCurrentType = LISTVIEW_LOAD;
        mDataRequest.getOwnCommentList(mCurrentPage);
    }

    @Subscribe
    public void onEventMainThread (GetOwnCommentEvent event) {
        // The result is matched to the mode set by whichever request ran last. For example, a
        // refresh sets INIT, so page 1 replaces the list.
        switch (mCurrentType) {
            case LISTVIEW_INIT:
                mSwipeRefreshLayout.setRefreshing(false);
                if (event.isSuccess && mAdapter != null) {
                    mAdapter.resetList(event.commentList);
                } else {
                    Toast.makeText(mContext, R.string.request_failed, Toast.LENGTH_SHORT).show();
                }
                break;

            case LISTVIEW_LOAD:
                mListView.loadFinish();
                if (event.isSuccess && mAdapter != null) {
                    mAdapter.additionList(event.commentList);
                } else {
                    // If page 4 fails, the page drops back to 3, and the next load() asks for 4
                    // again.
                    mCurrentPage--;
                    Toast.makeText(mContext, R.string.request_failed, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Subscribe
    public void onEventMainThread(DeleteOwnCommentEvent event) {
        // No delete is started from this fragment. It only removes the comment with
        // event.commentId once the result reports success.
        if (event.isSuccess && mAdapter != null) {
            Toast.makeText(mContext, R.string.handle_success, Toast.LENGTH_SHORT).show();
            mAdapter.deleteItem(event.commentId);
        } else {
            Toast.makeText(mContext, R.string.handle_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(mContext, BoluoDetailActivity.class);
        // The intent carries the comment's news id, not the comment's own id, so the detail screen
        // shows the item that was commented on. Items must be Comment, or the cast throws.
        intent.putExtra(IntentKeys.BOLUO_ID, ((Comment)parent.getItemAtPosition(position)).getNewsId());
        intent.putExtra(IntentKeys.FRAGMENT_ITEM_ID, 1);
        startActivity(intent);
    }
}
