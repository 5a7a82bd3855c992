/*
 * Screen where the user types a plate number and appends it to the plate list stored in Hawk under
 * PLATES. On create it points the toolbar's back arrow at onBackPressed. It also sends an
 * analytics page event through the tracker that BaseActivity set up. The add button either saves
 * the plate and closes the screen, or shows a snackbar if the plate is already stored.
 */
package com.quavera.hgssorgu.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quavera.hgssorgu.Constants;
import com.quavera.hgssorgu.R;
import com.google.android.gms.analytics.HitBuilders;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.List;

public class AddPlateActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.plate)
    EditText plate;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_plate);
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

        // Analytics
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("page")
                .setAction("add_plate")
                .build());
    }

    /**
     * Empty input does nothing. Matching is exact on the raw text, so "34 ABC 12" and "34abc12"
     * count as different plates. For a new plate it sets PLATE_REMOVE_AND_ADD to true, appends the
     * text, writes the whole list back to Hawk, then finishes.
     */
    @OnClick(R.id.add)
    public void add() {
        if (plate.getText().toString().length() != 0) {
            // The empty ArrayList default means the first add starts a new list when no PLATES
            // entry exists yet.
            List<String> plates = Hawk.get(Constants.PLATES, new ArrayList<String>());
            if (plates.contains(plate.getText().toString())) {
                Snackbar.make(plate, "Plaka daha önce eklenmiş!", Snackbar.LENGTH_SHORT)
                        .setAction("Action", null).show();

            }
            else {
                Hawk.put(Constants.PLATE_REMOVE_AND_ADD, true);
                plates.add(plate.getText().toString());
                Hawk.put(Constants.PLATES, plates);
                finish();
            }
        }
    }
}
