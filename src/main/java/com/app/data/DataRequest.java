/*
 * Acts as the single entry point for the app's data calls. Each public method either forwards to a
 * static request helper along with the stored application context, or reads cached posts from a
 * local database table. Local reads report back by posting an event on the default EventBus
 * instead of returning a value, so callers subscribe to the matching event type. Three list reads
 * and the detail read run on an AsyncTask and post after 200 or 250 ms, while the story read uses
 * a plain thread and posts at once. getStory and getBoluoDetail check connectivity when called to
 * choose between the remote helper and the local table.
 */
package com.app.data;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.app.common.database.BoluoDbManager;
import com.app.common.database.DBOpenHelper;
import com.app.common.event.GetBoluoDetailEvent;
import com.app.common.event.GetHotListEvent;
import com.app.common.event.GetNewListEvent;
import com.app.common.event.GetRecommentEvent;
import com.app.common.event.GetStoryEvent;
import com.app.common.model.Boluo;
import com.app.common.util.NetworkUtil;
import com.app.data.request.BoluoDetailRequest;
import com.app.data.request.BoluoListRequest;
import com.app.data.request.CancelCommentSupport;
import com.app.data.request.CancelSupport;
import com.app.data.request.CheckUpdateRequest;
import com.app.data.request.DeleteOwnBoluo;
import com.app.data.request.DeleteOwnComment;
import com.app.data.request.GetBoluoComment;
import com.app.data.request.GetFullScore;
import com.app.data.request.GetNewComment;
import com.app.data.request.GetUserInfoRequest;
import com.app.data.request.OwnBoluoRequest;
import com.app.data.request.OwnCommentRequest;
import com.app.data.request.OwnMessageRequest;
import com.app.data.request.RecommentRequest;
import com.app.data.request.ReportBoluo;
import com.app.data.request.SendBoluo;
import com.app.data.request.SendComment;
import com.app.data.request.SendLocation;
import com.app.data.request.StoryRequest;
import com.app.data.request.SupportBoluo;
import com.app.data.request.SupportComment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 所有数据请求接口的集合
 */
public class DataRequest {
    private static final String TAG = "DataRequest";

    //单例模式
    private static volatile DataRequest mInstance;
    /**
     * Created once in the constructor and shared through getRequestQueue; this class never adds
     * requests to it itself.
     */
    private RequestQueue mRequestQueue;
    /**
     * Always holds the application context (see getInstance), so keeping it in a static singleton
     * does not keep an Activity alive.
     */
    private Context mContext;

    private DataRequest() {
    }

    private DataRequest(Context context) {
        mContext = context;
        mRequestQueue = Volley.newRequestQueue(context);
    }

