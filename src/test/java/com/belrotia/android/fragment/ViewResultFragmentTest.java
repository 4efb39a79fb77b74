/*
 * Checks the View Results screen against ward results that the class seeds on the server once,
 * before its tests. It opens the screen from the nav menu as a logged-in agent and compares the
 * shown counts and pie chart with the server's own JSON for the same query. Each slice is tapped
 * to check its toast or, for a slice with sub-parties, the breakdown activity. The tests cover the
 * presidential default, governorship insisting on a state through a mandatory filter, and a filter
 * that picks state, LGA and ward in turn and reloads for the ward.
 */
package com.belrotia.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belrotia.android.AppTestBase;
import com.belrotia.android.R;
import com.belrotia.android.activity.FilterActivity;
import com.belrotia.android.activity.HomeActivity;
import com.belrotia.android.activity.ResultActivity;
import com.belrotia.android.activity.SelectStateActivity;
import com.belrotia.android.util.AppConstants;
import com.github.mikephil.charting.charts.PieChart;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ViewResultFragmentTest extends AppTestBase {

    /** Posts a super agent result at a ward: votes for PTY1..PTY5. */
    public static void postWardResult(String bearer, String type, String state, String lga, String ward, int... votes)
            throws Exception {
        // Builds one party entry per vote argument, named PTY1 upward in order, and keeps their
        // sum. For 10, 20, 300, 200, 100 the sum is 630, which is sent as valid, with accredited
        // 650, always 20 above.
        StringBuilder results = new StringBuilder();
        int sum = 0;
        for (int i = 0; i < votes.length; i++) {
            results.append(i == 0 ? "" : ",").append("{\"party\":\"PTY").append(i + 1).append("\",\"vote\":").append(votes[i]).append("}");
            sum += votes[i];
        }
        String body = "{\"results\":[" + results + "],\"location\":{\"state\":\"" + state + "\",\"lga\":\"" + lga
                + "\",\"ward\":\"" + ward + "\"},\"accredited\":" + (sum + 20) + ",\"valid\":" + sum
                + ",\"note\":\"\",\"image\":\"\",\"result_level\":3}";
        // Only the status is checked; the response body is dropped.
        assertEquals("200", http("POST", "result/super-agent/" + type, bearer, "application/json", body)[0]);
    }

    /**
     * Logs in with the app's fixed authorization token using the password grant, and returns the
     * access token with a Bearer prefix, ready for the http helper.
     */
    public static String agentBearer() throws Exception {
        String[] login = http("POST", "login", AppConstants.AUTHORIZATION_TOKEN, "application/x-www-form-urlencoded",
                "grant_type=password&scope=&username=agent@example.org&password=agent123");
        return "Bearer " + new JSONObject(login[1]).getString("access_token");
    }

    @BeforeClass
    public static void seed() throws Exception {
        String bearer = agentBearer();
        // Nationally CFP 400, LMC 300, RVP 200; UPA 20 and GRN 30 (under 5%) fold into "Others".
        postWardResult(bearer, "presidential", "Amber", "Amber Hills", "Amber Hills Central", 10, 20, 300, 200, 100);
        // Across both wards the five parties total 20, 30, 400, 300 and 200, which is 950 votes;
        // 5% of 950 is 47.5, so only the 20 and the 30 fall below it.
        postWardResult(bearer, "presidential", "Birch", "Birch Vale", "Birch Vale Central", 10, 10, 100, 100, 100);
        // Governorship has a result only in Amber, which the no-data check for Birch relies on.
        postWardResult(bearer, "governor", "Amber", "Amber Hills", "Amber Hills Central", 250, 250, 100, 50, 50);
    }

    private HomeActivity home;

    /**
     * Logs in, builds HomeActivity and taps View Results. The wait ends once the container holds
     * ViewResultFragment and its results block is visible, so the first load has finished.
     */
    private void openFromMenu() throws Exception {
        logIn("agent@example.org", "agent123");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.layout_nav_ll_view_res).performClick();
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.act_home_two_fl_container) instanceof ViewResultFragment
                && view(R.id.frag_view_result_ll).getVisibility() == View.VISIBLE);
    }

    /**
     * Looks in whatever fragment is now in the container, so it follows a replaced fragment.
     */
    private View view(int id) {
        return home.getSupportFragmentManager().findFragmentById(R.id.act_home_two_fl_container).getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Checks the three counts against the server's answer for the query, and that the chart holds one slice per party
     * of it: a tap on each slice's middle gives that party's toast, or opens the breakdown for a folded slice.
     */
    private JSONArray assertShows(String type, String query) throws Exception {
        // The server's own answer for the same type and query is the expected data, and counts are
        // compared after AppConstants.format.
        JSONObject server = new JSONObject(http("GET", "result/" + type + query, agentBearer(), null, null)[1]);
        // Waiting on the registered-voters text first makes sure the screen shows this query's
        // answer before the other counts are read.
        waitFor(() -> text(R.id.frag_view_result_tv_reg_voters).equals(AppConstants.format(server.getLong("totalVotes"))));
        assertEquals(AppConstants.format(server.getLong("accredited")), text(R.id.frag_view_result_tv_acc_voters));
        assertEquals(AppConstants.format(server.getLong("validVoters")), text(R.id.frag_view_result_tv_val_votes));
        JSONArray parties = server.getJSONArray("partyData");
        for (int i = 0; i < parties.length(); i++) {
            JSONObject party = parties.getJSONObject(i);
            tapSlice(parties, i);
            // A party with partiesData is the folded slice. The check only peeks, so the started
            // ResultActivity stays queued for the caller to take.
            if (party.has("partiesData")) {
                assertEquals(ResultActivity.class.getName(), shadowOf(home).peekNextStartedActivity().getComponent().getClassName());
            } else {
                assertEquals("Total votes on " + party.getString("full_name") + " = " + party.getLong("vote"),
                        ShadowToast.getTextOfLatestToast());
            }
        }
        // Returned so that callers can count the slices.
        return parties;
    }

    /** Taps the middle of slice i, the slices sized by the parties' percents (geometry of the chart stand-in). */
    private void tapSlice(JSONArray parties, int index) throws Exception {
        PieChart chart = (PieChart) view(R.id.frag_view_result_chart);
        // Sizes the chart at 400 by 400 when it has not been laid out yet, so the centre and
        // radius below are not zero.
        if (chart.getWidth() == 0) {
            chart.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            chart.layout(0, 0, 400, 400);
        }
        float d = chart.getResources().getDisplayMetrics().density;
        // The drawing box is inset 20 dp left and right and 10 dp top and bottom. Its centre is
        // the pie's centre, and 0.8 of the radius lands inside the slice.
        float l = 20 * d, t = 10 * d, r = chart.getWidth() - 20 * d, b = chart.getHeight() - 10 * d;
        float radius = chart.getRadius() * 0.8f;
        double total = 0, before = 0;
        for (int i = 0; i < parties.length(); i++) {
            double v = parties.getJSONObject(i).getDouble("percent");
            // before sums the percents of earlier slices plus half of this one, which gives the
            // slice's middle. With percents 42.1, 31.6, 21.1 and 5.3, index 1 gives 42.1 + 15.8 =
            // 57.9 of 100, which is 208.4 degrees.
            before += i < index ? v : i == index ? v / 2 : 0;
            total += v;
        }
        // The angle runs from the positive x axis and turns downward as it grows, since screen y
        // grows downward.
        double mid = Math.toRadians(360.0 * before / total);
        float x = (l + r) / 2 + (float) (radius * Math.cos(mid)), y = (t + b) / 2 + (float) (radius * Math.sin(mid));
        // A down and then an up at the same point, 10 ms apart, make the tap.
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void presidentialLoadsOnOpenAndSlicesOpenTheBreakdownOrToast() throws Exception {
        openFromMenu();
        // CFP, LMC, RVP and Others.
        assertEquals(4, assertShows("presidential", "").length());
        assertEquals(View.GONE, view(R.id.frag_view_result_tv_no_data).getVisibility());

        // The "Others" slice opens the breakdown, sorted by short name: GRN 30 and UPA 20 of 950 votes.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), next.getComponent().getClassName());
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, next).setup().get();
        // 50 of 950 votes is 5.26%; GRN's 30 is 3.16% and UPA's 20 is 2.11%.
        assertEquals("50 (5.26%)", ((TextView) result.findViewById(R.id.act_res_tv_mess)).getText().toString());
        RecyclerView rv = result.findViewById(R.id.act_res_rv);
        // The list is laid out 800 by 1600 so that both rows get views.
        rv.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 800, 1600);
        assertEquals(2, rv.getChildCount());
        String[] rows = {"GRN - Green Renewal Network", "30 (3.16%)", "UPA - Unity Progress Alliance", "20 (2.11%)"};
        // rows holds the name and then the votes of each row in turn: i / 2 picks the row and i %
        // 2 picks the text view.
        for (int i = 0; i < 4; i++) {
            View row = rv.getChildAt(i / 2);
            int id = i % 2 == 0 ? R.id.rt_party_data_tv_name : R.id.rt_party_data_tv_votes;
            assertEquals(rows[i], ((TextView) row.findViewById(id)).getText().toString());
        }
    }

    @Test
    public void governorshipNeedsAStateAndShowsNoDataWhereNothingIsIn() throws Exception {
        openFromMenu();
        ((Spinner) view(R.id.toolba_four_spn)).setSelection(1);
        // Spinner choice 1 is governorship. It starts FilterActivity for a result, with
        // isMandatory true and election type 2.
        waitFor(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
        Intent filter = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(FilterActivity.class.getName(), filter.getComponent().getClassName());
        assertTrue(filter.getBooleanExtra("isMandatory", false));
        assertEquals(2, filter.getIntExtra("electionType", 0));

        // Cancelling it with no state goes back to presidential; choosing again, then a state, loads governorship.
        drainStarts();
        // Cancelling with no data leaves no state chosen, so the screen returns to presidential
        // and its data.
        shadowOf(home).receiveResult(filter, Activity.RESULT_CANCELED, null);
        waitFor(() -> text(R.id.toolba_four_tv_title).equals("Presidential Election"));
        assertShows("presidential", "");
        ((Spinner) view(R.id.toolba_four_spn)).setSelection(1);
        waitFor(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
        filter = shadowOf(home).getNextStartedActivityForResult().intent;
        drainStarts();

        // Birch holds no governorship result: 204, the no-data text.
        shadowOf(home).receiveResult(filter, Activity.RESULT_OK, state("S02", "Birch"));
        // The no-data text replaces the results block.
        waitFor(() -> view(R.id.frag_view_result_tv_no_data).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.frag_view_result_ll).getVisibility());

        // The filter button keeps governorship mandatory; Amber's governorship result.
        drainStarts();
        view(R.id.toolba_four_rl_filter).performClick();
        filter = shadowOf(home).getNextStartedActivityForResult().intent;
        // Only the presence of isMandatory is checked here.
        assertTrue(filter.hasExtra("isMandatory"));
        shadowOf(home).receiveResult(filter, Activity.RESULT_OK, state("S01", "Amber"));
        // S01 is the id sent for Amber, and the query is built from it.
        assertShows("governor", "?state=S01");
        assertEquals("Amber", text(R.id.frag_view_result_tv_add));
    }

    /** Under the test host the spinner may report one choice twice; only the first filter screen is answered. */
    private void drainStarts() {
        // Each call takes one queued intent off the queue. The loop ends when none is left, so
        // later peeks see only new starts.
        while (shadowOf(home).getNextStartedActivityForResult() != null) {
        }
    }

    /** Answers the picker that the caller started with the entry of that name, as SelectStateActivity does. */
    public static Intent pick(Activity caller, String name) throws Exception {
        // Takes the caller's latest started-for-result intent, runs SelectStateActivity with it
        // and taps each item equal to name. The picker must be finishing after the tap, and its
        // result code and intent are handed back to the caller. The request is returned so the
        // test can read what the caller sent.
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(SelectStateActivity.class.getName(), request.getComponent().getClassName());
        SelectStateActivity picker = Robolectric.buildActivity(SelectStateActivity.class, request).setup().get();
        ListView lv = picker.findViewById(R.id.act_select_state_lv);
        // The picker's list is filled once its answer arrives, and the loop below needs the
        // adapter.
        waitFor(() -> lv.getAdapter() != null);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (lv.getAdapter().getItem(i).equals(name)) {
                lv.performItemClick(null, i, i);
            }
        }
        assertTrue(picker.isFinishing());
        shadowOf(caller).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return request;
    }

    @Test
    public void filterPicksPlacesInOrderAndReloadsForTheMostSpecific() throws Exception {
        openFromMenu();
        view(R.id.toolba_four_rl_filter).performClick();
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        // Opened from the filter button while presidential is shown, the filter is not mandatory.
        assertFalse(request.hasExtra("isMandatory"));
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, request).setup().get();
        filter.findViewById(R.id.layout_add_ll_state).performClick();
        // Each pick checks the request that the filter sent: election type 1 for states, then the
        // chosen state's id for LGAs, then the LGA's id for wards.
        assertEquals(1, pick(filter, "Amber").getIntExtra("electionType", 0));
        filter.findViewById(R.id.layout_add_ll_lga).performClick();
        assertEquals("S01", pick(filter, "Amber Hills").getStringExtra("stateId"));
        filter.findViewById(R.id.layout_add_ll_ward).performClick();
        assertEquals("L0101", pick(filter, "Amber Hills Central").getStringExtra("lgaId"));
        assertEquals("Amber Hills Central", ((TextView) filter.findViewById(R.id.layout_add_tv_ward)).getText().toString());

        // Applying returns the ward as the most specific place, with an empty puId, and the screen
        // reloads for ward W010101.
        filter.findViewById(R.id.layout_filter_bt_apply).performClick();
        Intent data = shadowOf(filter).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        assertEquals("W010101", data.getStringExtra("wardId"));
        assertEquals("", data.getStringExtra("puId"));
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, data);
        assertShows("presidential", "?ward=W010101");
        // The address line joins state, LGA and ward with commas.
        assertEquals("Amber, Amber Hills, Amber Hills Central", text(R.id.frag_view_result_tv_add));
    }

    /**
     * Builds a filter result that chooses only a state; the other place keys are present and
     * empty.
     */
    private static Intent state(String id, String name) {
        return new Intent().putExtra("stateId", id).putExtra("stateName", name).putExtra("lgaId", "").putExtra("lgaName", "")
                .putExtra("wardId", "").putExtra("wardName", "").putExtra("puId", "").putExtra("puName", "");
    }
}
