/*
 * Drives MainActivity end to end against the servers that StandIns starts once for the class. Each
 * test stores one plate before building the activity, so the first car fetch in onCreate sees it.
 * The waits step the main looper until a list reaches the expected size, because fetch results are
 * posted back through runOnUiThread. tearDown clears Hawk and the fetcher singletons, so every
 * test starts from the same state.
 */
package com.quavera.hgssorgu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.quavera.hgssorgu.Constants;
import com.quavera.hgssorgu.R;
import com.quavera.hgssorgu.StandIns;
import com.orhanobut.hawk.Hawk;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * Starts the app as the launcher does, with the stand-in servers running: `mvn -q test
 * -Dtest=MainActivityTest` is how the app runs here.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Kept so tests can recreate, pause and resume the same activity through its lifecycle.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity activity;

    private ListView cars;

    @BeforeClass
    public static void startStandIns() throws Exception {
        StandIns.start();
    }

    @Before
    public void start() throws Exception {
        // Must come before buildActivity, because setup runs onCreate, which starts the fetch.
        Hawk.put(Constants.PLATES, new ArrayList<>(Arrays.asList("34ABC123")));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        cars = activity.findViewById(R.id.cars);
    }

    @After
    public void tearDown() throws Exception {
        StandIns.reset();
    }

    /**
     * Also waits for the adapter to exist, because the list has none until the first OnSuccess.
     */
    private Callable<Boolean> carsListed(final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cars.getAdapter() != null && cars.getAdapter().getCount() == count;
            }
        };
    }

    @Test
    public void startListsTheCarsOfTheStoredPlates() throws Exception {
        StandIns.await(carsListed(1));
        assertEquals("34ABC123  AKTIF  42,50", cars.getAdapter().getItem(0));
    }

    @Test
    public void recreatedScreenListsTheCars() throws Exception {
        StandIns.await(carsListed(1));
        // Recreating builds a new activity instance, so the cars view must be looked up again; the
        // old reference would never change.
        controller.recreate();
        cars = controller.get().findViewById(R.id.cars);

        StandIns.await(carsListed(1));
    }

    @Test
    public void addedPlateIsListedOnReturn() throws Exception {
        StandIns.await(carsListed(1));
        activity.findViewById(R.id.add_plate).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Pausing first lets the later resume run onResume, where the flag is checked.
        controller.pause();

        AddPlateActivity addPlate = Robolectric.buildActivity(AddPlateActivity.class, intent).setup().get();
        ((EditText) addPlate.findViewById(R.id.plate)).setText("06DEF456");
        addPlate.findViewById(R.id.add).performClick();
        assertTrue(addPlate.isFinishing());
        // onResume finds the flag raised by AddPlateActivity, clears it and fetches both plates,
        // so the list grows to two rows.
        controller.resume();

        StandIns.await(carsListed(2));
        assertEquals("06DEF456  PASIF  0,00", cars.getAdapter().getItem(1));
        // The flag ends as false, not absent, because onResume writes false back.
        assertEquals(false, Hawk.get(Constants.PLATE_REMOVE_AND_ADD));
    }

    @Test
    public void loginListsAccountsAndOpensTransitions() throws Exception {
        final ImageView image = activity.findViewById(R.id.security_image);
        // A drawable appears only after both init and the image step succeed, so lastCode then
        // matches this session's image.
        StandIns.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return image.getDrawable() != null;
            }
        });
        ((EditText) activity.findViewById(R.id.email)).setText(StandIns.HGS_EMAIL);
        ((EditText) activity.findViewById(R.id.password)).setText(StandIns.HGS_PASSWORD);
        ((EditText) activity.findViewById(R.id.security_code)).setText(StandIns.hgs.lastCode());
        activity.findViewById(R.id.login).performClick();

        final ListView accounts = activity.findViewById(R.id.accounts);
        StandIns.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return accounts.getAdapter() != null && accounts.getAdapter().getCount() == 3;
            }
        });
        // Index 2 is the third account, so Hawk kept the order the server returned.
        assertEquals("06DEF456  11112222\nGaranti  0,00", accounts.getAdapter().getItem(2));

        // Clicking position 2 runs openAccount(2), which stores that account's transitions for
        // DetailActivity.
        accounts.performItemClick(null, 2, 2);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        // Lets posted work run so the RecyclerView has its adapter before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView transitions = detail.findViewById(R.id.recycler_view);
        // The third account has exactly one transition.
        assertEquals(1, transitions.getAdapter().getItemCount());
    }
}
