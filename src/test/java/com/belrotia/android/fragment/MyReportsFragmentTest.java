/*
 * Checks the My Reports screen, whose child container switches between a grid of posted incidents
 * and a results tab, against data created on the server through the shared http helpers. Each test
 * makes a fresh user, posts incidents or results as that user, then builds HomeActivity and opens
 * My Reports from the home page's nav entry, waiting until the posted-reports tab is attached. The
 * grid test checks order, span count and the detail intent. The results test checks that a row
 * reopens SendResultActivity at the user's own place. The other tests cover leaving the screen
 * before server answers arrive and a user with nothing sent.
 */
package com.belrotia.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.belrotia.android.fragment.HomeFragmentTest.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.belrotia.android.AppTestBase;
import com.belrotia.android.R;
import com.belrotia.android.activity.HomeActivity;
import com.belrotia.android.activity.IncidentDetailActivity;
import com.belrotia.android.activity.SendResultActivity;
import com.belrotia.android.model.CreateResult;
import com.belrotia.android.util.AppSession;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MyReportsFragmentTest extends AppTestBase {

    private HomeActivity home;

    /**
     * Builds a fresh HomeActivity on each call and stores it in home, which later shadowOf(home)
     * checks rely on. The wait ends only once the child container holds a PostedReportsFragment,
     * the tab shown first.
     */
    private MyReportsFragment openMyReports() throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        top(home).getView().findViewById(R.id.layout_nav_ll_my_reports).performClick();
        final MyReportsFragment page = (MyReportsFragment) top(home);
        waitFor(() -> tab(page) instanceof PostedReportsFragment);
        return page;
    }

    /**
     * Reads whichever tab fragment currently fills the child container; it changes when a tab
     * header is clicked.
     */
    private static Fragment tab(MyReportsFragment page) {
        return page.getChildFragmentManager().findFragmentById(R.id.frag_my_reports_fl_container);
    }

    /**
     * Posts one incident at the user's own state, LGA and ward, with a fixed type and sub-category
     * and no media, asserts the 200 status and returns the new incident's _id. The description
     * goes into the JSON as is, so it must hold no quotes or backslashes.
     */
    public static String postIncident(AppSession user, String description) throws Exception {
        String body = "{\"incident_type\":\"IT1\",\"sub_categorie_id\":\"IT1S1\",\"location\":{\"state\":\""
                + user.getKeyUserStateName() + "\",\"lga\":\"" + user.getKeyUserLgaName() + "\",\"ward\":\""
                + user.getKeyUserWardName() + "\"},\"short_description\":\"" + description
                + "\",\"isAnonymous\":false,\"images\":[],\"video\":[]}";
        String[] answer = http("POST", "incidents", user.getKeyBearerToken(), "application/json", body);
        assertEquals("200", answer[0]);
        return new JSONObject(answer[1]).getString("_id");
    }

    @Test
    public void postedIncidentsFillTheGridAndATapOpensTheDetail() throws Exception {
        AppSession user = newUser("reporter@example.org");
        postIncident(user, "Fight at the gate");
        // Posted second, this incident is expected first in the grid, and its id is the one the
        // detail intent must carry.
        String newest = postIncident(user, "Ballot box taken");
        View grid = tab(openMyReports()).getView();
        RecyclerView rv = (RecyclerView) grid.findViewById(R.id.frag_posted_reports_rv);
        assertEquals(2, rv.getAdapter().getItemCount());
        // The grid lays the incidents out two to a row.
        assertEquals(2, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        View first = row(rv, 0);
        assertEquals("Ballot box taken", text(first, R.id.rowitem_incident_tv_desc));

        // The tap reaches the grid as a down event and an up event dispatched to the RecyclerView
        // at a point 5 px inside the first cell, both with the same down and event time.
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            rv.dispatchTouchEvent(MotionEvent.obtain(now, now, action, first.getLeft() + 5, first.getTop() + 5, 0));
        }
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(IncidentDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(newest, detail.getStringExtra("incidentId"));
    }

    @Test
    public void sentResultsListTheirPlacesAndATapReopensThePlace() throws Exception {
        AppSession user = newUser("sender@example.org");
        String state = user.getKeyUserStateName(), lga = user.getKeyUserLgaName(), ward = user.getKeyUserWardName();
        // One result of each kind is posted at the user's own ward, so each results list should
        // hold one row.
        postResult(user.getKeyBearerToken(), "result/presidential", state, lga, ward, 40, 10);
        postResult(user.getKeyBearerToken(), "result/governor", state, lga, ward, 10, 40);
        final MyReportsFragment page = openMyReports();
        // The fragment fetches both lists itself; waiting on their sizes keeps the tab switch from
        // racing the answers.
        waitFor(() -> page.getPresidentialResultList().size() == 1 && page.getGovernorResultList().size() == 1);
        page.getView().findViewById(R.id.frag_my_reports_tv_result).performClick();
        top(home);
        View results = tab(page).getView();
        assertEquals(View.GONE, results.findViewById(R.id.frag_res_tv_not_found_pre).getVisibility());
        int[] lists = {R.id.frag_res_rv_pre, R.id.frag_res_rv_gov};
        // Type 1 reads the presidential list and type 2 the governorship list, and each row's
        // CreateResult must carry that election type and the user's ward id.
        for (int type = 1; type <= 2; type++) {
            View row = row((RecyclerView) results.findViewById(lists[type - 1]), 0);
            assertEquals(state, text(row, R.id.rt_my_res_tv_state));
            assertEquals(ward, text(row, R.id.rt_my_res_tv_ward));
            row.performClick();
            Intent send = shadowOf(home).getNextStartedActivity();
            assertEquals(SendResultActivity.class.getName(), send.getComponent().getClassName());
            // With a default of true, the extra must be present and false for this to pass.
            assertFalse(send.getBooleanExtra("showPopup", true));
            CreateResult place = (CreateResult) send.getSerializableExtra("CreateResult");
            assertEquals(type, place.getElection_type());
            assertEquals(user.getKeyUserWardId(), place.getWard_id());
        }
    }

    @Test
    public void reportsAnsweredAfterTheScreenWasLeft() throws Exception {
        newUser("leaver@example.org");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        FragmentManager screens = home.getSupportFragmentManager();
        // Back at once: the answers find the screen gone.
        top(home).getView().findViewById(R.id.layout_nav_ll_my_reports).performClick();
        // Going back right after opening leaves the screen's requests to be answered after it is
        // gone; the test passes as long as nothing fails when they land.
        screens.executePendingTransactions();
        home.onBackPressed();
        screens.executePendingTransactions();
        waitForAnswers();
        // Left with Home before the answers: the posted reports are there on return.
        top(home).getView().findViewById(R.id.layout_nav_ll_my_reports).performClick();
        screens.executePendingTransactions();
        // The activity is stopped before the answers arrive and started again afterwards, and the
        // posted tab must still be in place on return.
        controller.pause().stop();
        waitForAnswers();
        controller.start().resume();
        assertTrue(tab((MyReportsFragment) top(home)) instanceof PostedReportsFragment);
    }

    @Test
    public void nothingSentShowsTheNotFoundTexts() throws Exception {
        newUser("quiet@example.org");
        MyReportsFragment page = openMyReports();
        View grid = tab(page).getView();
        assertEquals(View.VISIBLE, grid.findViewById(R.id.frag_posted_reports_tv_no_data).getVisibility());
        // With no posts, the adapter is empty as well as the no-data text being visible.
        assertEquals(0, ((RecyclerView) grid.findViewById(R.id.frag_posted_reports_rv)).getAdapter().getItemCount());

        page.getView().findViewById(R.id.frag_my_reports_tv_result).performClick();
        top(home);
        View results = tab(page).getView();
        // Both results lists show their own not-found text.
        assertEquals(View.VISIBLE, results.findViewById(R.id.frag_res_tv_not_found_pre).getVisibility());
        assertEquals(View.VISIBLE, results.findViewById(R.id.frag_res_tv_not_found_gov).getVisibility());
    }
}
