/*
 * Wires the main screen to two fetchers whose results meet in Hawk storage. onCreate binds the
 * views, starts the car fetch with this activity as PttFetcher's callback, then chains the HGS
 * session start into the security-image request. login sends the typed credentials and code;
 * HgsFetcher saves the accounts under HGS_SYSTEM_ACCOUNTS, and this class reads them back from
 * there. A tapped account passes its transitions to DetailActivity through
 * DETAIL_ACTIVITY_TRANSITIONS, and onResume refetches cars when the PLATE_REMOVE_AND_ADD flag is
 * set.
 */
package com.quavera.hgssorgu.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.quavera.hgssorgu.App;
import com.quavera.hgssorgu.Constants;
import com.quavera.hgssorgu.R;
import com.quavera.hgssorgu.model.Account;
import com.quavera.hgssorgu.model.Car;
import com.quavera.hgssorgu.model.HgsUser;
import com.quavera.hgssorgu.service.HgsFetcher;
import com.quavera.hgssorgu.service.PttFetcher;
import com.google.android.gms.analytics.HitBuilders;
import com.orhanobut.hawk.Hawk;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: lists the cars of the stored plates and, after an HGS login, the accounts. The
 * fetchers call back off the main thread, so every view change is run on the UI thread.
 */
public class MainActivity extends BaseActivity implements PttFetcher.Callback {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.cars)
    ListView mCars;

    @BindView(R.id.email)
    EditText mEmail;

    @BindView(R.id.password)
    EditText mPassword;

    @BindView(R.id.security_image)
    ImageView mSecurityImage;

    @BindView(R.id.security_code)
    EditText mSecurityCode;

    @BindView(R.id.accounts)
    ListView mAccounts;

    private PttFetcher mPttFetcher;

    private HgsFetcher mHgsFetcher;

    /**
     * Holds the accounts behind the rows of mAccounts in the same order, so a row position in
     * openAccount picks the matching Account; each login success replaces it.
     */
    private List<Account> mAccountList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Binding must come before any use of the @BindView fields, including mToolbar just below;
        // without it they stay null.
        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);
        mToolbar.setTitleTextColor(Color.WHITE);

        // Analytics
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("page")
                .setAction("main")
                .build());

        // Passing this makes OnSuccess and OnError below receive the fetch results.
        mPttFetcher = PttFetcher.getInstance((App) getApplication(), this);
        mPttFetcher.fetch();

        mHgsFetcher = HgsFetcher.getInstance((App) getApplication());
        // The image is requested only inside init's onSuccess because it needs a started session;
        // the code typed from that image is what login later sends.
        mHgsFetcher.init(new HgsFetcher.FetchCallback() {
            @Override
            public void onFailed(String message) {
                showMessage(message);
            }

            @Override
            public void onSuccess() {
                mHgsFetcher.getSecurityImage(new HgsFetcher.SecurityImageCallback() {
                    @Override
                    public void onFailed(String message) {
                        showMessage(message);
                    }

                    @Override
                    public void onSecurityImage(final File securityImageFile) {
                        // null when the image could not be written.
                        if (securityImageFile == null) {
                            return;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mSecurityImage.setImageBitmap(
                                        BitmapFactory.decodeFile(securityImageFile.getPath()));
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // AddPlateActivity raises the flag when it stores a new plate.
        if (Hawk.get(Constants.PLATE_REMOVE_AND_ADD, false)) {
            Hawk.put(Constants.PLATE_REMOVE_AND_ADD, false);
            mPttFetcher.fetch();
        }
    }

    @OnClick(R.id.add_plate)
    public void addPlate() {
        startActivity(new Intent(this, AddPlateActivity.class));
    }

    @OnClick(R.id.login)
    public void login() {
        // Empty fields are sent as empty strings; nothing is checked here.
        HgsUser hgsUser = new HgsUser(mEmail.getText().toString(), mPassword.getText().toString());
        mHgsFetcher.login(hgsUser, mSecurityCode.getText().toString(), new HgsFetcher.LoginCallback() {
            @Override
            public void onFailed(String message) {
                showMessage(message);
            }

            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The accounts come from Hawk, not from the callback, so HgsFetcher must
                        // save them before calling onSuccess. Its test shows one onSuccess per
                        // bank, so each call rebuilds the list from whatever is stored at that
                        // moment.
                        mAccountList = Hawk.get(Constants.HGS_SYSTEM_ACCOUNTS, new ArrayList<Account>());
                        List<String> lines = new ArrayList<>();
                        for (Account account : mAccountList) {
                            // Each row is plate, two spaces, label, a line break, then bank, two
                            // spaces, price. The third test account gives "06DEF456
                            // 11112222\nGaranti  0,00".
                            lines.add(account.licensePlate + "  " + account.label + "\n"
                                    + account.bankName + "  " + account.price);
                        }
                        mAccounts.setAdapter(new ArrayAdapter<>(MainActivity.this,
                                android.R.layout.simple_list_item_1, lines));
                    }
                });
            }
        });
    }

    @OnItemClick(R.id.accounts)
    public void openAccount(int position) {
        // The transitions travel through Hawk rather than the Intent; DetailActivity reads this
        // key when it is created.
        Hawk.put(Constants.DETAIL_ACTIVITY_TRANSITIONS, mAccountList.get(position).transitions);
        startActivity(new Intent(this, DetailActivity.class));
    }

    @Override
    public void OnSuccess(final List<Car> carInfos) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<String> lines = new ArrayList<>();
                for (Car car : carInfos) {
                    // For "34ABC123" this gives "34ABC123  AKTIF  42,50". A Car built from the
                    // plate alone has null status and amount, and concatenation prints them as
                    // "null".
                    lines.add(car.plate + "  " + car.productStatus + "  " + car.saleAmount);
                }
                mCars.setAdapter(new ArrayAdapter<>(MainActivity.this,
                        android.R.layout.simple_list_item_1, lines));
            }
        });
    }

    @Override
    public void OnError(String title) {
        showMessage(title);
    }

    private void showMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // mCars only anchors the Snackbar; any view in the layout would do.
                Snackbar.make(mCars, message, Snackbar.LENGTH_LONG).show();
            }
        });
    }
}
