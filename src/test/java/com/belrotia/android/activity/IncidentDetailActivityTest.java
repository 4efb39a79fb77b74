/*
 * Checks the incident detail screen end to end. It seeds one incident and 11 comments on the stub
 * server, then opens the screen with the same extras other screens send. After the first page of
 * comments arrives, it loads the rest, rejects a blank comment and posts a real one. The screen's
 * counters and the server's stored counts must then agree. The helpers read the detail field, so
 * they work only after the test has built the activity.
 */
package com.belrotia.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrotia.android.AppTestBase;
import com.belrotia.android.R;
import com.belrotia.android.util.AppSession;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class IncidentDetailActivityTest extends AppTestBase {

    private IncidentDetailActivity detail;

    private String text(int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    private int comments() {
        return ((RecyclerView) detail.findViewById(R.id.act_inci_detail_rv)).getAdapter().getItemCount();
    }

    /**
     * measure(0, 0) passes an unspecified spec, so the list takes the height of all its rows.
     * After layout at 480 px wide each row has a view holder; a row not laid out would have none,
     * and this call would fail.
     */
    private String commentText(int position) {
        RecyclerView rv = detail.findViewById(R.id.act_inci_detail_rv);
        rv.measure(0, 0);
        rv.layout(0, 0, 480, rv.getMeasuredHeight());
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.rowitem_comment_tv_text)).getText().toString();
    }

    @Test
    public void showsIncidentCountsViewPagesCommentsAndPostsOne() throws Exception {
        AppSession session = logIn("agent@example.org", "agent123");
        String bearer = session.getKeyBearerToken();
        // The server's answer holds the new incident's _id, which the comments and the screen's
        // intent refer to.
        String id = new JSONObject(http("POST", "incidents", bearer, "application/json", "{\"incident_type\":\"IT4\",\"sub_categorie_id\":\"IT4S2\","
                + "\"location\":{\"state\":\"Amber\",\"lga\":\"\",\"ward\":\"\"},\"short_description\":\"Officials threatened\","
                + "\"isAnonymous\":false,\"images\":[],\"video\":[]}")[1]).getString("_id");
        // Eleven comments, one more than the first page of ten, so the load-more link is shown.
        for (int i = 1; i <= 11; i++) {
            http("POST", "comment", bearer, "application/x-www-form-urlencoded", "incident=" + id + "&text=c" + i);
        }

        // The intent ViewIncidentFragment and PostedReportsFragment send.
        detail = Robolectric.buildActivity(IncidentDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), IncidentDetailActivity.class)
                .putExtra("incidentId", id).putExtra("subIncidentTypeName", "Threats to officials")).setup().get();
        // The first page holds ten comments, newest first, so c11 sits at position 0.
        waitFor(() -> comments() == 10);
        assertEquals("Intimidation", text(R.id.act_inci_detail_tv_type));
        assertEquals("Threats to officials", text(R.id.act_inci_detail_tv_sub_type));
        assertEquals("Amber", text(R.id.act_inci_detail_tv_place));
        assertEquals("Officials threatened", text(R.id.act_inci_detail_tv_desc));
        assertEquals("Sam Agent", text(R.id.act_inci_detail_tv_user));
        // Opening the screen counted one view, and the total shows all 11 comments although only
        // ten are listed.
        assertEquals("1", text(R.id.act_inci_detail_tv_views));
        assertEquals("11", text(R.id.act_inci_detail_tv_comments));
        assertEquals("c11", commentText(0));

        View loadMore = detail.findViewById(R.id.act_inci_detail_tv_load_more);
        assertEquals(View.VISIBLE, loadMore.getVisibility());
        loadMore.performClick();
        waitFor(() -> comments() == 11);
        // Every loaded comment has a row laid out by the screen itself, so it can be scrolled to.
        assertEquals(11, ((RecyclerView) detail.findViewById(R.id.act_inci_detail_rv)).getChildCount());
        // The second page appends the last comment, the oldest (c1), at position 10. The link
        // hides because nothing is left to load.
        assertEquals("c1", commentText(10));
        assertEquals(View.GONE, loadMore.getVisibility());

        EditText et = detail.findViewById(R.id.act_inci_detail_et_comment);
        // Whitespace alone counts as an empty comment and is refused before any request is sent.
        et.setText("   ");
        detail.findViewById(R.id.act_inci_detail_bt_send).performClick();
        assertEquals("Please enter comment", ShadowToast.getTextOfLatestToast());

        et.setText("Police have arrived");
        detail.findViewById(R.id.act_inci_detail_bt_send).performClick();
        // After the post, the list reloads to a first page of ten with the new comment on top, the
        // count rises to 12 and the field is cleared.
        waitFor(() -> comments() == 10 && commentText(0).equals("Police have arrived"));
        assertEquals("12", text(R.id.act_inci_detail_tv_comments));
        assertEquals("", et.getText().toString());
        // Reads the first incident of the server's first page, checking that the counts were also
        // stored on the server.
        JSONObject onServer = new JSONObject(http("GET", "incidents?page=1&limit=10", bearer, null, null)[1]).getJSONArray("docs").getJSONObject(0);
        assertEquals(12, onServer.getInt("comments"));
        assertEquals(1, onServer.getInt("view"));
    }
}
