/*
 * Checks how AddPlateActivity handles a plate. A new plate is stored under PLATES and raises
 * PLATE_REMOVE_AND_ADD before the activity finishes. A duplicate plate shows a Snackbar and
 * changes nothing, and an empty plate changes nothing. Each test types a plate, clicks add and
 * then reads Hawk and the activity's state; tearDown wipes Hawk, so every test starts with no
 * plates.
 */
package com.quavera.hgssorgu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.quavera.hgssorgu.Constants;
import com.quavera.hgssorgu.R;
import com.quavera.hgssorgu.StandIns;
import com.orhanobut.hawk.Hawk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddPlateActivityTest {

    @After
    public void tearDown() throws Exception {
        StandIns.reset();
    }

    /**
     * Uses a fresh activity for each call, so the outcome depends only on what Hawk holds
     * beforehand.
     */
    private AddPlateActivity addPlate(String plate) {
        AddPlateActivity activity = Robolectric.setupActivity(AddPlateActivity.class);
        ((EditText) activity.findViewById(R.id.plate)).setText(plate);
        activity.findViewById(R.id.add).performClick();
        // Lets ButterKnife take clicks again and the Snackbar show.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void newPlateIsStoredAndRaisesTheFlag() {
        AddPlateActivity activity = addPlate("34ABC123");

        // The stored value is the whole plate list, here holding only the one new plate.
        assertEquals(Arrays.asList("34ABC123"), Hawk.get(Constants.PLATES));
        assertTrue(Hawk.<Boolean>get(Constants.PLATE_REMOVE_AND_ADD));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void duplicatePlateShowsSnackbarAndIsNotStoredTwice() {
        // Wrapped in an ArrayList because Arrays.asList has a fixed size, and the code under test
        // may add to the stored list.
        Hawk.put(Constants.PLATES, new ArrayList<>(Arrays.asList("34ABC123")));

        AddPlateActivity activity = addPlate("34ABC123");

        List<String> plates = Hawk.get(Constants.PLATES);
        assertEquals(1, plates.size());
        assertFalse(activity.isFinishing());
        TextView snackbarText = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertNotNull(snackbarText);
        assertEquals("Plaka daha önce eklenmiş!", snackbarText.getText().toString());
        // The flag key is absent, not false: a refused plate must not touch it at all.
        assertFalse(Hawk.contains(Constants.PLATE_REMOVE_AND_ADD));
    }

    @Test
    public void emptyInputChangesNothing() {
        // An empty plate stores nothing, raises no flag and leaves the activity open.
        AddPlateActivity activity = addPlate("");

        assertFalse(Hawk.contains(Constants.PLATES));
        assertFalse(Hawk.contains(Constants.PLATE_REMOVE_AND_ADD));
        assertFalse(activity.isFinishing());
    }
}
