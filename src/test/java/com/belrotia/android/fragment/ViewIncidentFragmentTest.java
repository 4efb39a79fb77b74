/*
 * Runs the View Incidents list of HomeActivity against twelve incidents posted by a logged-in
 * agent, and checks paging, a failed page, pull-to-refresh and the filter screen. The list shows
 * newest first and holds 10 rows at first, then 12 after a scroll to the bottom. A failed page
 * keeps the rows already shown and is asked for again on the next scroll. The filter result
 * narrows the list to one incident type sorted by views.
 */
package com.belrotia.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belrotia.android.AppTestBase;
import com.belrotia.android.R;
import com.belrotia.android.activity.FilterActivity;
import com.belrotia.android.activity.HomeActivity;
import com.belrotia.android.rest.ApiClientOffline;
import com.belrotia.android.util.AppSession;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class ViewIncidentFragmentTest extends AppTestBase {

    private HomeActivity home;

    /**
     * Looks the list up again on each call, since waitFor polls it before the fragment's views may
     * exist.
     */
    private RecyclerView grid() {
        return home.findViewById(R.id.frag_view_inci_rv);
    }

    private String cell(int position, int id) {
        RecyclerView rv = grid();
        // A measure spec of 0 is UNSPECIFIED. Measuring with it and then laying out 480 wide at
        // the measured height lets the list bind holders for its rows, so
        // findViewHolderForAdapterPosition finds the one asked for.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, rv.getMeasuredHeight());
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private void scrollToBottom() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        NestedScrollView nsv = home.findViewById(R.id.frag_view_inci_nsv);
        // Scrolling to the top first makes the second scrollTo a real change even if the view
        // already sits at the bottom, since scrollTo to the current offset raises no scroll
        // callback.
        nsv.scrollTo(0, 0);
        // The bottom offset is the content height minus the viewport height.
        nsv.scrollTo(0, nsv.getChildAt(0).getMeasuredHeight() - nsv.getMeasuredHeight());
    }

    @Test
    public void listPagesRefreshesAndFilters() throws Exception {
        AppSession session = logIn("agent@example.org", "agent123");
        String location = "\"location\":{\"state\":\"Amber\",\"lga\":\"Amber Hills\",\"ward\":\"Amber Hills Central\"}";
        String viewedId = "";
        for (int i = 1; i <= 12; i++) {
            // Incidents 4, 8 and 12 get type IT2, and the other nine get IT1.
            String type = i % 4 == 0 ? "IT2" : "IT1";
            String[] answer = http("POST", "incidents", session.getKeyBearerToken(), "application/json", "{\"incident_type\":\"" + type
                    + "\",\"sub_categorie_id\":\"" + type + "S1\"," + location + ",\"short_description\":\"note " + i
                    + "\",\"isAnonymous\":false,\"images\":[],\"video\":[]}");
            assertEquals("200", answer[0]);
            if (i == 4) viewedId = new JSONObject(answer[1]).getString("_id");
        }
        // Fetching incident 4 once gives it the single view that is read later at position 8 and
        // that the views sort uses.
        http("GET", "incidents/" + viewedId, session.getKeyBearerToken(), null, null);

        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.layout_nav_ll_view_inci).performClick();
        waitFor(() -> grid() != null && grid().getAdapter() != null && grid().getAdapter().getItemCount() == 10);
        assertEquals("Vote buying", cell(0, R.id.rowitem_incident_tv_type));
        assertEquals("Amber, Amber Hills", cell(0, R.id.rowitem_incident_tv_place));
        // Newest first: position 0 is note 12, an IT2 incident, and position 8 is note 12 minus 8,
        // which is note 4.
        assertEquals("note 12", cell(0, R.id.rowitem_incident_tv_desc));
        assertEquals("0", cell(0, R.id.rowitem_incident_tv_comments));
        assertEquals("1", cell(8, R.id.rowitem_incident_tv_views));
        View color = grid().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rowitem_incident_view_color);
        assertEquals(Color.parseColor("#F9A825"), ((ColorDrawable) color.getBackground()).getColor());

        // A page that fails keeps the incidents shown, and the next scroll asks for it again.
        System.setProperty(ApiClientOffline.BASE_URL_PROPERTY, "http://127.0.0.1:1/");
        scrollToBottom();
        waitForAnswers();
        System.setProperty(ApiClientOffline.BASE_URL_PROPERTY, baseUrl);
        assertEquals(10, grid().getAdapter().getItemCount());
        assertEquals(View.GONE, home.findViewById(R.id.frag_view_inci_tv_no_data).getVisibility());
        scrollToBottom();
        waitFor(() -> grid().getAdapter().getItemCount() == 12);
        scrollToBottom();   // the last page: nothing more is asked for
        // Waits and idles the looper so that any stray request would have time to land before the
        // count is checked.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12, grid().getAdapter().getItemCount());

        // The refresh listener that SwipeRefreshLayout keeps in its private mListener field is
        // called directly, as a pull would, and the list falls back to its first 10 rows.
        SwipeRefreshLayout srl = home.findViewById(R.id.frag_view_inci_srl);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(srl, "mListener")).onRefresh();
        waitFor(() -> grid().getAdapter().getItemCount() == 10);

        home.findViewById(R.id.toolbar_rl_filter).performClick();
        Intent filter = shadowOf(home).getNextStartedActivity();
        assertEquals(FilterActivity.class.getName(), filter.getComponent().getClassName());
        Intent chosen = new Intent().putExtra("sortBy", 3).putExtra("incidentTypeId", "IT2").putExtra("incidentTypeName", "Vote buying");
        // Every place key is sent as an empty string, so only the type and the sort choose the
        // rows.
        for (String key : new String[]{"stateId", "stateName", "lgaId", "lgaName", "wardId", "wardName", "puId", "puName"}) {
            chosen.putExtra(key, "");
        }
        shadowOf(home).receiveResult(filter, Activity.RESULT_OK, chosen);
        // Only the three IT2 incidents remain. sortBy 3 is labelled Most views and puts note 4,
        // the only viewed one, first.
        waitFor(() -> grid().getAdapter().getItemCount() == 3);
        assertEquals("Most views", ((TextView) home.findViewById(R.id.frag_view_inci_tv_sort_by)).getText().toString());
        assertEquals("note 4", cell(0, R.id.rowitem_incident_tv_desc));
    }
}
