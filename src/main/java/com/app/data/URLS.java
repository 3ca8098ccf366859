/*
 * Holds the server endpoint URLs as compile-time constants. Each public constant appends a page
 * name to one shared base, so changing the host, port or query path in the private fields moves
 * every endpoint at once.
 */
package com.app.data;

public class URLS {
    private static final String HEAD = "http://app-server.example";
    /**
     * Kept as text because it is only joined into the base URL, after a colon.
     */
    private static final String PORT = "8081";
    /**
     * Every endpoint shares the /index.php?s=/Api/Artic/ prefix, so MAIN_LIST, for example, is
     * this base followed by getList.html. Because these are compile-time constants, a change to
     * them needs a rebuild of every class that uses them.
     */
    private static final String BASE_URL = HEAD + ":" + PORT + "/index.php?s=/Api/Artic/";

    //主页新帖与热帖列表  type:1新帖 2热帖
    public static final String MAIN_LIST = BASE_URL + "getList.html";
    //波萝详情
    public static final String BOLUO_INFO = BASE_URL + "getInfo.html";
    //评论列表
    public static final String BOLUO_COMMENT_LIST = BASE_URL + "getCommentList.html";
    //发送位置
    public static final String SEND_LOCATION = BASE_URL + "setAccount.html";
    // 版本检测
    public static final String CHECK_UPDATE = BASE_URL + "getVersion.html";
    //获取发帖背景色
    public static final String GET_FULL_COLOR = BASE_URL + "getBgNum.html";
    //发波拉接口
    public static final String SEND_BUOLUO = BASE_URL + "addArtic.html";
    //只获取评论列表
    public static final String USER_COMMENT_LIST = BASE_URL + "getMyCommentList.html";
    //获取通知列表
    public static final String USER_MESSAGE_LIST = BASE_URL + "getMsgList.html";
    //获取自己的波拉列表
    public static final String USER_BOLUO_LIST = BASE_URL + "getMyList.html";
    //获取用户IM唯一ID
    public static final String USER_INFO = BASE_URL + "getAccount.html";
    //支持波拉
    public static final String SUPPORT_BOLUO = BASE_URL + "support.html";
    //支持评论
    public static final String SUPPORT_COMMENT = BASE_URL + "supportComment.html";
    //删除文章
    public static final String DELETE_BOLUO = BASE_URL + "delArtic.html";
    //删除评论
    public static final String DELETE_COMMENT = BASE_URL + "delComment.html";
    //取消对文章的支持
    public static final String CANCEL_SUPPORT = BASE_URL + "deleteSupport.html";
    //取消对评论的支持
    public static final String CANCEL_COMMENT_SUPPORT = BASE_URL + "deleteCommentSupport.html";
    //获取所有的点赞数据
    public static final String GET_ALL_SUPPORT = BASE_URL + "getMySupportData.html";
    //检测新评论
    public static final String CHECK_NEW_COMMENT = BASE_URL + "checkNew.html";
    //举报帖子
    public static final String REPORT_BUOLUO = BASE_URL + "report.html";
    //发送评论
    public static final String SEND_COMMENT = BASE_URL + "addComment.html";
}
