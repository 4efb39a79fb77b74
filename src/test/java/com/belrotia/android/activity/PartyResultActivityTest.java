/*
 * Checks the party spread screen for the presidential and the governorship result type, against
 * results that ViewResultFragmentTest.seed stores once for the class. Each test logs in, opens the
 * screen with a result type, waits for the loading dialog to close and picks a party by position
 * in the party dialog. It then reads the summary message and the name and percentage of each area
 * row in the list.
 */
package com.belrotia.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belrotia.android.AppTestBase;
import com.belrotia.android.R;
import com.belrotia.android.fragment.ViewResultFragmentTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class PartyResultActivityTest extends AppTestBase {

    @BeforeClass
    public static void seedResults() throws Exception {
        ViewResultFragmentTest.seed();
    }

    /** Opens the screen as ViewResultFragment does and picks the party at that position in the dialog. */
    private PartyResultActivity openAndPickParty(int resultType, int position) throws Exception {
        logIn("agent@example.org", "agent123");
        PartyResultActivity activity = Robolectric.buildActivity(PartyResultActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PartyResultActivity.class).putExtra("resultType", resultType))
                .setup().get();
        // The loader is captured before waiting, so the wait ends when this dialog closes rather
        // than a later one.
        Dialog loader = ShadowDialog.getLatestDialog();
        waitFor(() -> !loader.isShowing());
        activity.findViewById(R.id.act_party_res_ll_party).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Marks the row in the dialog's single-choice list before pressing OK, as a tap on that
        // row would.
        dialog.getListView().setItemChecked(position, true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.findViewById(R.id.act_party_res_tv_party).getVisibility() == View.VISIBLE);
        return activity;
    }

    /**
     * rows holds name and percentage pairs, so half its length is the expected row count. An exact
     * 800 by 1600 measure gives every row room to be laid out as a child.
     */
    private void assertSpread(PartyResultActivity activity, String message, String... rows) throws Exception {
        waitFor(() -> activity.findViewById(R.id.act_party_res_ll_mess).getVisibility() == View.VISIBLE);
        assertEquals(message, ((TextView) activity.findViewById(R.id.act_party_res_tv_mess)).getText().toString());
        RecyclerView rv = activity.findViewById(R.id.act_party_res_rv);
        rv.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 800, 1600);
        assertEquals(rows.length / 2, rv.getChildCount());
        for (int i = 0; i < rv.getChildCount(); i++) {
            assertEquals(rows[2 * i], ((TextView) rv.getChildAt(i).findViewById(R.id.rowitem_state_tv_name)).getText().toString());
            assertEquals(rows[2 * i + 1], ((TextView) rv.getChildAt(i).findViewById(R.id.rowitem_state_tv_result)).getText().toString());
        }
    }

    @Test
    public void presidentialSpreadOfAParty() throws Exception {
        // CFP: 300 of 630 votes in Amber, 100 of 320 in Birch, none in Cedar.
        PartyResultActivity activity = openAndPickParty(1, 2);
        assertEquals("CFP", ((TextView) activity.findViewById(R.id.act_party_res_tv_party)).getText().toString());
        // Worked: 300/630 is 47.62 % and 100/320 is 31.25 %, both over 25 %, while Cedar has 0.00
        // %. That gives 2/3 states above and 1/3 below.
        assertSpread(activity, "CFP has > 25% in 2/3 State and < 25% in 1/3 State as at now",
                "Amber", "47.62 %", "Birch", "31.25 %", "Cedar", "0.00 %");
    }

    @Test
    public void governorshipSpreadWaitsForAState() throws Exception {
        // UPA: 250 of 700 votes in Amber Hills, none in Amber Lakes.
        PartyResultActivity activity = openAndPickParty(2, 0);
        // The governorship type shows no message until a state is chosen.
        assertEquals(View.GONE, activity.findViewById(R.id.act_party_res_ll_mess).getVisibility());
        activity.findViewById(R.id.act_party_res_ll_state).performClick();
        ViewResultFragmentTest.pick(activity, "Amber");
        assertEquals("Amber", ((TextView) activity.findViewById(R.id.act_party_res_tv_state)).getText().toString());
        // Worked: 250/700 is 35.71 % for Amber Hills and Amber Lakes has 0.00 %, so one of the two
        // LGAs is above 25 % and one is below.
        assertSpread(activity, "UPA has > 25% in 1/2 LGA and < 25% in 1/2 LGA as at now",
                "Amber Hills", "35.71 %", "Amber Lakes", "0.00 %");
    }
}
