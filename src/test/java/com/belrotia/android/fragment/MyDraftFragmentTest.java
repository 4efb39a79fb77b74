/*
 * Drives the My Drafts screen of HomeActivity under Robolectric against drafts written straight
 * into the local database. Two incident drafts and one result draft are stored, the user logs in,
 * and My Drafts is opened through the nav panel. The test then checks badges, row texts, the
 * intents a row tap starts and the delete icon on both tabs. Changes made to the database behind
 * the screen are picked up by pausing and resuming the activity controller, after which the lists,
 * badges and no-data texts are read again. The home field must be set before openMyDrafts is
 * called.
 */
package com.belrotia.android.fragment;

import static com.belrotia.android.fragment.HomeFragmentTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belrotia.android.AppTestBase;
import com.belrotia.android.R;
import com.belrotia.android.activity.HomeActivity;
import com.belrotia.android.activity.ReportIncidentActivity;
import com.belrotia.android.activity.SendResultActivity;
import com.belrotia.android.model.CreateIncident;
import com.belrotia.android.model.CreateResult;
import com.belrotia.android.util.DataBaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class MyDraftFragmentTest extends AppTestBase {

    private HomeActivity home;

    /**
     * Opens the nav panel and taps its My Drafts entry, so home must already be built. Returns the
     * view of whatever top(home) gives afterwards, which the test keeps as the My Drafts page
     * across tab switches.
     */
    private View openMyDrafts() {
        home.showHideNav();
        home.findViewById(R.id.act_homt_rl_nav_lay).findViewById(R.id.layout_nav_ll_my_drafts).performClick();
        return top(home).getView();
    }

    /**
     * Reads a badge as its text when visible and as the word hidden otherwise, so a zero count can
     * be asserted as a hidden badge whatever text it still holds.
     */
    private static String badge(View page, int id) {
        return page.findViewById(id).getVisibility() == View.VISIBLE ? text(page, id) : "hidden";
    }

    @Test
    public void draftsShowWithTheirCountsOpenTheirScreenAndDelete() throws Exception {
        // Drafts are written before login and before HomeActivity is built, so the screen finds
        // them on its first load.
        DataBaseHelper db = new DataBaseHelper(RuntimeEnvironment.getApplication());
        for (String note : new String[]{"Gate fight", "Late materials"}) {
            CreateIncident incident = new CreateIncident();
            incident.setNote(note);
            incident.setState_name("Amber");
            incident.setLga_name("Amber Hills");
            db.createIncident(incident);
        }
        CreateResult result = new CreateResult();
        // Election type 2 is shown on the row as Governorship Election, as asserted further down.
        result.setElection_type(2);
        result.setState_name("Birch");
        result.setWard_name("Birch Vale Central");
        // The id from createResult is kept to match against the CreateResult that the row tap
        // sends.
        long resultId = db.createResult(result);
        logIn("agent@example.org", "agent123");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        top(home);

        View page = openMyDrafts();
        // Two incident drafts and one result draft give badges of 2 and 1.
        assertEquals("2", badge(page, R.id.frag_my_drafts_tv_report_count));
        assertEquals("1", badge(page, R.id.frag_my_drafts_tv_result_count));
        RecyclerView reports = (RecyclerView) page.findViewById(R.id.frag_pend_report_rv);
        // Row 0 is the first draft stored, Gate fight, and its address joins state and LGA with a
        // spaced hyphen.
        View row = row(reports, 0);
        assertEquals("Gate fight", text(row, R.id.rowitem_pend_report_tv_title));
        assertEquals("Amber - Amber Hills", text(row, R.id.rowitem_pend_report_tv_address));
        assertFalse(text(row, R.id.rowitem_pend_report_tv_date).isEmpty());
        row.performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(ReportIncidentActivity.class.getName(), open.getComponent().getClassName());
        // The tapped draft reaches ReportIncidentActivity with From set to Draft and the same id
        // as the first incident the database returns.
        assertEquals("Draft", open.getStringExtra("From"));
        assertEquals(db.getAllIncident().get(0).getId(), ((CreateIncident) open.getSerializableExtra("CreateIncident")).getId());

        // Sent from its screen (the sync removes the row), then back on My Drafts: list and badge follow.
        db.deleteIncident(db.getAllIncident().get(0).getId());
        // Pausing then resuming the activity, as on coming back from another screen, makes the
        // page reload from the database; the same reports RecyclerView is read afterwards.
        controller.pause().resume();
        top(home);
        assertEquals(1, reports.getAdapter().getItemCount());
        assertEquals("1", badge(page, R.id.frag_my_drafts_tv_report_count));
        row = row(reports, 0);
        assertEquals("Late materials", text(row, R.id.rowitem_pend_report_tv_title));
        row.findViewById(R.id.rowitem_pend_report_iv_delete).performClick();
        // Adding both counts checks in one assertion that both are zero: neither the adapter nor
        // the database keeps the deleted draft.
        assertEquals(0, reports.getAdapter().getItemCount() + db.getAllIncident().size());
        // With no incident draft left, the badge is hidden rather than showing 0.
        assertEquals("hidden", badge(page, R.id.frag_my_drafts_tv_report_count));

        page.findViewById(R.id.frag_my_drafts_tv_results).performClick();
        top(home);
        RecyclerView results = (RecyclerView) page.findViewById(R.id.frag_pend_result_rv);
        row = row(results, 0);
        assertEquals("Governorship Election", text(row, R.id.rowitem_pend_result_tv_title));
        assertEquals("Birch - Birch Vale Central", text(row, R.id.rowitem_pend_result_tv_address));
        row.performClick();
        open = shadowOf(home).getNextStartedActivity();
        assertEquals(SendResultActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Draft", open.getStringExtra("From"));
        // showPopup defaults to true here, so this passes only when the extra is sent and is
        // false.
        assertFalse(open.getBooleanExtra("showPopup", true));
        assertEquals(resultId, ((CreateResult) open.getSerializableExtra("CreateResult")).getId());
        row.findViewById(R.id.rowitem_pend_result_iv_delete).performClick();
        assertEquals(0, results.getAdapter().getItemCount() + db.getAllResult().size());
        assertEquals("hidden", badge(page, R.id.frag_my_drafts_tv_result_count));

        // Opened again with nothing stored, both tabs say so.
        home.onBackPressed();
        top(home);
        // Going back and reopening My Drafts builds a new page view, so page is replaced before it
        // is read again.
        page = openMyDrafts();
        assertEquals(View.VISIBLE, page.findViewById(R.id.frag_pend_report_tv_no_data).getVisibility());
        page.findViewById(R.id.frag_my_drafts_tv_results).performClick();
        top(home);
        assertEquals(View.VISIBLE, page.findViewById(R.id.frag_pend_result_tv_no_data).getVisibility());

        // The last draft of a tab sent from its screen: back on the tab, only the no-data text is left.
        int[][] tabs = {{R.id.frag_my_drafts_tv_report, R.id.frag_pend_report_rv, R.id.frag_pend_report_tv_no_data},
                {R.id.frag_my_drafts_tv_results, R.id.frag_pend_result_rv, R.id.frag_pend_result_tv_no_data}};
        for (int[] tab : tabs) {
            // tab == tabs[0] compares array references to tell the reports tab from the results
            // tab; the result draft reuses the earlier CreateResult object and gets a new id.
            long id = tab == tabs[0] ? db.createIncident(new CreateIncident()) : db.createResult(result);
            controller.pause().resume();
            page.findViewById(tab[0]).performClick();
            top(home);
            RecyclerView list = (RecyclerView) page.findViewById(tab[1]);
            // row(list, 0) proves that the single draft is listed before it is removed.
            row(list, 0);
            if (tab == tabs[0]) db.deleteIncident(id); else db.deleteResult(id);
            controller.pause().resume();
            top(home);
            assertEquals(View.VISIBLE, page.findViewById(tab[2]).getVisibility());
            // A child count of 0 confirms the list itself was emptied on screen.
            assertEquals(0, list.getChildCount());
        }
    }
}
