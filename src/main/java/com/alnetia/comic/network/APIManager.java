/*
 * Sends the app's HTTP calls through Retrofit over one OkHttp client and turns failures into null
 * results or status codes. getServiceInterface builds the client and REST adapter on first use,
 * reading the "host" setting once. Its cookie handler copies any session cookie it receives into
 * AccountManager as the login token. subscribe sends that token back as a Cookie header and reads
 * the reply to pick an OP_ code. It updates DataManager only when the server reports success. All
 * calls are synchronous and block the calling thread until the reply arrives.
 */
package com.alnetia.comic.network;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.facebook.stetho.okhttp.StethoInterceptor;
import com.alnetia.comic.App;
import com.alnetia.comic.model.result.book.BookList;
import com.alnetia.comic.model.result.chapterList.ChapterList;
import com.alnetia.comic.model.result.images.ComicImages;
import com.alnetia.comic.model.result.login.LoginMessage;
import com.alnetia.comic.model.result.register.RegisterMessage;
import com.alnetia.comic.model.result.search.SearchResult;
import com.alnetia.comic.model.result.slider.SliderList;
import com.alnetia.comic.util.LogUtils;
import com.alnetia.comic.util.UIUtils;
import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Query;
import retrofit.mime.TypedByteArray;

public class APIManager {
    public static final String TAG = APIManager.class.getSimpleName();
    /**
     * Fallback endpoint used when the "host" setting is absent.
     */
    public static final String RELEASE_HOST = "http://www.alnetia.net/";
    public static final String DEBUG_HOST = "http://www.alnetia.net/";

    /**
     * Result codes returned by subscribe; callers branch on them to decide whether to prompt a
     * login.
     */
    public static final int OP_SUCCESS = 0;
    public static final int OP_FAILED = 1;
    public static final int OP_FAILED_SHOULD_RELOGIN = 2;
    public static final int OP_FAILED_SHOULD_LOGIN = 3;
    public static final int OP_FAILED_NETWORK = 4;

    /**
     * Connect timeout in milliseconds: 12 * 1000 = 12000, that is, 12 seconds.
     */
    public static final int CONNECTION_TIMEOUT = 12 * 1000;

    private Context mContext;
    private ServiceInterface mServiceInterface;
    /**
     * Stays null until getServiceInterface first runs, so getOkClient returns null before that.
     */
    private OkHttpClient mOkHttpClient;

    public APIManager(Context cx) {
        mContext = cx;
    }

    public OkHttpClient getOkClient() {
        return mOkHttpClient;
    }

    /**
     * Reads the host on every call, for example host "H/" and chapter 42 give
     * "H/ReadComicBooksToIso/42". No slash is inserted, so the host must end with one.
     */
    public static String getComicUrl(long chapterId) {
        StringBuilder sb = new StringBuilder(App.getConfigManager().getStringSetting("host", RELEASE_HOST));
        sb.append("ReadComicBooksToIso/");
        sb.append(chapterId);

        return sb.toString();
    }

