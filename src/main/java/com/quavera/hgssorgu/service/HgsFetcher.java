/*
 * Signs in to an HGS customer web portal by replaying browser-like form posts, then scrapes the
 * user's banks, accounts and toll transitions out of the returned HTML. init() must run first:
 * getSessionId reads the JSF view state and the JSESSIONID cookie, and getLoginPage posts the
 * first ajax form. After that the caller can fetch the security image and call login. A successful
 * login walks each bank row through getAccount and each account through getTransitions, and the
 * results land in hgsAccounts, which is persisted with Hawk. The view state and session id are
 * shared fields that every request reads and several responses overwrite, so the calls depend on
 * this order.
 */
package com.quavera.hgssorgu.service;

import android.util.Log;

import com.quavera.hgssorgu.App;
import com.quavera.hgssorgu.Constants;
import com.quavera.hgssorgu.model.Account;
import com.quavera.hgssorgu.model.HgsUser;
import com.quavera.hgssorgu.model.Transition;
import com.quavera.hgssorgu.util.ListUtils;
import com.quavera.hgssorgu.util.ResponseParser;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.orhanobut.hawk.Hawk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HgsFetcher {

    /**
     * Lazily created singleton; getInstance creates it on the first call only.
     */
    private static HgsFetcher instance;
    private final App mApp;
    /**
     * Random id made once per instance and sent as a request header by the session and login-page
     * requests.
     */
    private final String mUUID;
    private HgsService mHgsService;
    /**
     * Current JSF view state token scraped from the last page read; each form post must echo it,
     * and getSessionId, getSessionId2 and login overwrite it.
     */
    private String mViewState;
    /**
     * Session id cut from the Set-Cookie header; it is sent as a cookie and, for some calls, in
     * the URL.
     */
    private String mJSessionId;
    private Tracker mTracker;
    /**
     * Raw Set-Cookie header of the session response; only its first ';' part is used.
     */
    private String mCookie;
    /**
     * Becomes true once getAccount has parsed one bank's account table and saved the account list.
     */
    private boolean mLoginStatus;
    private final OkHttpClient client;
    /**
     * Accounts loaded from Hawk at construction and updated in place by getTransitions, so
     * accounts from earlier runs stay in it.
     */
    private final ArrayList<Account> hgsAccounts;
    /**
     * User passed to the last login call.
     */
    private HgsUser mHgsUser;

    /**
     * The application passed on later calls is ignored, because the instance is kept after the
     * first call.
     */
    public static HgsFetcher getInstance(App application) {
        if (instance == null) {
            instance = new HgsFetcher(application);
        }
        return instance;
    }

    /**
     * Takes the service and tracker from the application, builds a separate OkHttp client with
     * basic request logging for the ...2 methods, and loads saved accounts, with an empty list
     * when none are stored.
     */
    public HgsFetcher(App application) {
        mHgsService = application.getHgsService();
        mTracker = application.getDefaultTracker();
        this.mApp = application;
        this.mUUID = UUID.randomUUID().toString();
        final HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        client = new OkHttpClient.Builder().addInterceptor(interceptor).build();
        hgsAccounts =  Hawk.get(Constants.HGS_SYSTEM_ACCOUNTS,new ArrayList<Account>());
    }

    public boolean isLoggedIn() {
        return mLoginStatus;
    }

    /**
     * Needs mJSessionId from init(); the same session cookie and a jsessionid in the referer tie
     * the image to the session that login will post to.
     */
    public void getSecurityImage(final SecurityImageCallback callback) {
        // A fresh random id goes with each image request, unlike mUUID, which stays fixed.
        String uuid = UUID.randomUUID().toString();
        Call<ResponseBody> securityImageCall = mHgsService.getSecurityImage(
                "login",
                uuid,
                "gzip, deflate, sdch, br",
                "en-GB,en-US;q=0.8,en;q=0.6",
                "no-cache",
                "keep-alive",
                "JSESSIONID=" + mJSessionId,
                "hgsmusteri.ptt.gov.tr",
                "no-cache",
                "https://hgsmusteri.ptt.gov.tr/bosCSC/hgs.jsf;jsessionid=" + mJSessionId,
                "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_1) "
                        + "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/54.0.2840.98 Safari/537.36"
        );
        securityImageCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // An error status yields a null body, which is reported as a connection error.
                if (response.body() == null) {
                    callback.onFailed("Bağlantı Hatası");
                    return;
                }
                // The file can be null when writing fails, and it is passed to the callback as it
                // is.
                File securityImage = writeResponseBodyToDisk(response.body());
                callback.onSecurityImage(securityImage);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onFailed("Bağlantı Hatası");
                mTracker.send(new HitBuilders.EventBuilder().setCategory("error")
                        .setAction("404")
                        .setLabel("HgsFetcher:getSecurityImage").build());
            }
        });
    }

    // Form-encodes a user supplied value; null is sent as the text "null".
    private static String encodeFormValue(String value) {
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * Posts the credentials and the security code with the view state from init(). Success is
     * judged from the returned HTML, not from the HTTP status. On success, bank rows are processed
     * on a new thread and the callback can fire once per bank.
     */
    public void login(final HgsUser hgsUser, final  String securityCode,final LoginCallback callback) {
        this.mHgsUser = hgsUser;
        // No session page has been read yet, so there is no view state to post.
        if (mViewState == null) {
            callback.onFailed("Bağlantı Hatası");
            return;
        }
        // Only the user values go through encodeFormValue. The view state gets only its colons
        // escaped, so "a:b" is posted as "a%3Ab".
        String payload = "sf=sf&sf%3AinputTextUsername=" +
                encodeFormValue(hgsUser.email) + "&sf%3Apassword=" + encodeFormValue(hgsUser.password) +
                "&sf%3Aj_idt159=" + encodeFormValue(securityCode) +
                "&sf%3AloginButton=&javax.faces.ViewState=" +
                mViewState.replace(":", "%3A");
        // The body's media type is text/plain, and the form content type is sent as a separate
        // header value through the service.
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), payload);
        Call<String> loginCall = mHgsService.login(
                body,
                mJSessionId,
                "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8",
                "gzip, deflate, br",
                "en-GB,en-US;q=0.8,en;q=0.6", "no-cache",
                "keep-alive",
                "application/x-www-form-urlencoded",
                "JSESSIONID=" + mJSessionId,
                "hgsmusteri.ptt.gov.tr",
                "https://hgsmusteri.ptt.gov.tr",
                "no-cache",
                "https://hgsmusteri.ptt.gov.tr/bosCSC/hgs.jsf",
                "1",
                "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_1) " +
                        "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/54.0.2840.98 Safari/537.36"
        );
        loginCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String body = response.body();
                if (body == null) {
                    callback.onFailed("Bağlantı Hatası");
                    return;
                }
                // Dots and colons are stripped so the JSF element ids can be used as CSS selectors
                Elements viewStateInput = Jsoup.parse(body.replace(".", "")).select("input#javaxfacesViewState");
                // The post-login page carries a new view state, and getAccount and getTransitions
                // post this one.
                mViewState = viewStateInput.attr("value");
                // With colons removed, an id like "formMain:datatable1_data" becomes
                // "formMaindatatable1_data", which the check and the selector below expect.
                final String bodyReplaced = body.replace(":", "");
                final Document docBody = Jsoup.parse(bodyReplaced);
                // Only a logged-in page holds the bank table, so its absence is reported as wrong
                // credentials or a wrong code.
                if (!bodyReplaced.contains("formMaindatatable1_data")) {
                    callback.onFailed("Hatalı giriş. Lütfen bilgileri kontrol edin.");
                } else {

                    // getAccount and getTransitions block on execute(), so the row loop runs on
                    // its own thread and not inside the response callback.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Elements banksTable = docBody.select("tbody#formMaindatatable1_data");
                            Elements lines = banksTable.select("tr");
                            // The row index is sent back as part of the component id of that row's
                            // account button.
                            int lineNumber = 0;
                            for (Element line : lines) {
                                // The first span of a bank row is read as the bank name and is
                                // stored on every account of that bank.
                                String bankName = line.select("span").get(0).text();
                                getAccount(callback, lineNumber, bankName);
                                lineNumber++;
                            }
                        }
                    }).start();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callback.onFailed("Bağlantı Hatası");
                mTracker.send(new HitBuilders.EventBuilder().setCategory("error")
                        .setAction("404")
                        .setLabel("HgsFetcher:login").build());
            }
        });
    }

    /**
     * Starts the session handshake; the callback reports the result of the last step.
     */
    public void init(FetchCallback callback) {
        getSessionId(callback);
    }

    /**
     * GETs the portal page without a cookie so the server opens a new session, then reads the view
     * state and the session cookie before chaining to getLoginPage.
     */
    private void getSessionId(final FetchCallback callback) {
        Call<String> getSessionIdCall = mHgsService.getSessionId(
                "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8",
                "gzip, deflate, sdch, br",
                "en-GB,en-US;q=0.8,en;q=0.6",
                "1",
                "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_1) " +
                        "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/54.0.2840.98 Safari/537.36",
                mUUID
        );
        getSessionIdCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.body() == null) {
                    callback.onFailed("Bağlantı Hatası");
                    return;
                }
                // Dots are removed so the hidden input id "javax.faces.ViewState" can be selected
                // as "javaxfacesViewState".
                Elements viewStateInput = Jsoup.parse(response.body().replace(".", "")).select("input#javaxfacesViewState");
                mViewState = viewStateInput.attr("value");
                // The header is assumed present; split is called on it directly.
                mCookie = response.headers().get("Set-Cookie");
                String[] cookieParts = mCookie.split(";");
                if (cookieParts.length > 0) {
                    // For "JSESSIONID=abc123; Path=/bosCSC" the first part is "JSESSIONID=abc123",
                    // which leaves mJSessionId = "abc123".
                    mJSessionId = cookieParts[0].replace("JSESSIONID=", "");
                    getLoginPage(callback);
                } else {
                    callback.onFailed("Bağlantı Hatası");
                    mTracker.send(new HitBuilders.EventBuilder().setCategory("error")
                            .setAction("404")
                            .setLabel("HgsFetcher:cookieParts").build());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callback.onFailed("Bağlantı Hatası");
                mTracker.send(new HitBuilders.EventBuilder().setCategory("error")
                        .setAction("404")
                        .setLabel("HgsFetcher:getSessionIdCall").build());
            }
        });
    }

    /**
     * Does the same handshake as getSessionId but uses the OkHttp client directly and chains to
     * getLoginPage2. OkHttp runs these callbacks on its own threads.
     */
    public void getSessionId2(final FetchCallback callback) {
        Request getSessionIdCall = new Request.Builder()
                .url("https://hgsmusteri.ptt.gov.tr/bosCSC/hgs.jsf")
                .get()
                .addHeader("upgrade-insecure-requests", "1")
                .addHeader("x-devtools-emulate-network-conditions-client-id", mUUID)
                .addHeader("user-agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_1) " +
                        "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/54.0.2840.98 Safari/537.36")
                .addHeader("accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8")
                .addHeader("accept-encoding", "gzip, deflate, sdch, br")
                .addHeader("accept-language", "en-GB,en-US;q=0.8,en;q=0.6")
                .addHeader("cache-control", "no-cache")
                .build();

        client.newCall(getSessionIdCall).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                callback.onFailed("Bağlantı Hatası");
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                // string() reads and closes the body, so the body is read once and reused for
                // parsing and logging.
                final String body = response.body().string();
                Elements viewStateInput = Jsoup.parse(body.replace(".", "")).select("input#javaxfacesViewState");
                Log.d("", body.replace(".", ""));
                mViewState = viewStateInput.attr("value");
                mCookie = response.headers().get("Set-Cookie");
                String[] cookieParts = mCookie.split(";");
                if (cookieParts.length > 0) {
                    mJSessionId = cookieParts[0].replace("JSESSIONID=", "");
                    getLoginPage2(callback);
                } else {
                    callback.onFailed("Bağlantı Hatası");
                    mTracker.send(new HitBuilders.EventBuilder().setCategory("error")
                            .setAction("404")
                            .setLabel("HgsFetcher:cookieParts").build());
                }
            }
        });
    }

    /**
     * Posts an ajax slide event with fixed form values and the current view state, which the
     * server needs before a real login post. Any HTTP response counts as success; only a transport
     * failure reports an error.
     */
    private void getLoginPage(final FetchCallback callback) {

        // This view state goes in as it is, with no escaping of its colons, unlike in login.
        String payload = "sf=sf&sf%3AinputTextUsername=user%40mail.example" +
                "&sf%3Apassword=PASSWORD_PLACEHOLDER&sf%3Alh=0&javax.faces.ViewState=" + mViewState
                + "&javax.faces.partial.ajax=true&javax.faces.source=sf:j_idt155&javax." +
                "faces.partial.execute=sf:j_idt155&javax.faces.partial.render=sf:pnldrsm" +
                "&javax.faces.behavior.event=slideEnd&javax.faces.partial.event=slideEnd" +
                "&sf:j_idt155_ajaxSlideValue=100";

        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), payload);
        Call<String> getLoginPageCall = mHgsService.getLoginPage(
                "application/xml, text/xml, */*; q=0.01",
                "gzip, deflate, br",
                "en-GB,en-US;q=0.8,en;q=0.6",
                "no-cache",
                "keep-alive",
                "application/x-www-form-urlencoded",
                "JSESSIONID=" + mJSessionId,
                "partial/ajax",
                "hgsmusteri.ptt.gov.tr",
                "https://hgsmusteri.ptt.gov.tr",
                "no-cache",
                "https://hgsmusteri.ptt.gov.tr/bosCSC/hgs.jsf",
                "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_1) " +
                        "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/54.0.2840.98 Safari/537.36",
                "XMLHttpRequest",
                mUUID,
                mJSessionId,
                body
        );
        getLoginPageCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Neither the status nor the body is checked here.
                callback.onSuccess();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callback.onFailed("Bağlantı Hatası");
                mTracker.send(new HitBuilders.EventBuilder().setCategory("error")
                        .setAction("404")
                        .setLabel("HgsFetcher:getLoginPage").build());
            }
        });

    }

    /**
     * Sends the same ajax post as getLoginPage through OkHttp, with the jsessionid in the URL and
     * a form-encoded media type. The body is read only for logging, and success is reported for
     * any response.
     */
    public void getLoginPage2(final FetchCallback callback){

        String payload = "sf=sf&sf%3AinputTextUsername=user%40mail.example" +
                "&sf%3Apassword=PASSWORD_PLACEHOLDER&sf%3Alh=0&javax.faces.ViewState=" + mViewState
                + "&javax.faces.partial.ajax=true&javax.faces.source=sf:j_idt155&javax." +
                "faces.partial.execute=sf:j_idt155&javax.faces.partial.render=sf:pnldrsm" +
                "&javax.faces.behavior.event=slideEnd&javax.faces.partial.event=slideEnd" +
                "&sf:j_idt155_ajaxSlideValue=100";

        RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), payload);

        Request getLoginPageCall = new Request.Builder()
                .url("https://hgsmusteri.ptt.gov.tr/bosCSC/hgs.jsf;jsessionid=" + mJSessionId)
                .post(body)
                .addHeader("origin", "https://hgsmusteri.ptt.gov.tr")
                .addHeader("faces-request", "partial/ajax")
                .addHeader("user-agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_1) " +
                        "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/54.0.2840.98 Safari/537.36")
                .addHeader("accept", "application/xml, text/xml, */*; q=0.01")
                .addHeader("x-devtools-emulate-network-conditions-client-id", mUUID)
                .addHeader("x-requested-with", "XMLHttpRequest")
                .addHeader("referer", "https://hgsmusteri.ptt.gov.tr/bosCSC/hgs.jsf")
                .addHeader("accept-encoding", "gzip, deflate, br")
                .addHeader("accept-language", "en-GB,en-US;q=0.8,en;q=0.6")
                .addHeader("cookie", "JSESSIONID=" + mJSessionId)
                .addHeader("cache-control", "no-cache")
                .build();

        client.newCall(getLoginPageCall).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                callback.onFailed("Bağlantı Hatası");
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                String body = response.body().string();
                Log.d("", body);
                callback.onSuccess();
            }
        });


    }

    // Saves the image to temp.png in the external files dir; returns null when writing fails.
    private File writeResponseBodyToDisk(ResponseBody body) {
        File securityImageFile;
        try {
            // Each call writes the same temp.png, so a new security image overwrites the last one.
            securityImageFile = new File(mApp.getExternalFilesDir(null) + File.separator + "temp.png");


            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                // Copies in 4 KB chunks until read() returns -1 at end of stream.
                byte[] fileReader = new byte[4096];

                // contentLength() is -1 when the server sends no length, so the log then shows "n
                // of -1".
                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(securityImageFile);

                while (true) {
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);

                    fileSizeDownloaded += read;

                    Log.d("ContentValues", "file download: " + fileSizeDownloaded + " of " + fileSize);
                }

                // Flushes before returning the file, and the finally block then closes both
                // streams.
                outputStream.flush();

                return securityImageFile;
            } catch (IOException e) {
                e.printStackTrace();
                securityImageFile = null;
            } finally {
                // Closing can throw an IOException. The outer catch turns that into a null result
                // even when the copy had finished.
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            securityImageFile = null;
        }
        return securityImageFile;
    }

    /**
     * Posts a search form with a fixed tag serial number and the current view state. It only logs
     * the value of the matched table body and reports to no caller.
     */
    public void searchLabel() {
        String payload = "formMain=formMain&formMain%3AplateNo=&formMain%3AtagSerialNo=96495819" +
                "&formMain%3AstartDate_input=&formMain%3AendDate_input=&javax.faces.ViewState=" + mViewState
                + "&javax.faces.partial.ajax=true&javax.faces.source=formMain:araButton&javax.faces.partia" +
                "l.execute=@all&javax.faces.partial.render=formMain:bosAccountListFilteredDataTable formMain&fo" +
                "rmMain:araButton=formMain:araButton";
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), payload);
        mHgsService.searchPlate(
                "application/xml, text/xml, */*; q=0.01",
                "gzip, deflate, br",
                "en-GB,en-US;q=0.8,en;q=0.6",
                "no-cache",
                "keep-alive",
                "application/x-www-form-urlencoded",
                "JSESSIONID=" + mJSessionId,
                "partial/ajax",
                "hgsmusteri.ptt.gov.tr",
                "https://hgsmusteri.ptt.gov.tr",
                "no-cache",
                "https://hgsmusteri.ptt.gov.tr/bosCSC/hgs.jsf",
                "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_1) " +
                        "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/54.0.2840.98 Safari/537.36",
                "XMLHttpRequest",
                body).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.body() == null) {
                    return;
                }
                String htmlSource = response.body().replace(":", "");
                Document doc = Jsoup.parse(htmlSource);
                Elements accountsTable = doc.select("tbody#formMainbosAccountListFilteredDataTable_data");
                String val = accountsTable.val();
                Log.d("", "aaaaaaaaa  " + val);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    /**
     * Runs synchronously on the caller's thread, so it must not run on the main thread; login
     * calls it from its worker thread. It opens one bank row, loads that bank's accounts with
     * their transitions, saves the list and reports success.
     */
    public void getAccount(final LoginCallback callback, final int lineNumber, final String bankName) {
        Log.d("", "getAccount  " + lineNumber);
        // For lineNumber 2 the source and the button field both read
        // "formMain:datatable1:2:buttonAccount", which makes the server act as if the third bank's
        // button were pressed.
        String payload = "formMain=formMain&formMain%3AstartDate_input=&formMain%3AendDate_input=" +
                "&javax.faces.ViewState=" + mViewState +
                "&javax.faces.partial.ajax=true&javax.faces.source=formMain:datatable1:" + lineNumber +
                ":buttonAccount&javax.faces.partial.execute=@all&javax.faces.partial.render=formMain:" +
                "bosAccountListFilteredDataTable formMain&formMain:datatable1:" + lineNumber +
                ":buttonAccount=formMain:datatable1:" + lineNumber + ":buttonAccount";
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), payload);
        try {
            // An error status has no body; valueOf makes that "null", which holds no form and is
            // reported below.
            String response = String.valueOf(mHgsService.getAccounts(
                    "application/xml, text/xml, */*; q=0.01",
                    "gzip, deflate, br",
                    "en-GB,en-US;q=0.8,en;q=0.6",
                    "no-cache",
                    "keep-alive",
                    "application/x-www-form-urlencoded",
                    "JSESSIONID=" + mJSessionId,
                    "partial/ajax",
                    "hgsmusteri.ptt.gov.tr",
                    "https://hgsmusteri.ptt.gov.tr",
                    "no-cache",
                    "https://hgsmusteri.ptt.gov.tr/bosCSC/hgs.jsf",
                    "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_1) " +
                            "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/54.0.2840.98 Safari/537.36",
                    "XMLHttpRequest",
                    body).execute().body());

            // Colons are removed first, so the start marker and later selectors use ids without
            // colons, such as "formMainbosAccountListFilteredDataTable_data".
            String responseReplaced = response.replace(":", "");
            String startText = "<form id=\"formMain\" name=\"formMain\" method=\"post\" action=\"/bosCSC/main.jsf\" enctype=\"application/x-www-form-urlencoded\">";
            String endText = "</form>]]></update>";
            // The form is cut from the ajax update between the opening form tag and the end of its
            // CDATA update; when no form is found, mainForm is null.
            String mainForm = ResponseParser.getCDATA(responseReplaced, startText, endText);
            if(mainForm == null){
                callback.onFailed("Bağlantı Hatası");
                mTracker.send(new HitBuilders.EventBuilder().setCategory("error")
                        .setAction("404")
                        .setLabel("HgsFetcher:getAccount:responseNull").build());
                return;
            }
            Document doc = Jsoup.parse(mainForm);
            Elements accountsTable = doc.select("tbody#formMainbosAccountListFilteredDataTable_data");
            Elements lines = accountsTable.select("tr");
            // The account row index becomes part of the component id that getTransitions posts.
            int accountLineNumber = 0;
            for (Element line : lines) {
                // Spans 0, 1 and 2 of each row are read as plate, tag label and balance, in that
                // order.
                String licensePlate = line.select("span").get(0).text();
                String hgsLabel = line.select("span").get(1).text();
                String price = line.select("span").get(2).text();
                Account account = new Account(licensePlate,hgsLabel,bankName,price);
                // Each account's transitions are fetched synchronously before the next row is
                // read, so the rows are processed one at a time in table order.
                getTransitions(callback, accountLineNumber,account);
                accountLineNumber++;
            }
            // Saves the whole list after each bank, including accounts kept from earlier runs.
            Hawk.put(Constants.HGS_SYSTEM_ACCOUNTS,hgsAccounts);
            mLoginStatus = true;
            // Runs once per bank row, so a user with several banks gets several onSuccess calls.
            callback.onSuccess();
        } catch (IOException e) {
            callback.onFailed("Bağlantı Hatası");
            mTracker.send(new HitBuilders.EventBuilder().setCategory("error")
                    .setAction("404")
                    .setLabel("HgsFetcher:getAccount").build());
            e.printStackTrace();
        }

    }

    /**
     * Synchronous like getAccount. It opens one account's transaction dialog, parses the rows into
     * Transition objects and merges the account into hgsAccounts. Nothing is added when the dialog
     * can't be read.
     */
    public void getTransitions(final LoginCallback callback, final int lineNumber, final Account account) {
        Log.d("", "getTransitions  " + lineNumber);
        // For lineNumber 0 the source is "formMain:bosAccountListFilteredDataTable:0:j_idt59", the
        // button of the first account row.
        String payload = "formMain=formMain&formMain%3AplateNo=&formMain%3AtagSerialNo=&form" +
                "Main%3AstartDate_input=&formMain%3AendDate_input=&javax.faces.ViewState=" + mViewState +
                "&javax.faces.partial.ajax=true&javax.faces.source=formMain:bosAccountListFilteredDataTable:" +
                lineNumber +
                ":j_idt59&javax.faces.partial.execute=@all&javax.faces.partial.render=formMain:bosTxTabl" +
                "e formMain:txDialog&formMain:bosAccountListFilteredDataTable:" + lineNumber +
                ":j_idt59=formMain:bosAccountListFilteredDataTable:" + lineNumber + ":j_idt59";
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), payload);
        try {
            // As in getAccount, a missing body becomes "null" and is reported below.
            String response = String.valueOf(mHgsService.getTransitions(
                    "application/xml, text/xml, */*; q=0.01",
                    "gzip, deflate, br",
                    "en-GB,en-US;q=0.8,en;q=0.6",
                    "no-cache",
                    "keep-alive",
                    "application/x-www-form-urlencoded",
                    "JSESSIONID=" + mJSessionId,
                    "partial/ajax",
                    "hgsmusteri.ptt.gov.tr",
                    "https://hgsmusteri.ptt.gov.tr",
                    "no-cache",
                    "https://hgsmusteri.ptt.gov.tr/bosCSC/hgs.jsf",
                    "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_1) " +
                            "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/54.0.2840.98 Safari/537.36",
                    "XMLHttpRequest",
                    body).execute().body());
            // The transactions table sits in the update that starts with the dialog's script tag
            // and ends where the next update begins. The start marker has its colons removed,
            // matching the stripped response.
            String startText = "<script id=\"formMaintxDialog_s\" type=\"text/javascript\">";
            String endText = "]]></update><update";
            String mainForm = ResponseParser.getCDATA(response.replace(":", ""), startText, endText);
            if (mainForm == null) {
                callback.onFailed("Bağlantı Hatası");
                mTracker.send(new HitBuilders.EventBuilder().setCategory("error")
                        .setAction("404")
                        .setLabel("HgsFetcher:getTransition:responseNull").build());
                return;
            }
            Document doc = Jsoup.parse(mainForm);
            Elements transitionsTable = doc.select("tbody#formMainbosTxTable_data");
            Elements lines = transitionsTable.select("tr");
            List<Transition> transitions = new ArrayList<>();
            for (Element line : lines) {
                // A row is read only when it has at least seven spans, for road, entry station and
                // time, exit station and time, amount and detail. Shorter rows are skipped.
                if (line.select("span").size() > 6) {
                    String road = line.select("span").get(0).text();
                    String enterStation = line.select("span").get(1).text();
                    String enterDate = line.select("span").get(2).text();
                    String exitStation = line.select("span").get(3).text();
                    String exitDate = line.select("span").get(4).text();
                    String amount = line.select("span").get(5).text();
                    String detail = line.select("span").get(6).text();
                    Transition transition = new Transition(road,
                            enterStation,
                            enterDate,
                            exitStation,
                            exitDate,
                            amount,
                            detail);
                    transitions.add(transition);
                }
            }
            // Replaces any transitions the account object held with the freshly parsed list, which
            // may be empty.
            account.transitions = transitions;
            // Updates the matching stored account or appends this one. getAccount persists the
            // list afterwards.
            ListUtils.updateOrAddAccount(hgsAccounts,account);
        } catch (IOException e) {
            callback.onFailed("Bağlantı Hatası");
            mTracker.send(new HitBuilders.EventBuilder().setCategory("error")
                    .setAction("404")
                    .setLabel("HgsFetcher:getTransition").build());
            e.printStackTrace();
        }
    }

    /**
     * Receives either the saved image file, which may be null, or a connection-error message.
     */
    public interface SecurityImageCallback {
        void onFailed(String message);

        void onSecurityImage(File securityImageFile);
    }

    /**
     * Used by the init() handshake; onSuccess means the session and view state are ready for the
     * image and login calls.
     */
    public interface FetchCallback {
        void onFailed(String message);

        void onSuccess();
    }

    /**
     * Used by login and its account fetches; onFailed can fire for each failing account or
     * transaction request, and onSuccess once per bank.
     */
    public interface LoginCallback {
        void onFailed(String message);

        void onSuccess();
    }

}