    /**
     * Double-checked locking: because mInstance is volatile, the unlocked first check sees a fully
     * built instance, and the second check inside the lock stops two threads that both saw null
     * from creating two queues. Any context passed after the first call is ignored.
     */
    public static DataRequest getInstance(Context context) {
        if (mInstance == null) {
            synchronized (DataRequest.class) {
                if (mInstance == null) {
                    mInstance = new DataRequest(context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    /**
     * 获取请求队列
     */
    public RequestQueue getRequestQueue() {
        return this.mRequestQueue;
    }


    /**
     * 查询本地新帖数据
     */
    public void getLocalNewList() {
        new AsyncTask<Void, Void, ArrayList<Boluo>>() {

            @Override
            protected ArrayList<Boluo> doInBackground(Void... params) {
                // A new BoluoDbManager is built for each read; this object keeps no manager.
                BoluoDbManager manager = new BoluoDbManager(mContext);
                return manager.getBoluoList(DBOpenHelper.NewBoluo_TableName);
            }

            @Override
            protected void onPostExecute(final ArrayList<Boluo> boluos) {
                super.onPostExecute(boluos);
                // new Handler() binds to the thread running onPostExecute, which is the main
                // thread, so the event is posted from the main thread 200 ms after the database
                // read finishes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new GetNewListEvent(true, boluos));
                    }
                }, 200);
            }

        }.execute();
    }

    /**
     * 查询本地热帖数据
     */
    public void getLocalHotList() {
        // Same flow as getLocalNewList, but reading the hot table and posting GetHotListEvent.
        new AsyncTask<Void, Void, ArrayList<Boluo>>() {

            @Override
            protected ArrayList<Boluo> doInBackground(Void... params) {
                BoluoDbManager manager = new BoluoDbManager(mContext);
                return manager.getBoluoList(DBOpenHelper.HotBoluo_TableName);
            }

            @Override
            protected void onPostExecute(final ArrayList<Boluo> boluos) {
                super.onPostExecute(boluos);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new GetHotListEvent(true, boluos));
                    }
                }, 200);
            }

        }.execute();
    }

    /**
     * 查询本地推荐帖子数据
     */
    public void getLocalRecommentList() {
        // Same flow again, reading the recommendation table and posting GetRecommentEvent after
        // 250 ms instead of 200.
        new AsyncTask<Void, Void, ArrayList<Boluo>>() {

            @Override
            protected ArrayList<Boluo> doInBackground(Void... params) {
                BoluoDbManager manager = new BoluoDbManager(mContext);
                return manager.getBoluoList(DBOpenHelper.Recomment_TableName);
            }

            @Override
            protected void onPostExecute(final ArrayList<Boluo> boluos) {
                super.onPostExecute(boluos);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new GetRecommentEvent(true, boluos));
                    }
                }, 250);
            }

        }.execute();
    }

    /**
     * 获取主页新帖列表
     *
     * @param page 页码
     * @param lng  经度
     * @param lat  纬度
     */
    public void getNewList(int page, String lng, String lat) {
        // Remote fetch: page, lng and lat pass through unchanged, and NEW_BOLUO selects the list
        // type.
        BoluoListRequest.getBoluoList(mContext, BoluoListRequest.NEW_BOLUO, page, lng, lat);
    }

    /**
     * 获取主页热帖列表
     *
     * @param page 页码
     * @param lng  经度
     * @param lat  纬度
     */
    public void getHotList(int page, String lng, String lat) {
        // Uses the same helper as getNewList, with HOT_BOLUO selecting the hot list.
        BoluoListRequest.getBoluoList(mContext, BoluoListRequest.HOT_BOLUO, page, lng, lat);
    }

    /**
     * 获取推荐列表
     *
     * @param pageCode 页码
     */
    public void getRecomment(int pageCode) {
        RecommentRequest.getData(mContext, pageCode);
    }

    /**
     * 获取故事列表，无网络时读取本地故事数据
     *
     * @param pageCode 页码
     */
    public void getStory(int pageCode) {
        // Connectivity is checked once, when the method is called: if connected, the remote
        // request runs; otherwise the local story table is read.
        if(NetworkUtil.isConnected(mContext)){
            StoryRequest.getData(mContext,pageCode);
        }else{
            // Unlike the other local reads, this uses a plain Thread with no delay, so
            // GetStoryEvent is posted from the background thread, and subscribers receive it off
            // the main thread unless their EventBus thread mode moves it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    BoluoDbManager manager = new BoluoDbManager(mContext);
                    ArrayList<Boluo> list = manager.getBoluoList(DBOpenHelper.Story_TableName);
                    EventBus.getDefault().post(new GetStoryEvent(true, list));
                }
            }).start();
        }

    }

    /**
     * 获取波萝详情，无网络时从本地表读取
     *
     * @param tableName 本地表名
     * @param id        波萝id
     */
    public synchronized void getBoluoDetail(final String tableName, final String id) {
        // synchronized guards only the dispatch; the AsyncTask's database read runs later, outside
        // the lock.
        if (NetworkUtil.isConnected(mContext)) {
            BoluoDetailRequest.getData(mContext, id);
        } else {
            new AsyncTask<Void, Void, Boluo>() {
                @Override
                protected Boluo doInBackground(Void... params) {
                    BoluoDbManager manager = new BoluoDbManager(mContext);
                    // tableName is chosen by the caller, for example one of the DBOpenHelper table
                    // names used above, and id selects the post within it.
                    Boluo boluo = manager.getBoluo(tableName, id);
                    return boluo;
                }

                @Override
                protected void onPostExecute(final Boluo boluo) {
                    super.onPostExecute(boluo);
                    // Posts GetBoluoDetailEvent on the main thread 250 ms after the read, the same
                    // way the list reads do.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new GetBoluoDetailEvent(true, boluo));
                        }
                    }, 250);
                }

            }.execute();
        }

    }

    /**
     * 获取评论列表
     *
     * @param id       波萝id
     * @param pageCode 页面编码
     */
    public void getCommentList(String id, int pageCode) {
        GetBoluoComment.getList(mContext, id, pageCode);
    }

    /**
     * 支持帖子
     *
     * @param id     id
     * @param isGood 支持类型
     */
    public void supportBoluo(String id, boolean isGood) {
        // isGood is forwarded unchanged; this class does not map it to a support type.
        SupportBoluo.getData(mContext, id, isGood);
    }

    /**
     * 支持评论
     *
     * @param commentId 评论id
     * @param isGood    支持类型
     */
    public void supportComment(String commentId, boolean isGood) {
        SupportComment.getData(mContext, commentId, isGood);
    }

    /**
     * 取消对波萝正文的支持，喜爱，同情
     *
     * @param acticId 正文的id
     */
    public void cancelSupport(String acticId) {
        CancelSupport.getData(mContext, acticId);
    }

    /**
     * 取消对评论的支持，喜爱，同情
     *
     * @param commentId 评论的id
     */
    public void cancelCommentSupport(String commentId) {
        CancelCommentSupport.getData(mContext, commentId);
    }

    /**
     * 获取用户信息
     */
    public void getUserInfo() {
        GetUserInfoRequest.getData(mContext);
    }

    /**
     * 发送手机地理位置
     */
    public void sendLocation() {
        SendLocation.getData(mContext);
    }

    /**
     * 检测app版本更新信息
     */
    public void checkUpdate() {
        CheckUpdateRequest.getData(mContext);
    }

    /**
     * 获取所有背景颜色
     */
    public void getFullColor() {
        GetFullScore.getData(mContext);
    }

    /**
     * 发波拉
     *
     * @param title   标题
     * @param content 正文内容
     * @param isPush  是否推送
     */
    public void sendBoluo(String title, String content,boolean isPush) {
        // title, content and isPush are forwarded unchanged to the helper.
        SendBoluo.getData(mContext, title, content,isPush);
    }

    /**
     * 举报帖子
     *
     * @param boluoId 帖子id
     */
    public void reportBoluo(String boluoId) {
        ReportBoluo.getData(mContext, boluoId);
    }

    /**
     * 获取自己的评论列表
     *
     * @param pageCode 页面编号
     */
    public void getOwnCommentList(int pageCode) {
        OwnCommentRequest.getData(mContext, pageCode);
    }

    /**
     * 删除自己的评论
     *
     * @param commentId 评论id
     */
    public void deleteOwnComment(String commentId) {
        DeleteOwnComment.getData(mContext, commentId);
    }

    /**
     * 获取通知消息列表
     *
     * @param pageCode 页面编号
     */
    public void getOwnMessageList(int pageCode) {
        OwnMessageRequest.getData(mContext, pageCode);
    }

    /**
     * 获取自己发的波拉列表
     *
     * @param pageCode 页码
     */
    public void getOwnBoluoList(int pageCode) {
        OwnBoluoRequest.getData(mContext, pageCode);
    }

    /**
     * 删除自己的波拉
     *
     * @param boluoId 波拉id
     */
    public void deleteOwnBoluo(String boluoId) {
        DeleteOwnBoluo.getData(mContext, boluoId);
    }

    /**
     * 发送评论
     *
     * @param boluoId 波拉id
     * @param text    评论内容
     */
    public void sendComment(String boluoId, String text) {
        SendComment.getData(mContext, boluoId, text);
    }

    /**
     * 检查新评论
     */
    public void getNewComment() {
        // Forwards only the context; no page or id is needed.
        GetNewComment.getNewComment(mContext);
    }

}
