/*
 * Tests sending election results: choosing an election type and place on HomeActivity's
 * send-result screen, then filling, drafting and submitting SendResultActivity against the test
 * server. Public static helpers build the session lists the splash step stores, create users,
 * build the CreateResult the home screen sends, and open the activity. Once the activity is open
 * they type votes and pick a photo; other tests reuse session, pick and open. Each test runs them
 * in order: session first, then a screen opened from it, then clicks checked through Robolectric
 * shadows, the local DataBaseHelper tables and server answers.
 */
package com.belrotia.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.belrotia.android.fragment.HomeFragmentTest.postResult;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrotia.android.AppTestBase;
import com.belrotia.android.R;
import com.belrotia.android.model.CreateResult;
import com.belrotia.android.util.AppConstants;
import com.belrotia.android.util.AppSession;
import com.belrotia.android.util.DataBaseHelper;
import com.belrotia.android.util.PUDataBaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SendResultActivityTest extends AppTestBase {

    /**
     * Shorthand for the Robolectric application, used as the Context for helpers and file paths
     * throughout.
     */
    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A session with the lists the splash stores, and the bundled locations in place. */
    public static AppSession session(String email, String password) throws Exception {
        // Logs in first, so the splash call below is made with the user's session already stored.
        AppSession session = logIn(email, password);
        JSONObject splash = new JSONObject(http("GET", "splash", null, null, null)[1]);
        // The party, presidential-state and governor-state lists are stored as JSON strings in the
        // session, in the form the form screens read them.
        session.setKeyParty(splash.getJSONArray("party").toString());
        session.setKeyPresidentialState(splash.getJSONArray("state_presidential").toString());
        session.setKeyGovernorshipState(splash.getJSONArray("state_governor").toString());
        // The polling-unit database is opened for writing and then filled by copyDatabase, so
        // location lookups such as the state pickers have rows.
        PUDataBaseHelper pu = new PUDataBaseHelper(app());
        pu.getWritableDatabase();
        pu.copyDatabase(app());
        return session;
    }

    /** A new role 2 user, posted to a ward by the server. */
    public static AppSession appUser(String email) throws Exception {
        // The anonymous field is left empty and the password is "pw", which session uses to log
        // in.
        http("POST", "signup", null, "application/x-www-form-urlencoded",
                "first_name=Ada&last_name=Obi&anonymous=&mobile_number=1&password=pw&email=" + email);
        return session(email, "pw");
    }

    /** The CreateResult SendResultFragment sends for the session's place. */
    public static CreateResult sessionPlace(AppSession s, int electionType) {
        CreateResult r = new CreateResult();
        r.setId(-1);
        r.setElection_type(electionType);
        r.setState_name(s.getKeyUserStateName());
        r.setLga_name(s.getKeyUserLgaName());
        r.setWard_name(s.getKeyUserWardName());
        r.setState_id(s.getKeyUserStateId());
        r.setLga_id(s.getKeyUserLgaId());
        r.setWard_id(s.getKeyUserWardId());
        r.setParties_data("");
        r.setTotal_reg_voters("0");
        r.setAccredited_voters("");
        r.setTotal_votes("");
        r.setMedia_path("");
        r.setNote("");
        r.setIsReady(3);
        return r;
    }

    /**
     * Sets SendResultActivity as the target on the caller's intent, so callers pass only extras.
     * It then waits until the registered-voters text is no longer "0", the sign that the form has
     * loaded.
     */
    public static SendResultActivity open(Intent intent) throws Exception {
        SendResultActivity activity = Robolectric.buildActivity(SendResultActivity.class,
                intent.setClass(app(), SendResultActivity.class)).setup().get();
        waitFor(() -> !((TextView) activity.findViewById(R.id.act_send_res_tv_reg_voters)).getText().toString().equals("0"));
        return activity;
    }

    public static SendResultActivity open(String from, CreateResult result) throws Exception {
        return open(new Intent().putExtra("From", from).putExtra("CreateResult", result));
    }

    /**
     * getChildAt gives the row-th attached child, which matches the adapter position only while
     * the list is at the top and all rows are laid out.
     */
    public static EditText vote(Activity a, int row) {
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.act_send_res_rv);
        return (EditText) rv.getChildAt(row).findViewById(R.id.rowitem_send_result_et_votes);
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** A small real JPEG under the app's files dir, as a picked photo. */
    public static void pickPhoto(Activity a) throws Exception {
        // A 40 by 30 bitmap compressed to JPEG at quality 90 gives a decodable image rather than
        // arbitrary bytes.
        File file = new File(app().getFilesDir(), "sheet.jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        a.findViewById(R.id.act_send_res_bt_gallery).performClick();
        // The gallery intent the button started is answered with RESULT_OK and the file URI.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
    }

    /**
     * Clicks a place field, checks that it opens SelectStateOfflineActivity, and runs that picker
     * with the same request. It clicks the given row (position and id both equal row) and hands
     * the picker's result back to home. The request is returned so callers can check extras such
     * as electionType or stateId.
     */
    static Intent pick(Activity home, int id, int row) {
        home.findViewById(id).performClick();
        Intent request = shadowOf(home).getNextStartedActivity();
        assertEquals(SelectStateOfflineActivity.class.getName(), request.getComponent().getClassName());
        SelectStateOfflineActivity picker = Robolectric.buildActivity(SelectStateOfflineActivity.class, request).setup().get();
        ListView lv = (ListView) picker.findViewById(R.id.act_select_state_lv);
        lv.performItemClick(null, row, row);
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        return request;
    }

    private static HomeActivity sendResultScreen() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.layout_nav_ll_send_res).performClick();
        // Idling commits the fragment the menu tap posted, so its buttons can be found on home.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return home;
    }

    /**
     * Clicks Proceed and checks that the next screen is SendResultActivity with From "SendResult".
     * It returns the CreateResult passed along.
     */
    private static CreateResult proceed(HomeActivity home) {
        home.findViewById(R.id.act_send_res_bt_proceed).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SendResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("SendResult", next.getStringExtra("From"));
        return (CreateResult) next.getSerializableExtra("CreateResult");
    }

    /**
     * Before an election type is chosen, Proceed and the state field each show their own toast;
     * the two messages differ in capitalization, and both are matched exactly. Choosing the state
     * election passes electionType 2 to the state picker. The LGA picker gets the chosen state's
     * id S02, and ward row 1 gives W020202.
     */
    @Test
    public void superAgentChoosesElectionTypeThenStateLgaAndWard() throws Exception {
        session("agent@example.org", "agent123");
        HomeActivity home = sendResultScreen();

        home.findViewById(R.id.act_send_res_bt_proceed).performClick();
        assertEquals("Please Select Election Type", ShadowToast.getTextOfLatestToast());
        home.findViewById(R.id.layout_add_ll_state).performClick();
        assertEquals("Please select Election Type", ShadowToast.getTextOfLatestToast());

        home.findViewById(R.id.frag_send_res_bt_state_elec).performClick();
        assertEquals(2, pick(home, R.id.layout_add_ll_state, 1).getIntExtra("electionType", 0));
        assertEquals("S02", pick(home, R.id.layout_add_ll_lga, 0).getStringExtra("stateId"));
        pick(home, R.id.layout_add_ll_ward, 1);

        CreateResult result = proceed(home);
        assertEquals(2, result.getElection_type());
        assertEquals("Birch", result.getState_name());
        assertEquals("Birch Point", result.getLga_name());
        assertEquals("W020202", result.getWard_id());
    }

    @Test
    public void appUserKeepsOwnPlaceAndAgentNeedsAState() throws Exception {
        AppSession s = appUser("ada@example.org");
        HomeActivity home = sendResultScreen();
        home.findViewById(R.id.layout_add_ll_state).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        home.findViewById(R.id.frag_send_res_bt_pres_elec).performClick();
        CreateResult result = proceed(home);
        assertEquals(1, result.getElection_type());
        assertEquals(s.getKeyUserWardId(), result.getWard_id());
        assertEquals(s.getKeyUserWardName(), result.getWard_name());

        // A super agent whose account has no place yet.
        s.createLoginSession("U0001", "Sam", "Agent", "", 3, "agent@example.org", "", "", "", "", "", "", "", true,
                s.getKeyAccessToken(), s.getKeyRefreshToken());
        home = sendResultScreen();
        home.findViewById(R.id.frag_send_res_bt_pres_elec).performClick();
        home.findViewById(R.id.act_send_res_bt_proceed).performClick();
        assertEquals("Please Select State Atleast", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /**
     * The confirm popup names the election and "state - LGA - ward". Its positive button leaves
     * the form open, showing 711 registered voters and five party rows starting with UPA. Votes of
     * 120 and 80 make the total 200 and set isPartyResultChanged.
     */
    @Test
    public void formListsPartiesAddsVotesAndShowsRegisteredVoters() throws Exception {
        AppSession s = session("agent@example.org", "agent123");
        SendResultActivity a = open("SendResult", sessionPlace(s, 1));

        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        AlertDialog popup = (AlertDialog) dialogs.get(0);
        assertEquals("Send the Presidential result for Amber - Amber Hills - Amber Hills Central?",
                ((TextView) popup.findViewById(android.R.id.message)).getText().toString());
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(a.isFinishing());

        assertEquals("711", ((TextView) a.findViewById(R.id.act_send_res_tv_reg_voters)).getText().toString());
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.act_send_res_rv);
        assertEquals(5, rv.getChildCount());
        assertEquals("UPA", ((TextView) rv.getChildAt(0).findViewById(R.id.rowitem_send_result_tv_short_name)).getText());
        vote(a, 0).setText("120");
        vote(a, 3).setText("80");
        assertEquals("200", ((EditText) a.findViewById(R.id.act_send_res_et_total_votes)).getText().toString());
        assertTrue(a.isPartyResultChanged);
    }

    /**
     * A draft with a photo, 42 votes in row 1 and 50 accredited is stored with isReady 0, election
     * type 2, vote 42 at index 1 of the parties JSON, and a media path to an existing file.
     * Reopened as "Draft", it shows those values; changing the vote to 45 and drafting again still
     * leaves one row, now holding 45.
     */
    @Test
    public void draftIsStoredAndUpdatedWhenReopened() throws Exception {
        AppSession s = session("agent@example.org", "agent123");
        SendResultActivity a = open("SendResult", sessionPlace(s, 2));
        pickPhoto(a);
        vote(a, 1).setText("42");
        type(a, R.id.act_send_res_et_accredited, "50");
        a.findViewById(R.id.act_send_res_bt_draft).performClick();
        assertTrue(a.isFinishing());

        DataBaseHelper db = new DataBaseHelper(app());
        CreateResult draft = db.getAllResult().get(0);
        assertEquals(0, draft.getIsReady());
        assertEquals(2, draft.getElection_type());
        assertEquals(42, new JSONArray(draft.getParties_data()).getJSONObject(1).getLong("vote"));
        assertTrue(new File(draft.getMedia_path()).exists());

        a = open("Draft", draft);
        assertEquals("42", vote(a, 1).getText().toString());
        assertEquals("50", ((EditText) a.findViewById(R.id.act_send_res_et_accredited)).getText().toString());
        vote(a, 1).setText("45");
        a.findViewById(R.id.act_send_res_bt_draft).performClick();
        assertEquals(1, db.getAllResult().size());
        assertEquals(45, new JSONArray(db.getResult(draft.getId()).getParties_data()).getJSONObject(1).getLong("vote"));
    }

    @Test
    public void earlierVotesReloadIntoTheirOwnPartiesOnSixParties() throws Exception {
        AppSession s = appUser("cy@example.org");
        JSONArray parties = new JSONArray(s.getKeyParty());
        // A sixth party is added as a copy of entry 4 with _id PTY6. The copy goes through
        // toString, so changing _id does not alter entry 4; put adds to the same array, which is
        // then stored.
        s.setKeyParty(parties.put(new JSONObject(parties.getJSONObject(4).toString()).put("_id", "PTY6")).toString());
        postResult(s.getKeyBearerToken(), "result/governor", s.getKeyUserStateName(), s.getKeyUserLgaName(),
                s.getKeyUserWardName(), 10, 5);
        // showPopup false skips the confirm dialog, so the form can be read at once.
        SendResultActivity a = open(new Intent().putExtra("showPopup", false).putExtra("From", "SendResult")
                .putExtra("CreateResult", sessionPlace(s, 2)));
        StringBuilder shown = new StringBuilder();
        for (int row = 0; row < 6; row++) {
            shown.append(vote(a, row).getText()).append(';');
        }
        // The earlier result's 10 and 5 fill the PTY1 and PTY2 rows, and the four rows without
        // votes stay empty. Typing 12 in row 0 makes the total 12 + 5 = 17.
        assertEquals("10;5;;;;;", shown.toString());
        vote(a, 0).setText("12");
        assertEquals("17", ((EditText) a.findViewById(R.id.act_send_res_et_total_votes)).getText().toString());
    }

    @Test
    public void changeOfEarlierResultIsSentOrSaysLocked() throws Exception {
        AppSession s = appUser("bo@example.org");
        // The app user's own ward result: PTY1 10 and PTY2 5, 20 accredited and 15 valid. http
        // returns the status at index 0 and the body at index 1.
        String body = "{\"results\":[{\"party\":\"PTY1\",\"vote\":10},{\"party\":\"PTY2\",\"vote\":5}],\"location\":"
                + "{\"state\":\"" + s.getKeyUserStateName() + "\",\"lga\":\"" + s.getKeyUserLgaName() + "\",\"ward\":\""
                + s.getKeyUserWardName() + "\"},\"accredited\":20,\"valid\":15,\"note\":\"\",\"image\":\"k.jpg\"}";
        assertEquals("200", http("POST", "result/presidential", s.getKeyBearerToken(), "application/json", body)[0]);

        // As My Results opens it.
        Intent mine = new Intent().putExtra("showPopup", false).putExtra("From", "SendResult")
                .putExtra("CreateResult", sessionPlace(s, 1));
        SendResultActivity a = open(mine);
        // Opening the form the way My Results does loads the stored vote and accredited count back
        // into the fields.
        assertEquals("10", vote(a, 0).getText().toString());
        assertEquals("20", ((EditText) a.findViewById(R.id.act_send_res_et_accredited)).getText().toString());
        vote(a, 0).setText("12");
        a.findViewById(R.id.act_send_res_bt_submit).performClick();
        // The submit finishes asynchronously, so the test waits for the activity to finish before
        // checking the thank-you screen and the server's stored vote of 12.
        waitFor(() -> a.isFinishing());
        assertEquals(ThankYouResultActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        JSONObject detail = new JSONObject(http("GET", "user/presidential/result/detail?ward=" + s.getKeyUserWardId(),
                s.getKeyBearerToken(), null, null)[1]);
        assertEquals(12, detail.getJSONArray("results").getJSONObject(0).getLong("vote"));

        // A super agent's result over the state locks it.
        String agent = "Bearer " + new JSONObject(http("POST", "login", AppConstants.AUTHORIZATION_TOKEN,
                "application/x-www-form-urlencoded", "grant_type=password&scope=&username=agent@example.org&password=agent123")[1])
                .getString("access_token");
        // A state-level (result_level 1) super-agent result over the user's state makes the same
        // resubmission fail with the locked toast, and the form stays open.
        assertEquals("200", http("POST", "result/super-agent/presidential", agent, "application/json",
                "{\"results\":[{\"party\":\"PTY3\",\"vote\":9}],\"location\":{\"state\":\"" + s.getKeyUserStateName()
                        + "\"},\"result_level\":1,\"accredited\":9,\"valid\":9,\"note\":\"\",\"image\":\"k.jpg\"}")[0]);
        SendResultActivity b = open(mine);
        b.findViewById(R.id.act_send_res_bt_submit).performClick();
        waitFor(() -> "This result is locked and cannot be changed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(b.isFinishing());
    }
}
