/*
 * Shows one post, loaded by id from one of four local tables, together with its paged comment
 * list, and lets the user vote, comment, report, share and open the post's location. All server
 * and database work goes through the DataRequest singleton, and the results come back as EventBus
 * events to the onEventMainThread handlers, which are registered only between onResume and
 * onPause. The detail event fills mBoluo and, the first time it succeeds, creates the comment
 * adapter and asks for page 1. mCurrentPage tracks the last page requested so that load() can ask
 * for the next one. Vote results replace mBoluo and redraw the header through showBoluo.
 */
package com.app.pineapple.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.app.common.IntentKeys;
import com.app.common.SPKeys;
import com.app.common.database.DBOpenHelper;
import com.app.common.event.CancelCommentSupportEvent;
import com.app.common.event.CancelSupportEvent;
import com.app.common.event.GetBoluoDetailEvent;
import com.app.common.event.GetCommentListEvent;
import com.app.common.event.ReportBoluoEvent;
import com.app.common.event.SendCommentEvent;
import com.app.common.event.ShowLoadingEvent;
import com.app.common.event.SupportBoluoFinishEvent;
import com.app.common.event.SupportCommentFinishEvent;
import com.app.common.model.Boluo;
import com.app.common.util.DecimalUtils;
import com.app.common.util.SPUtils;
import com.app.common.util.ShareUtils;
import com.app.common.util.TimeUtils;
import com.app.data.DataRequest;
import com.app.pineapple.R;
import com.app.pineapple.adapter.CommentAdapter;
import com.app.pineapple.widget.LoadMoreListView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

/**
 * 菠萝详情：正文、投票、评论、举报、分享和地图
 */
public class BoluoDetailActivity extends BaseActivity implements LoadMoreListView.LoadingListener {

    /** 按fragment_item_id(0最新 1最热 2推荐 3故事)取本地表 */
    private static final String[] TABLES = {DBOpenHelper.NewBoluo_TableName,
            DBOpenHelper.HotBoluo_TableName, DBOpenHelper.Recomment_TableName, DBOpenHelper.Story_TableName};

    private Context mContext;
    private DataRequest mDataRequest;
    /**
     * Post id from the intent, used in every request this screen makes.
     */
    private String mBoluoId;
    /**
     * Stays null until a detail event succeeds; onResume checks it to decide whether to request
     * the post, and the vote icons read its status.
     */
    private Boluo mBoluo;
    /**
     * Created only once the post's coordinates are known, because the adapter needs them.
     */
    private CommentAdapter mAdapter;
    /**
     * The page most recently requested; it starts at 1 and goes back by one when a page fails.
     */
    private int mCurrentPage = 1;

