/*
 * Drives HomeActivity for a logged-in super agent. Server summaries appear as rows that open
 * ViewResultFragment. The no-data text shows when the server has no summaries, refuses the token,
 * or cannot be reached. The menu opens each screen once and shows the draft count, and
 * SponsorActivity fills its grid. The package helpers top, row and text read the current fragment
 * and views after the looper and layout have run. newUser and postResult put users and results on
 * the test server; postResult is also used by SendResultActivityTest.
 */
package com.belrotia.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belrotia.android.AppTestBase;
import com.belrotia.android.R;
import com.belrotia.android.activity.HomeActivity;
import com.belrotia.android.activity.SponsorActivity;
import com.belrotia.android.model.CreateIncident;
import com.belrotia.android.model.CreateResult;
import com.belrotia.android.rest.ApiClientOffline;
import com.belrotia.android.util.AppSession;
import com.belrotia.android.util.DataBaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Role 3's home, HomeActivity's menu and the sponsors; helpers for the other tests of this package. */
public class HomeFragmentTest extends AppTestBase {

    /**
     * Set by openHome and used by the later steps of the same test.
     */
    private HomeActivity home;

    /** The screen on top of HomeActivity once pending work has run. */
    static Fragment top(HomeActivity home) {
        // Idling runs pending fragment transactions, so the container holds the screen a click has
        // just asked for.
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.act_home_two_fl_container);
    }

    /** The view of a list row, laid out first if the list has not drawn it yet. */
    static View row(RecyclerView rv, int position) {
        if (rv.findViewHolderForAdapterPosition(position) == null) {
            // OR-ing the size with EXACTLY builds an exact MeasureSpec, so the list is sized to
            // 1080 by 4000 pixels and binds enough rows for the lookup.
            rv.measure(1080 | View.MeasureSpec.EXACTLY, 4000 | View.MeasureSpec.EXACTLY);
            rv.layout(0, 0, 1080, 4000);
        }
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Signs up a new user (role 2, posted to the next ward) and logs in as them. */
    static AppSession newUser(String email) throws Exception {
        assertEquals("200", http("POST", "signup", null, "application/x-www-form-urlencoded",
                "first_name=Ada&last_name=Eze&anonymous=Ada&mobile_number=0800&password=pass123&email=" + email)[0]);
        return logIn(email, "pass123");
    }

    /** Posts a ward result (votes for PTY1 and PTY2) to path, e.g. "result/presidential". */
    public static void postResult(String bearer, String path, String state, String lga, String ward, int one, int two)
            throws Exception {
        // accredited and valid are both set to one + two, so the posted totals always add up.
        String body = "{\"results\":[{\"party\":\"PTY1\",\"vote\":" + one + "},{\"party\":\"PTY2\",\"vote\":" + two
                + "}],\"location\":{\"state\":\"" + state + "\",\"lga\":\"" + lga + "\",\"ward\":\"" + ward
                + "\"},\"accredited\":" + (one + two) + ",\"valid\":" + (one + two) + ",\"note\":\"\",\"image\":\"\"}";
        assertEquals("200", http("POST", path, bearer, "application/json", body)[0]);
    }

    private View openHome() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(top(home) instanceof HomeFragment);
        return top(home).getView();
    }

    @Test
    public void summariesFromTheServerOpenTheirResults() throws Exception {
        // The later expectations follow from the posted votes. Presidential 300 of 400 gives UPA
        // 75.00 %. Governor 200 of 250 gives GRN 80.00 %, with 250 valid votes shown for Birch.
        String bearer = logIn("agent@example.org", "agent123").getKeyBearerToken();
        postResult(bearer, "result/super-agent/presidential", "Amber", "Amber Hills", "Amber Hills Central", 300, 100);
        postResult(bearer, "result/super-agent/governor", "Birch", "Birch Vale", "Birch Vale Central", 50, 200);
        View page = openHome();
        assertEquals("Home", text(page, R.id.toolbar_three_tv_title));
        final RecyclerView rv = (RecyclerView) page.findViewById(R.id.frag_home_rv);
        waitFor(() -> rv.getAdapter() != null);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals(View.GONE, page.findViewById(R.id.frag_home_tv_no_data).getVisibility());
        assertEquals("Presidential Election", text(row(rv, 0), R.id.rowitem_home_res_tv_title));
        assertEquals("Leading: Unity Progress Alliance (UPA) 75.00 %", text(row(rv, 0), R.id.rowitem_home_res_tv_leading));
        assertEquals("Governorship Election - Birch", text(row(rv, 1), R.id.rowitem_home_res_tv_title));
        assertTrue(text(row(rv, 1), R.id.rowitem_home_res_tv_leading).contains("(GRN) 80.00 %"));

        // The governor row opens ViewResultFragment with Birch's stateId S02 and stateName as
        // arguments.
        row(rv, 1).performClick();
        assertTrue(top(home) instanceof ViewResultFragment);
        assertEquals("S02", top(home).getArguments().getString("stateId"));
        assertEquals("Birch", top(home).getArguments().getString("stateName"));
        final View result = top(home).getView();
        waitFor(() -> result.findViewById(R.id.frag_view_result_ll).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, result.findViewById(R.id.frag_view_result_tv_add).getVisibility());
        assertEquals("Birch", text(result, R.id.frag_view_result_tv_add));
        assertEquals("250", text(result, R.id.frag_view_result_tv_val_votes));
        // Back pops the result screen, and the presidential row then opens ViewResultFragment with
        // no arguments.
        home.onBackPressed();
        assertTrue(top(home) instanceof HomeFragment);
        row(rv, 0).performClick();
        assertTrue(top(home) instanceof ViewResultFragment);
        assertNull(top(home).getArguments());
    }

    @Test
    public void noSummariesARefusedTokenAndNoServerShowTheNoDataText() throws Exception {
        // With no summaries on the server, the adapter is set but holds no items.
        restartServer();
        logIn("agent@example.org", "agent123");
        // A one-element array lets the lambdas read a page that is replaced later in the test.
        final View[] page = {openHome()};
        waitFor(() -> page[0].findViewById(R.id.frag_home_tv_no_data).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) page[0].findViewById(R.id.frag_home_rv)).getAdapter().getItemCount());

        // With a refused token, no adapter is set at all, yet the no-data text still shows.
        AppSession.getMySession(RuntimeEnvironment.getApplication()).setTokens("unknown", "unknown");
        page[0] = openHome();
        waitFor(() -> page[0].findViewById(R.id.frag_home_tv_no_data).getVisibility() == View.VISIBLE);
        assertNull(((RecyclerView) page[0].findViewById(R.id.frag_home_rv)).getAdapter());

        // Port 1 on the local host gives an unreachable base URL and the "did not answer" dialog.
        // The finally block restores baseUrl so later tests reach the server again.
        System.setProperty(ApiClientOffline.BASE_URL_PROPERTY, "http://127.0.0.1:1/");
        try {
            page[0] = openHome();
            waitFor(() -> page[0].findViewById(R.id.frag_home_tv_no_data).getVisibility() == View.VISIBLE);
            assertEquals("The server did not answer. Please try again.",
                    text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        } finally {
            System.setProperty(ApiClientOffline.BASE_URL_PROPERTY, baseUrl);
        }
    }

    @Test
    public void menuOpensClosesShowsEachScreenOnceCountsDraftsAndOpensSponsors() throws Exception {
        DataBaseHelper db = new DataBaseHelper(RuntimeEnvironment.getApplication());
        // One incident and two results are stored, and the menu counts the three together as
        // drafts.
        db.createIncident(new CreateIncident());
        db.createResult(new CreateResult());
        db.createResult(new CreateResult());
        logIn("agent@example.org", "agent123");
        openHome().findViewById(R.id.toolbar_three_rl_nav).performClick();
        View nav = home.findViewById(R.id.act_homt_rl_nav_lay);
        assertEquals(View.VISIBLE, nav.getVisibility());
        assertEquals("3", text(nav, R.id.layout_nav_tv_draft_count));
        nav.findViewById(R.id.layout_nav_rl_close).performClick();
        assertEquals(View.GONE, nav.getVisibility());

        int[] entries = {R.id.layout_nav_ll_view_res, R.id.layout_nav_ll_my_reports, R.id.layout_nav_ll_my_drafts,
                R.id.layout_nav_ll_send_res, R.id.layout_nav_ll_repo_inci, R.id.layout_nav_ll_view_inci};
        Class<?>[] screens = {ViewResultFragment.class, MyReportsFragment.class, MyDraftFragment.class,
                SendResultFragment.class, ReportIncidentFragment.class, ViewIncidentFragment.class};
        for (int i = 0; i < entries.length; i++) {
            // Each entry is tapped twice with the menu reopened first, and the back stack stays at
            // one entry, so the second tap does not stack another copy. waitForAnswers lets each
            // screen's requests finish before the next tap.
            for (int tap = 0; tap < 2; tap++) {
                home.showHideNav();
                nav.findViewById(entries[i]).performClick();
                assertEquals(screens[i], top(home).getClass());
                assertEquals(View.GONE, nav.getVisibility());
                assertEquals(1, home.getSupportFragmentManager().getBackStackEntryCount());
                waitForAnswers();
            }
            // Back returns to HomeFragment before the next entry is tried.
            home.onBackPressed();
            assertTrue(top(home) instanceof HomeFragment);
        }
        home.showHideNav();
        // The Home entry clears the back stack to zero.
        nav.findViewById(R.id.layout_nav_ll_home).performClick();
        assertEquals(0, home.getSupportFragmentManager().getBackStackEntryCount());

        home.showHideNav();
        // The info button closes the menu and starts SponsorActivity.
        nav.findViewById(R.id.layout_nav_rl_info).performClick();
        assertEquals(View.GONE, nav.getVisibility());
        assertEquals(SponsorActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sponsorsFromTheServerFillAThreeColumnGrid() throws Exception {
        logIn("agent@example.org", "agent123");
        SponsorActivity sponsors = Robolectric.buildActivity(SponsorActivity.class).setup().get();
        final RecyclerView rv = (RecyclerView) sponsors.findViewById(R.id.act_info_rv);
        waitFor(() -> rv.getAdapter() != null);
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals(3, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        assertEquals("Open Ballot Foundation", ((TextView) row(rv, 0)).getText().toString());
        assertEquals("Fair Count Initiative", ((TextView) row(rv, 2)).getText().toString());
    }
}
