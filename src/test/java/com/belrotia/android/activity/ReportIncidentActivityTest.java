/*
 * Drives the incident-report flow in Robolectric against the test server reached through
 * AppTestBase's http, logIn and waitFor helpers. openReportScreen signs up and logs in a new user,
 * stores the splash incident types in the session, and walks from HomeActivity's menu through
 * Proceed into ReportIncidentActivity. tapRow selects list rows once the main looper has run. The
 * tests check what a submit or a draft writes to the incident table, that IncidentAutoSynService
 * sends a queued report and empties the table, and that a reopened draft updates its own row
 * rather than adding another.
 */
package com.belrotia.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.belrotia.android.AppTestBase;
import com.belrotia.android.R;
import com.belrotia.android.model.CreateIncident;
import com.belrotia.android.service.IncidentAutoSynService;
import com.belrotia.android.util.AppSession;
import com.belrotia.android.util.DataBaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ReportIncidentActivityTest extends AppTestBase {

    /**
     * Set only by openReportScreen and read later for the expected place names and the bearer
     * token; the ward-agent test logs in through SendResultActivityTest.session and never sets it.
     */
    private AppSession session;
    /**
     * Reads the same incident table the activity writes, so the assertions see the rows stored by
     * the submit and draft buttons.
     */
    private final DataBaseHelper db = new DataBaseHelper(RuntimeEnvironment.getApplication());

    /** A fresh role-2 user taps Report Incident in the HomeActivity menu, then Proceed. */
    private ReportIncidentActivity openReportScreen(String email) throws Exception {
        // The sign-up sets the anonymous name "Owl", which the photo test later expects as the
        // reporter's first name once the anonymous box is ticked.
        http("POST", "signup", null, "application/x-www-form-urlencoded",
                "first_name=Ada&last_name=Obi&anonymous=Owl&email=" + email + "&mobile_number=0801&password=pass123");
        session = logIn(email, "pass123");
        // The splash endpoint's incident_type array is stored as a JSON string, so the report
        // screen has type rows to tap.
        session.setKeyIncidentType(new JSONObject(http("GET", "splash", null, null, null)[1]).getJSONArray("incident_type").toString());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.layout_nav_ll_repo_inci).performClick();
        // Idling the main looper commits the fragment the menu tap posted, so the Proceed button
        // exists before it is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.frag_repo_inci_bt_proceed).performClick();
        // Robolectric only records the started intent, so that intent is passed to a new
        // ReportIncidentActivity controller to open the screen.
        return Robolectric.buildActivity(ReportIncidentActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /**
     * The RecyclerView has no real window, so it is measured with unspecified specs and laid out
     * to 480 by 2000 before the view holder lookup; a position that is not bound in that box gives
     * a null holder and a NullPointerException.
     */
    static void tapRow(Activity activity, int rvId, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = activity.findViewById(rvId);
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 2000);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * A ward agent who picks state row 1 ("Birch") sends a CreateIncident with that state and
     * empty LGA and ward names. Concatenating the two names checks both at once, and a null name
     * fails because it concatenates as "null".
     */
    @Test
    public void wardAgentsNewStateSendsNoOldLgaOrWard() throws Exception {
        SendResultActivityTest.session("agent@example.org", "agent123");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.layout_nav_ll_repo_inci).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SendResultActivityTest.pick(home, R.id.layout_add_ll_state, 1);
        home.findViewById(R.id.frag_repo_inci_bt_proceed).performClick();
        CreateIncident sent = (CreateIncident) shadowOf(home).getNextStartedActivity().getSerializableExtra("CreateIncident");
        assertEquals("Birch", sent.getState_name());
        assertEquals("", sent.getLga_name() + sent.getWard_name());
    }

    /**
     * Each stage of a ready report is checked: the place line built from the session, then one
     * stored row with isReady 1 and sub type IT2S1, the sync service and thank-you screen started,
     * and after the service runs, the server's first listed incident with the note, type name,
     * LGA, anonymous name and a stored image key.
     */
    @Test
    public void reportWithPhotoIsQueuedThenSentByTheService() throws Exception {
        ReportIncidentActivity report = openReportScreen("ada@example.org");
        assertEquals(session.getKeyUserStateName() + ", " + session.getKeyUserLgaName() + ", " + session.getKeyUserWardName(),
                ((TextView) report.findViewById(R.id.act_report_inci_tv_place)).getText().toString());

        tapRow(report, R.id.act_report_inci_rv_type, 1);      // Vote buying
        tapRow(report, R.id.act_report_inci_rv_sub_type, 0);  // Cash for votes
        report.findViewById(R.id.act_report_inci_bt_select_image).performClick();
        // Four arbitrary bytes are enough here, because the picker result only needs a file URI.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        // The picker intent the button started is answered directly with RESULT_OK and the file
        // URI, as the gallery would.
        shadowOf(report).receiveResult(shadowOf(report).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ((EditText) report.findViewById(R.id.act_report_inci_et_note)).setText("Money handed out at the gate");
        ((CheckBox) report.findViewById(R.id.act_report_inci_cb_anonymous)).setChecked(true);
        report.findViewById(R.id.act_report_inci_bt_submit).performClick();

        List<CreateIncident> rows = db.getAllIncident();
        assertEquals(1, rows.size());
        assertEquals(1, rows.get(0).getIsReady());
        assertEquals("IT2S1", rows.get(0).getSub_incident_type_id());
        assertEquals(IncidentAutoSynService.class.getName(), shadowOf(report).getNextStartedService().getComponent().getClassName());
        assertEquals(ThankYouIncidentActivity.class.getName(), shadowOf(report).getNextStartedActivity().getComponent().getClassName());

        // Start id 1 with no flags runs the service by hand. Its work finishes asynchronously, so
        // waitFor polls until the table is empty.
        Robolectric.buildService(IncidentAutoSynService.class).create().startCommand(0, 1);
        waitFor(() -> db.getAllIncident().isEmpty());
        JSONObject listed = new JSONObject(http("GET", "incidents?page=1&limit=10", session.getKeyBearerToken(), null, null)[1])
                .getJSONArray("docs").getJSONObject(0);
        assertEquals("Money handed out at the gate", listed.getString("short_description"));
        assertEquals("Vote buying", listed.getJSONObject("incident_type").getString("name"));
        assertEquals(session.getKeyUserLgaName(), listed.getJSONObject("lga").getString("name"));
        assertEquals("Owl", listed.getJSONObject("user").getJSONObject("name").getString("first"));
        // The image key is a path under cloud-storage in the app's files dir, where the test
        // server keeps uploads.
        String key = listed.getJSONArray("images").getString(0);
        assertTrue(key, new File(RuntimeEnvironment.getApplication().getFilesDir(), "cloud-storage/" + key).isFile());
    }

    /**
     * Submit is refused with a toast while the type is missing, then while the sub type is
     * missing, and nothing is stored. A draft then saves isReady 0 with type IT1 and finishes.
     * Reopening it with From set to "Draft" restores the note, and choosing sub type row 1 and
     * submitting updates the same id to ready with IT1S2, still one row.
     */
    @Test
    public void submitNeedsTypeAndSubTypeAndADraftIsKeptThenFinished() throws Exception {
        ReportIncidentActivity report = openReportScreen("bea@example.org");
        report.findViewById(R.id.act_report_inci_bt_submit).performClick();
        assertEquals("Please select incident type", ShadowToast.getTextOfLatestToast());
        tapRow(report, R.id.act_report_inci_rv_type, 0);
        report.findViewById(R.id.act_report_inci_bt_submit).performClick();
        assertEquals("Please select incident sub type", ShadowToast.getTextOfLatestToast());
        assertTrue(db.getAllIncident().isEmpty());

        ((EditText) report.findViewById(R.id.act_report_inci_et_note)).setText("Later");
        report.findViewById(R.id.act_report_inci_bt_draft).performClick();
        assertTrue(report.isFinishing());
        CreateIncident draft = db.getAllIncident().get(0);
        assertEquals(0, draft.getIsReady());
        assertEquals("IT1", draft.getIncident_type_id());

        // The draft reopens with its choices (as the drafts list opens it) and is sent as the same row.
        ReportIncidentActivity again = Robolectric.buildActivity(ReportIncidentActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ReportIncidentActivity.class).putExtra("From", "Draft").putExtra("CreateIncident", draft)).setup().get();
        assertEquals("Later", ((EditText) again.findViewById(R.id.act_report_inci_et_note)).getText().toString());
        tapRow(again, R.id.act_report_inci_rv_sub_type, 1);
        again.findViewById(R.id.act_report_inci_bt_submit).performClick();
        List<CreateIncident> rows = db.getAllIncident();
        assertEquals(1, rows.size());
        assertEquals(draft.getId(), rows.get(0).getId());
        assertEquals(1, rows.get(0).getIsReady());
        assertEquals("IT1S2", rows.get(0).getSub_incident_type_id());
    }
}
