/*
 * Checks the home page that a newly registered user gets in HomeActivity: which nav entries it
 * shows and hides, where each entry leads, and the draft badge. Drafts are put in the local
 * database before the user is made, and the badge is read on first display. Adding one more draft,
 * then pausing and resuming the activity, must raise the count.
 */
package com.belrotia.android.fragment;

import static com.belrotia.android.fragment.HomeFragmentTest.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.belrotia.android.AppTestBase;
import com.belrotia.android.R;
import com.belrotia.android.activity.HomeActivity;
import com.belrotia.android.activity.SponsorActivity;
import com.belrotia.android.model.CreateIncident;
import com.belrotia.android.model.CreateResult;
import com.belrotia.android.util.DataBaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class NewHomeFragmentTest extends AppTestBase {

    @Test
    public void newUserHomeShowsItsEntriesAndTheDraftCount() throws Exception {
        DataBaseHelper db = new DataBaseHelper(RuntimeEnvironment.getApplication());
        // Two incident drafts and one result draft make the badge read 3.
        db.createIncident(new CreateIncident());
        db.createIncident(new CreateIncident());
        db.createResult(new CreateResult());
        newUser("ada@example.org");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        assertEquals(NewHomeFragment.class, top(home).getClass());
        View page = top(home).getView();
        assertEquals("3", text(page, R.id.layout_nav_tv_draft_count));
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_nav_tv_draft_count).getVisibility());

        // Role 2 has no home, view results or view incidents, on the page nor in HomeActivity's menu.
        for (View root : new View[]{page, home.findViewById(R.id.act_homt_rl_nav_lay)}) {
            // Each id is checked both under the page and under the activity's nav panel, so both
            // menus must hide all three entries.
            for (int id : new int[]{R.id.layout_nav_ll_home, R.id.layout_nav_ll_view_res, R.id.layout_nav_ll_view_inci}) {
                assertEquals(View.GONE, root.findViewById(id).getVisibility());
            }
        }
        int[] entries = {R.id.layout_nav_ll_my_reports, R.id.layout_nav_ll_my_drafts, R.id.layout_nav_ll_send_res,
                R.id.layout_nav_ll_repo_inci};
        Class<?>[] screens = {MyReportsFragment.class, MyDraftFragment.class, SendResultFragment.class,
                ReportIncidentFragment.class};
        // entries and screens pair up by index. Each tap must put the matching fragment on top,
        // and going back must return to NewHomeFragment before the next entry is tried.
        for (int i = 0; i < entries.length; i++) {
            page.findViewById(entries[i]).performClick();
            assertEquals(screens[i], top(home).getClass());
            // Lets any answers the opened screen asked for come back before it is left.
            waitForAnswers();
            home.onBackPressed();
            assertEquals(NewHomeFragment.class, top(home).getClass());
        }
        // The info area opens SponsorActivity as a new activity rather than a fragment.
        page.findViewById(R.id.layout_nav_rl_info).performClick();
        assertEquals(SponsorActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Back from another screen, the badge is counted again.
        db.createResult(new CreateResult());
        controller.pause().resume();
        // page is the view read at the start, so the same badge view is expected to show 4 after
        // the resume.
        assertEquals("4", text(page, R.id.layout_nav_tv_draft_count));
    }
}
