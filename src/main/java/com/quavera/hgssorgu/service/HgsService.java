/*
 * Declares Retrofit calls that walk a JSF web portal the way a browser would: a GET of the entry
 * page, a captcha image fetch, two posts to the entry page bound to a session id in the path, and
 * three posts to the main page. Every header is a per-call parameter. Callers must therefore carry
 * cookies and the session id from one response into the next request themselves. The entry-page
 * posts take the session id as a path value, while the main-page posts rely on the Cookie header
 * alone.
 */
package com.quavera.hgssorgu.service;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface HgsService {

    /**
     * Takes no cookie or session value, so it is the call that can open a session; the reply is
     * the page text, and the caller has to pull the session id out of it. Retrofit leaves out any
     * header whose argument is null, so callers may pass null for headers they do not want sent.
     */
    @GET("bosCSC/hgs.jsf")
    Call<String> getSessionId(@Header("Accept") String accept,
                              @Header("Accept-Encoding") String acceptEncoding,
                              @Header("Accept-Language") String acceptLanguage,
                              @Header("Upgrade-Insecure-Requests") String upgradeInsecureRequests,
                              @Header("User-Agent") String userAgent,
                              @Header("X-DevTools-Emulate-Network-Conditions-Client-Id") String emulateNetworkConditionsClientId);

    /**
     * Returns the raw body rather than text because the reply is image data. A null query value is
     * dropped from the URL. If the caller sets Accept-Encoding, OkHttp no longer unzips the reply
     * itself, so a compressed image then arrives still compressed.
     */
    @GET("bosCSC/drsm")
    Call<ResponseBody> getSecurityImage(@Query("captchaKey") String captchaKey,
                                        @Query("primefaces_image") String primefacesImage,
                                        @Header("Accept-Encoding") String acceptEncoding,
                                        @Header("Accept-Language") String acceptLanguage,
                                        @Header("Cache-Control") String cacheControl,
                                        @Header("Connection") String connection,
                                        @Header("Cookie") String cookie,
                                        @Header("Host") String host,
                                        @Header("Pragma") String pragma,
                                        @Header("Referer") String referer,
                                        @Header("User-Agent") String userAgent);

    /**
     * The session id goes into the path after a semicolon, so the request targets
     * hgs.jsf;jsessionid=<id>, and Retrofit URL-encodes the id. Faces-Request and X-Requested-With
     * are the headers a JSF page sends with an Ajax post, so the server can answer with a partial
     * update instead of a whole page, and the caller picks pieces out of that text.
     */
    @POST("bosCSC/hgs.jsf;jsessionid={sessionId}")
    Call<String> getLoginPage(@Header("Accept") String accept,
                              @Header("Accept-Encoding") String acceptEncoding,
                              @Header("Accept-Language") String acceptLanguage,
                              @Header("Cache-Control") String cacheControl,
                              @Header("Connection") String connection,
                              @Header("Content-Type") String contentType,
                              @Header("Cookie") String cookie,
                              @Header("Faces-Request") String facesRequest,
                              @Header("Host") String host,
                              @Header("Origin") String origin,
                              @Header("Pragma") String pragma,
                              @Header("Referer") String referer,
                              @Header("User-Agent") String userAgent,
                              @Header("X-Requested-With") String xRequestedWith,
                              @Header("X-DevTools-Emulate-Network-Conditions-Client-Id") String emulateNetworkConditionsClientId,
                              @Path("sessionId") String sessionId,
                              @Body RequestBody body);

    /**
     * Same address as getLoginPage, but it sends neither Faces-Request nor X-Requested-With, and
     * it adds Upgrade-Insecure-Requests, so it goes out like an ordinary form submit that expects
     * a full page back. All form fields come from the body the caller builds.
     */
    @POST("bosCSC/hgs.jsf;jsessionid={sessionId}")
    Call<String> login(@Body RequestBody body,
                       @Path("sessionId") String sessionId,
                       @Header("Accept") String accept,
                       @Header("Accept-Encoding") String acceptEncoding,
                       @Header("Accept-Language") String acceptLanguage,
                       @Header("Cache-Control") String cacheControl,
                       @Header("Connection") String connection,
                       @Header("Content-Type") String contentType,
                       @Header("Cookie") String cookie,
                       @Header("Host") String host,
                       @Header("Origin") String origin,
                       @Header("Pragma") String pragma,
                       @Header("Referer") String referer,
                       @Header("Upgrade-Insecure-Requests") String upgradeInsecureRequests,
                       @Header("User-Agent") String userAgent);

    /**
     * There is no session id in the path here, so the Cookie header is the only thing that ties
     * the request to a session. getTransitions, getAccounts and searchPlate share the same address
     * and headers; which data the server returns is decided only by the body the caller builds.
     */
    @POST("bosCSC/main.jsf")
    Call<String> getTransitions(@Header("Accept") String accept,
                                                @Header("Accept-Encoding") String acceptEncoding,
                                                @Header("Accept-Language") String acceptLanguage,
                                                @Header("Cache-Control") String cacheControl,
                                                @Header("Connection") String connection,
                                                @Header("Content-Type") String contentType,
                                                @Header("Cookie") String cookie,
                                                @Header("Faces-Request") String facesRequest,
                                                @Header("Host") String host,
                                                @Header("Origin") String origin,
                                                @Header("Pragma") String pragma,
                                                @Header("Referer") String referer,
                                                @Header("User-Agent") String userAgent,
                                                @Header("X-Requested-With") String xRequestedWith,
                                                @Body RequestBody body);

    /**
     * Differs from getTransitions only in name; the body sent decides that account data comes
     * back.
     */
    @POST("bosCSC/main.jsf")
    Call<String> getAccounts(@Header("Accept") String accept,
                             @Header("Accept-Encoding") String acceptEncoding,
                             @Header("Accept-Language") String acceptLanguage,
                             @Header("Cache-Control") String cacheControl,
                             @Header("Connection") String connection,
                             @Header("Content-Type") String contentType,
                             @Header("Cookie") String cookie,
                             @Header("Faces-Request") String facesRequest,
                             @Header("Host") String host,
                             @Header("Origin") String origin,
                             @Header("Pragma") String pragma,
                             @Header("Referer") String referer,
                             @Header("User-Agent")String userAgent,
                             @Header("X-Requested-With") String xRequestedWith,
                             @Body RequestBody body);

    /**
     * Same shape again; the plate to search for has to be encoded in the body, because no separate
     * parameter carries it.
     */
    @POST("bosCSC/main.jsf")
    Call<String> searchPlate(@Header("Accept") String accept,
                             @Header("Accept-Encoding") String acceptEncoding,
                             @Header("Accept-Language") String acceptLanguage,
                             @Header("Cache-Control") String cacheControl,
                             @Header("Connection") String connection,
                             @Header("Content-Type") String contentType,
                             @Header("Cookie") String cookie,
                             @Header("Faces-Request") String facesRequest,
                             @Header("Host") String host,
                             @Header("Origin") String origin,
                             @Header("Pragma") String pragma,
                             @Header("Referer") String referer,
                             @Header("User-Agent")String userAgent,
                             @Header("X-Requested-With") String xRequestedWith,
                             @Body RequestBody body);


}