    private View mLoading;
    private TextView mTitle;
    private TextView mContent;
    private TextView mCreateTime;
    private TextView mDistance;
    private ImageView mGoodIcon;
    private TextView mCount;
    private ImageView mBadIcon;
    private TextView mCommentCount;
    private LoadMoreListView mListView;
    private EditText mInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boluo_detail);
        mContext = this;
        mDataRequest = DataRequest.getInstance(mContext);
        mBoluoId = getIntent().getStringExtra(IntentKeys.BOLUO_ID);
        // Called after setContentView because initBackTopBar looks up the toolbar views.
        initBackTopBar(R.string.detail_title);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        // 注册后再请求，才能收到ShowLoadingEvent
        if (mBoluo == null) {
            // A missing FRAGMENT_ITEM_ID gives 0 and the first table; any value outside 0 to 3
            // would index past TABLES.
            mDataRequest.getBoluoDetail(TABLES[getIntent().getIntExtra(IntentKeys.FRAGMENT_ITEM_ID, 0)], mBoluoId);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Handlers receive nothing while paused; because onResume re-requests the post while
        // mBoluo is null, a detail result missed during a pause is fetched again.
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        mLoading = findViewById(R.id.loading);
        mTitle = (TextView) findViewById(R.id.boluo_title);
        mContent = (TextView) findViewById(R.id.content);
        mCreateTime = (TextView) findViewById(R.id.create_time);
        mDistance = (TextView) findViewById(R.id.distance);
        mGoodIcon = (ImageView) findViewById(R.id.good_icon);
        mCount = (TextView) findViewById(R.id.count);
        mBadIcon = (ImageView) findViewById(R.id.bad_icon);
        mCommentCount = (TextView) findViewById(R.id.comment_count);
        mListView = (LoadMoreListView) findViewById(R.id.list_view);
        // The list calls load() when it wants another page.
        mListView.setLoadingListener(this);
        mInput = (EditText) findViewById(R.id.comment_input);

        mGoodIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 与列表相同：未投票时赞同，已反对时取消
                switch (mBoluo.getIs_support()) {
                    // With status "1" (already good) no case matches, so tapping the good icon
                    // again sends nothing.
                    case "0":
                        mDataRequest.supportBoluo(mBoluoId, true);
                        break;
                    case "2":
                        mDataRequest.cancelSupport(mBoluoId);
                        break;
                }
            }
        });
        mBadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the good icon: "0" votes against, "1" cancels the good vote, and "2"
                // sends nothing.
                switch (mBoluo.getIs_support()) {
                    case "0":
                        mDataRequest.supportBoluo(mBoluoId, false);
                        break;
                    case "1":
                        mDataRequest.cancelSupport(mBoluoId);
                        break;
                }
            }
        });
        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = mInput.getText().toString();
                // Whitespace-only input is rejected, but the untrimmed text is what gets sent.
                if (TextUtils.isEmpty(text.trim())) {
                    Toast.makeText(mContext, R.string.content_empty, Toast.LENGTH_SHORT).show();
                } else {
                    mDataRequest.sendComment(mBoluoId, text);
                }
            }
        });
    }

    private void showBoluo() {
        mTitle.setText(mBoluo.getTitle());
        // TextUtils.isEmpty also treats a null title as empty, so the title row is hidden in both
        // cases.
        mTitle.setVisibility(TextUtils.isEmpty(mBoluo.getTitle()) ? View.GONE : View.VISIBLE);
        mContent.setText(mBoluo.getContent());
        mCreateTime.setText(TimeUtils.getTimeStrToNow(mBoluo.getCreateTime()));
        // The user location saved in preferences; "0" is used when nothing is saved, which
        // measures the distance from 0,0.
        String userLatitude = SPUtils.getString(mContext, SPKeys.USER_LOCATION_LATITUDE, "0");
        String userLongitude = SPUtils.getString(mContext, SPKeys.USER_LOCATION_LONGITUDE, "0");
        // The distance comes back in meters and is divided by 1000 below; for example, 2350 m is
        // passed as 2.35 and shown with " KM".
        float distance = AMapUtils.calculateLineDistance(
                new LatLng(Double.valueOf(userLatitude), Double.valueOf(userLongitude)),
                new LatLng(Double.valueOf(mBoluo.getLatitude()), Double.valueOf(mBoluo.getLongitude())));
        mDistance.setText(DecimalUtils.getDecimalNumber(distance / 1000) + " KM");
        mCount.setText(String.valueOf(mBoluo.getSupport()));
        mCommentCount.setText(String.valueOf(mBoluo.getComment()));
        // "1" checks the good icon and "2" checks the bad icon; "0", null or any other value
        // leaves both unchecked.
        mGoodIcon.setImageResource("1".equals(mBoluo.getIs_support()) ? R.drawable.icon_good_checked : R.drawable.icon_good);
        mBadIcon.setImageResource("2".equals(mBoluo.getIs_support()) ? R.drawable.icon_bad_checked : R.drawable.icon_bad);
    }

    private void getComments(int page) {
        // The page is recorded before the request so that the reply handler can tell page 1
        // (replace the list) from later pages (append).
        mCurrentPage = page;
        mDataRequest.getCommentList(mBoluoId, mCurrentPage);
    }

    @Override
    public void load() {
        // Asks for the page after the last one requested; for example, after page 2 it asks for 3.
        getComments(mCurrentPage + 1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_boluo_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reporting needs only the id, so it works before the post loads; share and map need
        // mBoluo and fall through to super while it is null.
        if (item.getItemId() == R.id.action_report) {
            mDataRequest.reportBoluo(mBoluoId);
        } else if (mBoluo != null && item.getItemId() == R.id.action_share) {
            ShareUtils.shareTextMsg(mContext, mBoluo.getTitle(), mBoluo.getContent());
        } else if (mBoluo != null && item.getItemId() == R.id.action_map) {
            Intent intent = new Intent(mContext, LocationActivity.class);
            // The map screen gets the post's own coordinate strings.
            intent.putExtra(IntentKeys.SHOW_LOCATION, LocationActivity.TYPE_MAP);
            intent.putExtra(IntentKeys.SHOW_LAT, mBoluo.getLatitude());
            intent.putExtra(IntentKeys.SHOW_LNG, mBoluo.getLongitude());
            startActivity(intent);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Subscribe
    public void onEventMainThread(GetBoluoDetailEvent event) {
        // 本地表里没有时读到的是空的Boluo
        if (event.isSuccess && event.boluo.getId() != null) {
            // A result with a null id counts as a failure and goes to the toast below.
            mBoluo = event.boluo;
            showBoluo();
            // 知道正文位置后才能算评论的距离
            if (mAdapter == null) {
                // The null check makes only the first successful detail create the adapter and
                // load page 1; later detail events only redraw the header.
                mAdapter = new CommentAdapter(mContext, mBoluo.getLatitude(), mBoluo.getLongitude());
                mListView.setAdapter(mAdapter);
                getComments(1);
            }
        } else {
            // On failure mBoluo stays null, so the next onResume requests the post again.
            Toast.makeText(mContext, R.string.request_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe
    public void onEventMainThread(GetCommentListEvent event) {
        // Called before the success check so that the list's loading state ends on both paths.
        mListView.loadFinish();
        if (event.isSuccess) {
            // Page 1, requested from a first load or after sending a comment, replaces the rows;
            // later pages append.
            if (mCurrentPage == 1) {
                mAdapter.resetList(event.commentList);
            } else {
                mAdapter.additionList(event.commentList);
            }
        } else {
            // 没取到这一页，下次加载再取同一页；-2 表示已经加载完所有评论
            mCurrentPage--;
            // For example, if load() asked for page 4 and got "-2", the counter goes back to 3, so
            // each later load asks for page 4 again without a toast.
            if (!"-2".equals(event.result)) {
                Toast.makeText(mContext, R.string.request_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Subscribe
    public void onEventMainThread(SupportBoluoFinishEvent event) {
        if (event.isSuccess) {
            // The status is written from isGood rather than read from the result, then the post
            // becomes mBoluo so the icons and the click switches use the new vote.
            event.boluo.setIs_support(event.isGood ? "1" : "2");
            mBoluo = event.boluo;
            showBoluo();
        } else {
            Toast.makeText(mContext, event.isGood ? R.string.support_good_failed : R.string.support_bad_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe
    public void onEventMainThread(CancelSupportEvent event) {
        if (event.isSuccess) {
            // Resetting to "0" makes both icons take the vote case again.
            event.boluo.setIs_support("0");
            mBoluo = event.boluo;
            showBoluo();
        } else {
            Toast.makeText(mContext, R.string.cancel_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe
    public void onEventMainThread(SupportCommentFinishEvent event) {
        if (event.isSuccess) {
            // The adapter is given the comment id, the vote direction and the new support count to
            // update that comment's row.
            mAdapter.updateComment(event.commentId, event.isGood, event.supportCount);
        } else {
            Toast.makeText(mContext, event.isGood ? R.string.support_good_failed : R.string.support_bad_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe
    public void onEventMainThread(CancelCommentSupportEvent event) {
        if (event.isSuccess) {
            // The status is reset to "0" before the comment is handed to the adapter to update its
            // row.
            event.comment.setIs_support("0");
            mAdapter.updateComment(event.comment);
        } else {
            Toast.makeText(mContext, R.string.cancel_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe
    public void onEventMainThread(SendCommentEvent event) {
        if (event.isSuccess) {
            // The input is cleared only on success, so text that failed to send stays for a retry;
            // reloading page 1 replaces the list so that it includes the new comment.
            mInput.setText("");
            getComments(1);
        } else {
            Toast.makeText(mContext, R.string.handle_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe
    public void onEventMainThread(ReportBoluoEvent event) {
        // A report only shows a toast and changes no state.
        Toast.makeText(mContext, event.isSuccess ? R.string.handle_success : R.string.handle_failed, Toast.LENGTH_SHORT).show();
    }

    @Subscribe
    public void onEventMainThread(ShowLoadingEvent event) {
        // ShowLoadingEvent shows and hides the loading overlay around DataRequest work.
        mLoading.setVisibility(event.isShow ? View.VISIBLE : View.GONE);
    }
}
