/*
 * Checks that DetailActivity builds its list from the transitions stored under
 * DETAIL_ACTIVITY_TRANSITIONS, and that the PURCHASE_NOADS flag alone decides whether the ad view
 * shows. Each test fills Hawk first, then starts the activity, because the activity reads storage
 * while it is being created. tearDown clears Hawk, so the second test starts with no stored
 * transitions.
 */
package com.quavera.hgssorgu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quavera.hgssorgu.Constants;
import com.quavera.hgssorgu.R;
import com.quavera.hgssorgu.StandIns;
import com.quavera.hgssorgu.model.Transition;
import com.orhanobut.hawk.Hawk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    @After
    public void tearDown() throws Exception {
        StandIns.reset();
    }

    @Test
    public void storedTransitionsShowAsRowsAndTheAdLoads() {
        // Stored before setupActivity because the activity reads this key during creation; storing
        // it later would leave the list empty.
        Hawk.put(Constants.DETAIL_ACTIVITY_TRANSITIONS, Arrays.asList(
                new Transition("O-4", "Kemerburgaz", "01.12.2026", "Gebze", "01.12.2026", "12,00", "Geçiş"),
                new Transition("FSM", "Asya", "03.12.2026", "Avrupa", "03.12.2026", "15,00", "Köprü")));

        DetailActivity activity = Robolectric.setupActivity(DetailActivity.class);

        RecyclerView recyclerView = activity.findViewById(R.id.recycler_view);
        // Both rows are laid out at once, so the child count equals the number of stored
        // transitions.
        assertEquals(2, recyclerView.getChildCount());
        String secondRow = ((TextView) recyclerView.getChildAt(1)).getText().toString();
        assertTrue(secondRow, secondRow.contains("Asya") && secondRow.contains("15,00"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adViewDetail).getVisibility());
    }

    @Test
    public void purchasedNoAdsHidesTheAdView() {
        // With the flag true the ad view is GONE; the first test, without the flag, expects
        // VISIBLE.
        Hawk.put(Constants.PURCHASE_NOADS, true);

        DetailActivity activity = Robolectric.setupActivity(DetailActivity.class);

        assertEquals(View.GONE, activity.findViewById(R.id.adViewDetail).getVisibility());
    }
}
