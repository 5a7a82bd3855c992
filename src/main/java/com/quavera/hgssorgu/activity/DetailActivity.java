/*
 * Shows the transitions stored in Hawk under DETAIL_ACTIVITY_TRANSITIONS, rendered by
 * TransitionAdapter in a vertical RecyclerView. Like AddPlateActivity, it wires the toolbar's back
 * arrow and sends an analytics page event. It then uses two purchase flags to choose between
 * hiding the banner ad and loading it.
 */
package com.quavera.hgssorgu.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quavera.hgssorgu.Constants;
import com.quavera.hgssorgu.R;
import com.quavera.hgssorgu.adapter.TransitionAdapter;
import com.quavera.hgssorgu.model.Transition;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.HitBuilders;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;

public class DetailActivity extends BaseActivity {
    private TransitionAdapter transitionAdapter;

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.adViewDetail)
    AdView mAdView;

    private ArrayList<Transition> mTransitions;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mToolbar.setTitleTextColor(Color.WHITE);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Read once at creation. If no entry is stored, the list is empty and the RecyclerView
        // shows no rows.
        mTransitions = Hawk.get(Constants.DETAIL_ACTIVITY_TRANSITIONS, new ArrayList<Transition>());

        // specify an adapter
        transitionAdapter = new TransitionAdapter(mTransitions);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        mRecyclerView.setAdapter(transitionAdapter);

        // Analytics
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("page")
                .setAction("detail")
                .build());

        Boolean noads = Hawk.get(Constants.PURCHASE_NOADS, false);
        Boolean multiplePlateNoAds = Hawk.get(Constants.PURCHASE_MULTIPLEPLATE_NOADS, false);

        // Either purchase flag hides the banner. Only when both are false is the Mobile Ads SDK
        // initialised and an ad requested. The single | evaluates both unboxed Booleans, and for
        // boolean values it gives the same result as ||.
        if (noads | multiplePlateNoAds) {
            mAdView.setVisibility(View.GONE);
        } else {
            MobileAds.initialize(getApplicationContext(),
                    "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");

            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
    }
}
