/*
 * Exercises the location filter screen on its own, building it with the extras a results screen
 * sends and reading back the result it returns. Clicking the state, LGA, ward or polling-unit row
 * either shows a toast or starts a picker for a result. The test feeds a picker's answer back
 * through receiveResult. Apply, reset, the toolbar back button and system back are each checked
 * for the result code and the extras they leave.
 */
package com.belrotia.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belrotia.android.AppTestBase;
import com.belrotia.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class FilterActivityTest extends AppTestBase {

    private FilterActivity open(Intent intent) {
        return Robolectric.buildActivity(FilterActivity.class, intent).setup().get();
    }

    /**
     * Carries the given election type, isRequired false and an empty state id and name, so no
     * level is chosen when the screen opens.
     */
    private Intent fromResults(int electionType) {
        return new Intent(RuntimeEnvironment.getApplication(), FilterActivity.class).putExtra("electionType", electionType)
                .putExtra("isRequired", false).putExtra("stateId", "").putExtra("stateName", "");
    }

    @Test
    public void eachLevelNeedsTheOneAbove() {
        FilterActivity filter = open(fromResults(1));
        String[] toasts = {"Please select STATE first", "Please select LGA first", "Please select WARD first"};
        int[] rows = {R.id.layout_add_ll_lga, R.id.layout_add_ll_ward, R.id.layout_add_ll_poll_unit};
        // With no state chosen, each lower row only shows its toast, and no picker is started for
        // a result.
        for (int i = 0; i < rows.length; i++) {
            filter.findViewById(rows[i]).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(filter).getNextStartedActivityForResult());
        }
        // A new state clears the levels below it.
        filter = open(fromResults(1).putExtra("stateId", "S01").putExtra("stateName", "Amber").putExtra("lgaId", "L0101")
                .putExtra("lgaName", "Amber Hills"));
        filter.findViewById(R.id.layout_add_ll_state).performClick();
        Intent request = shadowOf(filter).getNextStartedActivityForResult().intent;
        // Answers the state picker with a different state, Birch instead of Amber, while an LGA
        // was preset.
        shadowOf(filter).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("id", "S02").putExtra("name", "Birch"));
        filter.findViewById(R.id.layout_filter_bt_apply).performClick();
        assertEquals("S02", shadowOf(filter).getResultIntent().getStringExtra("stateId"));
        // Applying returns the new state id with the LGA cleared to empty.
        assertEquals("", shadowOf(filter).getResultIntent().getStringExtra("lgaId"));
    }

    @Test
    public void governorshipApplyNeedsAStateResetEmptiesBackCancels() throws Exception {
        // Stores a session for the agent before the state picker below is opened.
        SendResultActivityTest.session("agent@example.org", "agent123");
        FilterActivity filter = open(fromResults(2).putExtra("isMandatory", true));
        // With isMandatory the reset button is INVISIBLE, so it keeps its space but cannot be
        // tapped.
        assertEquals(View.INVISIBLE, filter.findViewById(R.id.layout_filter_bt_reset).getVisibility());
        filter.findViewById(R.id.layout_filter_bt_apply).performClick();
        assertEquals("State is mandatory for Governorship Election. Please select state", ShadowToast.getTextOfLatestToast());
        assertFalse(filter.isFinishing());
        // The state picker offers only the states with a governorship election.
        filter.findViewById(R.id.layout_add_ll_state).performClick();
        // The picker is built from the very intent the filter sent, so that intent's extras decide
        // the listed states: two, with Birch second.
        SelectStateActivity picker = Robolectric.buildActivity(SelectStateActivity.class,
                shadowOf(filter).getNextStartedActivityForResult().intent).setup().get();
        ListAdapter states = ((ListView) picker.findViewById(R.id.act_select_state_lv)).getAdapter();
        assertEquals(2, states.getCount());
        assertEquals("Birch", states.getItem(1));

        filter = open(fromResults(1).putExtra("stateId", "S01").putExtra("stateName", "Amber"));
        // Reset finishes at once with RESULT_OK and every location key set to empty, unlike the
        // back paths below.
        filter.findViewById(R.id.layout_filter_bt_reset).performClick();
        assertTrue(filter.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        for (String key : new String[]{"stateId", "stateName", "lgaId", "wardId", "puId", "puName"}) {
            assertEquals("", shadowOf(filter).getResultIntent().getStringExtra(key));
        }

        filter = open(fromResults(1).putExtra("stateId", "S01").putExtra("stateName", "Amber"));
        // The toolbar back button and system back both finish with RESULT_CANCELED, so the caller
        // keeps its current filter.
        filter.findViewById(R.id.toolbar_two_rl_back).performClick();
        assertTrue(filter.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(filter).getResultCode());
        filter = open(fromResults(1));
        filter.onBackPressed();
        assertTrue(filter.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(filter).getResultCode());
    }
}
