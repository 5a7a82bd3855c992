/*
 * Builds the two Retrofit clients that the activities use, and seeds Hawk storage on first run.
 * Both Retrofit instances share one OkHttp client, whose interceptor logs full request and
 * response bodies. Hawk is initialised before the seeding step, because that step reads and writes
 * Hawk right away. Activities get the services and the analytics tracker through the getters, by
 * casting getApplication() to App.
 */
package com.quavera.hgssorgu;

import android.app.Application;

import com.quavera.hgssorgu.factory.StringConverterFactory;
import com.quavera.hgssorgu.model.User;
import com.quavera.hgssorgu.service.HgsService;
import com.quavera.hgssorgu.service.PttService;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class App extends Application {

    private Tracker mTracker;

    private HgsService mHgsService;

    private PttService mPttService;

    @Override
    public void onCreate() {
        super.onCreate();

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(interceptor).build();

        // The base URLs come from the settings ptt.url and hgs.url, so that a run can point the app
        // at servers on this machine.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("ptt.url", "https://hgs.epttavm.com/"))
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        // The HGS client puts StringConverterFactory ahead of Gson. Retrofit tries converter
        // factories in the order they are added, so any type that factory handles never reaches
        // Gson.
        Retrofit retrofitHGS = new Retrofit.Builder()
                .baseUrl(System.getProperty("hgs.url", "https://hgsmusteri.ptt.gov.tr/"))
                .addConverterFactory(new StringConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        // Guarded so that Hawk is not initialised a second time if it is already built in this
        // process.
        if (!Hawk.isBuilt()) {
            Hawk.init(getApplicationContext()).build();
        }

        mPttService = retrofit.create(PttService.class);
        mHgsService = retrofitHGS.create(HgsService.class);

        // Seed the default user list once
        int currentUserGroup = Hawk.get(Constants.ADDED_USER_GROUP, 0);
        // ADDED_USER_GROUP works as a seeding counter. When it is 0 or absent, the default user
        // list is written and the counter becomes 1. On later starts the stored 1 skips this
        // block. Any USERS list stored while the counter was still 0 is overwritten here.
        if (currentUserGroup == 0) {
            List<User> users = new ArrayList<>();
            users.add(new User("user@mail.example", "PASSWORD_PLACEHOLDER"));
            currentUserGroup++;
            Hawk.put(Constants.USERS, users);
            Hawk.put(Constants.ADDED_USER_GROUP, currentUserGroup);
        }
    }

    public PttService getPttService() {
        return mPttService;
    }

    public HgsService getHgsService() {
        return mHgsService;
    }

    /**
     * Synchronized lazy creation, so concurrent callers share one Tracker. The first call creates
     * it and turns on advertising-id collection; later calls return the cached instance.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker("UA-XXXXXXXX-X");
            mTracker.enableAdvertisingIdCollection(true);
        }

        return mTracker;
    }
}