    public ServiceInterface getServiceInterface() {
        // Built once and cached, so a later change to the "host" setting has no effect on this
        // instance until a new APIManager is made.
        if (null == mServiceInterface) {
            String HOST = App.getConfigManager().getStringSetting("host", RELEASE_HOST);
            LogUtils.LOGD(TAG, "host : " + HOST);

            OkHttpClient okClient = new OkHttpClient();
            okClient.setConnectTimeout(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS);
            // Only debuggable builds hand their traffic to the inspector.
            if ((mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
                okClient.networkInterceptors().add(new StethoInterceptor());
            // Every request sent through this client passes its response cookies to
            // CustomCookieManager.put, which keeps the token up to date.
            okClient.setCookieHandler(new CustomCookieManager());
            mOkHttpClient = okClient;
            // BASIC logging records request lines and status. The empty interceptor adds nothing
            // to requests, so headers such as Cookie come only from the interface parameters.
            RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(HOST).setLogLevel(RestAdapter.LogLevel.BASIC)
                    .setClient(new OkClient(okClient))
                    .setRequestInterceptor(new RequestInterceptor() {
                        @Override
                        public void intercept(RequestFacade request) {
                        }
                    })
                    .build();

            mServiceInterface = restAdapter.create(ServiceInterface.class);
        }
        return mServiceInterface;
    }

    /**
     * Accepts every cookie into the standard in-memory store and also watches Set-Cookie headers
     * for the session cookie.
     */
    public class CustomCookieManager extends CookieManager {
        public CustomCookieManager() {
            super.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        }

        @Override
        public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
            // Stores the cookies first, so the normal cookie handling is kept whatever the token
            // logic below does.
            super.put(uri, responseHeaders);

            LogUtils.LOGD(TAG, "Cookie put !!!");
            if (responseHeaders != null && responseHeaders.get("Set-Cookie") != null) {
                for (String possibleSessionCookieValues : responseHeaders.get("Set-Cookie")) {
                    LogUtils.LOGD(TAG, "Found cookies !!!");
                    // the session cookie is used as the login token
                    if (possibleSessionCookieValues.contains("PHPSESSID")) {
                        // Stores the whole header value, attributes included, and each matching
                        // header overwrites the last one. Through setToken this also persists the
                        // value and fires the token listeners.
                        App.getAccountManager().setToken(possibleSessionCookieValues);
                    }
                }
            }
        }
    }

    // 解析retrofit请求返回的结果
    public static String responeToString(Response response) {
        // The cast assumes Retrofit buffered the body as a byte array. The bytes are decoded with
        // the platform default charset.
        TypedByteArray resBody = (TypedByteArray) response.getBody();
        return new String(resBody.getBytes());
    }

    /**
     * Hashes the password with UIUtils.getMD5 before sending it. The server's status is only
     * logged, and the method returns null when the call throws.
     */
    public RegisterMessage register(String email, String password) {
        String pwMD5 = UIUtils.getMD5(password);

        LogUtils.LOGD(TAG, "register() for " + email);

        RegisterMessage rr = null;
        try {
            rr = getServiceInterface().register(email, pwMD5, 2);
            // An empty ErrCode is treated as success here, but only for the log line; the caller
            // gets the raw message either way.
            if (rr.getErrCode() != null && rr.getErrCode().equals(""))
                LogUtils.LOGD(TAG, "register() ok.");
            else
                LogUtils.LOGD(TAG, "register() failed.");
        } catch (Exception e) {
            LogUtils.LOGD(TAG, "register() exception : " + e.getMessage());
        }

        return rr;
    }

    /**
     * Returns null on any exception, network or parsing, so callers cannot tell the two apart.
     */
    public LoginMessage login(String email, String password) {
        LoginMessage rr = null;

        LogUtils.LOGD(TAG, "login() for " + email);
        String pwMD5 = UIUtils.getMD5(password);
        try {
            rr = getServiceInterface().login(email, pwMD5, 2);
        } catch (Exception e) {
            LogUtils.LOGD(TAG, "login() exception : " + e.getMessage());
        }

        return rr;
    }

    /**
     * With no token it returns OP_FAILED_SHOULD_LOGIN without any request. Otherwise the reply
     * decides the code: no reply gives OP_FAILED_NETWORK, {"IsError":false} gives OP_SUCCESS, and
     * other bodies give OP_FAILED.
     */
    public int subscribe(long bookId, boolean isSubscribe) {
        int opResult = OP_FAILED_SHOULD_LOGIN;
        String token = App.getAccountManager().getToken();
        if (!TextUtils.isEmpty(token)) {
            Response rr = null;
            try {
                rr = App.getAPIManager().getServiceInterface().subscribe(token, isSubscribe, bookId, 3);
            } catch (Exception e) {
                LogUtils.LOGD(TAG, "subscribe() exception : " + e.getMessage());
            }
            // rr stays null only when the call threw, which is counted as a network failure.
            if (rr == null) {
                opResult = OP_FAILED_NETWORK;

            } else {
                // Starts as failed; only a parsed IsError equal to false promotes it.
                opResult = OP_FAILED;
                String rs = responeToString(rr);
                try {
                    JSONObject ro = new JSONObject(rs);
                    if (ro != null && ro.has("IsError")) {
                        boolean isErr = ro.getBoolean("IsError");
                        if (!isErr) {
                            opResult = OP_SUCCESS;
                        }
                    }
                } catch (Exception e) {
                    LogUtils.LOGD(TAG, "subscribe exception ! " + e.getMessage());
                    opResult = OP_FAILED;
                }

                // Scans the raw text whatever the JSON check found, so this error message
                // overrides both success and failure with OP_FAILED_SHOULD_RELOGIN.
                int tokenPos = rs.indexOf("\"ErrMsg\":\"未登录\"");
                if (tokenPos > 0) {
                    opResult = OP_FAILED_SHOULD_RELOGIN;
                }
            }

            if (opResult == OP_SUCCESS) {
                // Local subscription state changes only after the server confirms, keeping the two
                // in step.
                App.getDataManager().subscribe(bookId, isSubscribe);
            }
        }

        return opResult;
    }

    /**
     * Always asks for Recommended=1, and sends Subscribe=2 when a token exists and 0 otherwise.
     */
    public BookList recommend() {
        BookList rr = null;
        try {
            rr = getServiceInterface().recommend(App.getAccountManager().getToken(), 1,
                    App.getAccountManager().isLogin() ? 2 : 0);
        } catch (Exception e) {
            LogUtils.LOGD(TAG, "recommend() exception : " + e.getMessage());
        }
        return rr;
    }

    /**
     * Requests books for Days=7 with Subscribe=1, sending the current token as the Cookie header.
     */
    public BookList recent() {
        BookList rr = null;
        try {
            rr = getServiceInterface().recent(App.getAccountManager().getToken(), 7, 1);
        } catch (Exception e) {
            LogUtils.LOGD(TAG, "recent() exception : " + e.getMessage());
        }
        return rr;
    }

    public BookList subscribeList() {
        BookList rr = null;
        try {
            rr = getServiceInterface().subscribeList(App.getAccountManager().getToken(), 3);
        } catch (Exception e) {
            LogUtils.LOGD(TAG, "subscribeList() exception : " + e.getMessage());
        }
        return rr;
    }

    /**
     * The chapter id is passed as a string query parameter; the result is null when the request
     * fails.
     */
    public ComicImages getImages(String chapterId) {
        ComicImages rr = null;
        try {
            rr = getServiceInterface().getImages(chapterId);
        } catch (Exception e) {
            LogUtils.LOGD(TAG, "getImages() exception : " + e.getMessage());
        }

        return rr;
    }

    public interface ServiceInterface {
        @GET("/ComicBooks/GetLanternSlide")
        SliderList getSilderList();

        @POST("/ComicBooks/GetChapterList")
        ChapterList chapterList(@Query("id") long id, @Query("PageIndex") int pageIndex);

        @POST("/ComicBooks/GetChapter")
        ComicImages getImages(@Query("id") String chapterId);

        @POST("/ComicBooks/GetHotKeyword")
        List<String> hotwords();

        @POST("/ComicBooks/GetAllBook")
        SearchResult search(@Query("Title") String title, @Query("PageIndex") int pageIndex);

        @POST("/ComicBooks/GetAllBook")
        BookList getBookByCategory(@Query("ClassifyId") String classifyId, @Query("Size") int pageSize,
                                   @Query("PageIndex") int pageIndex);

        @POST("/UserCenter/Regedit")
        RegisterMessage register(@Query("Email") String email, @Query("Password") String passward, @Query("FromType") int fromType);

        @POST("/UserCenter/Login")
        LoginMessage login(@Query("Email") String email, @Query("Password") String passward, @Query("FromType") int fromType);

        /**
         * Returns the raw Response so subscribe can inspect the body text itself.
         */
        @POST("/ComicBooks/Subscribe")
        Response subscribe(@Header("Cookie") String cookie, @Query("isSubscribe") boolean isSubscribe, @Query("bookId") long bookId, @Query("fromtype") int fromType);

        @POST("/ComicBooks/GetAllBook")
        BookList recommend(@Header("Cookie") String cookie, @Query("Recommended") int isRecommend,
                           @Query("Subscribe") int isSubscribe);

        @POST("/ComicBooks/GetAllBook")
        BookList recent(@Header("Cookie") String cookie, @Query("Days") int days,
                        @Query("Subscribe") int isSubscribe);

        /**
         * Uses the refresh package's ChapterList, which is a different type from the one
         * chapterList returns.
         */
        @POST("/ComicBooks/GetLastChapterForBookIds")
        com.alnetia.comic.model.result.refresh.ChapterList refreshList(@Query("idJson") String books);

        @POST("/ComicBooks/GetSubscribe")
        BookList subscribeList(@Header("Cookie") String cookie, @Query("fromtype") int fromType);

        @POST("/ComicBooks/AddComment")
        Response addComment(@Header("Cookie") String cookie, @Query("chapterId") long chapterId, @Query("content") String content);
    }
}
