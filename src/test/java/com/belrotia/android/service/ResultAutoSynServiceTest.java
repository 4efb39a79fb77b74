/*
 * Runs the result sync service end to end: through the send-result screen and, separately, from
 * rows written straight into the database. Through the screen, submitting needs a photo, which the
 * camera writes through a FileProvider address. Online, a submit queues the row and starts the
 * service. Offline, it hands SMS text to the thank-you screen and waits for the connectivity
 * receiver to start the service. Seeded rows check that repeated starts send once, that rows with
 * a missing vote count or a missing photo stay, and that offline, a failed upload, an unreachable
 * server or a refused token each leave the row and stop the service.
 */
package com.belrotia.android.service;

import static com.belrotia.android.activity.SendResultActivityTest.app;
import static com.belrotia.android.activity.SendResultActivityTest.open;
import static com.belrotia.android.activity.SendResultActivityTest.pickPhoto;
import static com.belrotia.android.activity.SendResultActivityTest.session;
import static com.belrotia.android.activity.SendResultActivityTest.sessionPlace;
import static com.belrotia.android.activity.SendResultActivityTest.type;
import static com.belrotia.android.activity.SendResultActivityTest.vote;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.ImageView;

import com.belrotia.android.AppTestBase;
import com.belrotia.android.R;
import com.belrotia.android.activity.SendResultActivity;
import com.belrotia.android.activity.ThankYouResultActivity;
import com.belrotia.android.model.CreateResult;
import com.belrotia.android.receiver.ConnectivityChangeReceiver;
import com.belrotia.android.rest.ApiClientOffline;
import com.belrotia.android.util.AppSession;
import com.belrotia.android.util.DataBaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

public class ResultAutoSynServiceTest extends AppTestBase {

    /** FileProvider keeps its roots per authority in a static map; each test has a new files dir. */
    @Before
    public void clearFileProviderRoots() throws Exception {
        // FileProvider's static cache is reached by reflection and cleared, so roots are read
        // again for this test's files dir; otherwise camera addresses would resolve against an
        // earlier test's folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Runs the service until the row is gone; the server then shows the votes and the photo is in the cloud folder. */
    private void runServiceUntilSent(AppSession s, String type, String place, long firstVote) throws Exception {
        // A single start; the wait below polls the database rather than the service.
        Robolectric.buildService(ResultAutoSynService.class).create().startCommand(0, 1);
        DataBaseHelper db = new DataBaseHelper(app());
        // An empty result table means every queued row was sent and deleted.
        waitFor(() -> db.getAllResult().isEmpty());
        // The place is a query such as "ward=<id>" and the type is the election path segment, e.g.
        // presidential.
        JSONObject result = new JSONObject(http("GET", "result/" + type + "?" + place, s.getKeyBearerToken(), null, null)[1]);
        JSONArray parties = result.getJSONArray("partyData");
        assertEquals("UPA", parties.getJSONObject(0).getString("short_name"));
        // The first party entry must be UPA with the vote entered.
        assertEquals(firstVote, parties.getJSONObject(0).getLong("vote"));
        // The user's own detail gives the stored image key, which must exist under the files dir's
        // cloud-storage folder.
        JSONObject mine = new JSONObject(http("GET", "user/" + type + "/result/detail?" + place, s.getKeyBearerToken(), null, null)[1]);
        assertTrue(new File(app().getFilesDir(), "cloud-storage/" + mine.getString("image")).exists());
    }

    @Test
    public void submitQueuesTheResultAndTheServiceSendsIt() throws Exception {
        AppSession s = session("agent@example.org", "agent123");
        DataBaseHelper db = new DataBaseHelper(app());
        SendResultActivity a = open("SendResult", sessionPlace(s, 1));
        // Votes 300 and 100 give the total of 400 checked later; accredited is 420.
        vote(a, 0).setText("300");
        vote(a, 1).setText("100");
        type(a, R.id.act_send_res_et_accredited, "420");
        a.findViewById(R.id.act_send_res_bt_submit).performClick();
        // Without a photo the submit is refused with a toast and nothing is queued.
        assertEquals("Please add a photo of the result sheet", ShadowToast.getTextOfLatestToast());
        assertTrue(db.getAllResult().isEmpty());

        // The camera writes its photo through the FileProvider address it was given.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        // CAMERA permission was granted just above, so the click can start the capture intent.
        a.findViewById(R.id.act_send_res_bt_camera).performClick();
        Intent camera = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The capture output is a content address under the app's provider authority.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.belrotia.android.provider", output.getAuthority());
        // Plays the camera by writing a 64x48 JPEG through that address.
        try (OutputStream out = app().getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries null data, so the activity must read the photo from the address it
        // handed out.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(((ImageView) a.findViewById(R.id.act_send_res_iv_photo)).getDrawable() != null);

        a.findViewById(R.id.act_send_res_bt_submit).performClick();
        CreateResult row = db.getAllResult().get(0);
        assertEquals(1, row.getIsReady());
        // Total is the sum of the votes entered: 300 + 100 = 400.
        assertEquals("400", row.getTotal_votes());
        // Online, a submit starts the sync service right away.
        assertEquals(ResultAutoSynService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        Intent thanks = shadowOf(a).getNextStartedActivity();
        assertEquals(ThankYouResultActivity.class.getName(), thanks.getComponent().getClassName());
        // No SMS text is passed when the network is up.
        assertNull(thanks.getStringExtra("sms"));

        // Type 1 is read back as presidential with UPA at 300.
        runServiceUntilSent(s, "presidential", "ward=" + s.getKeyUserWardId(), 300);
    }

    @Test
    public void offlineResultGoesBySmsAndWaitsForTheNetwork() throws Exception {
        AppSession s = session("agent@example.org", "agent123");
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the submit must take the offline path.
        shadowOf(cm).setActiveNetworkInfo(null);

        DataBaseHelper db = new DataBaseHelper(app());
        SendResultActivity a = Robolectric.buildActivity(SendResultActivity.class, new Intent(app(), SendResultActivity.class)
                .putExtra("From", "SendResult").putExtra("CreateResult", sessionPlace(s, 2))).setup().get();
        // The vote fields may not exist right after setup, so poll until the first one does.
        waitFor(() -> vote(a, 0) != null);
        pickPhoto(a);
        vote(a, 0).setText("70");
        type(a, R.id.act_send_res_et_accredited, "90");
        a.findViewById(R.id.act_send_res_bt_submit).performClick();
        Intent thanks = shadowOf(a).getNextStartedActivity();
        assertEquals(ThankYouResultActivity.class.getName(), thanks.getComponent().getClassName());
        // Every party appears, with 0 where nothing was typed; Total is the sum of votes, 70,
        // while Accredited stays as typed, 90.
        assertEquals("Governorship result, Amber - Amber Hills - Amber Hills Central: UPA 70, GRN 0, CFP 0, LMC 0, RVP 0,"
                + " Accredited 90, Total 70", thanks.getStringExtra("sms"));
        // Offline, no service is started, yet the row is queued as ready.
        assertNull(shadowOf(app()).getNextStartedService());
        assertEquals(1, db.getAllResult().get(0).getIsReady());

        // The connectivity broadcast starts nothing while still offline.
        new ConnectivityChangeReceiver().onReceive(app(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertNull(shadowOf(app()).getNextStartedService());
        shadowOf(cm).setActiveNetworkInfo(network);
        // Once the network is back, the same broadcast starts the service.
        new ConnectivityChangeReceiver().onReceive(app(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(ResultAutoSynService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

        // Type 2 is read back as governor with UPA at 70.
        runServiceUntilSent(s, "governor", "ward=" + s.getKeyUserWardId(), 70);
    }

    /** Starts the service as many times as given, as quick sends in a row do, and waits until it stops itself. */
    private static void sync(int starts) throws Exception {
        // One service instance gets start ids 1 to n, as quick sends in a row would give it.
        ServiceController<ResultAutoSynService> service = Robolectric.buildService(ResultAutoSynService.class).create();
        for (int i = 1; i <= starts; i++) {
            service.startCommand(0, i);
        }
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
    }

    /** A ready result for the ward beside the agent's own, which the other tests leave alone. */
    private static CreateResult ready(AppSession s, int type, File photo, String votes) {
        // Takes the session place for the type, then sets the ward name, wraps the given vote
        // objects in a JSON array, and sets accredited to 9 and total to 5.
        CreateResult r = sessionPlace(s, type);
        r.setWard_name("Amber Hills East");
        r.setParties_data("[" + votes + "]");
        r.setAccredited_voters("9");
        r.setTotal_votes("5");
        r.setMedia_path(photo.getPath());
        r.setIsReady(1);
        return r;
    }

    @Test
    public void aSecondStartSendsOnceAndResultsThatCannotGoStayWhileTheServiceStops() throws Exception {
        AppSession s = session("agent@example.org", "agent123");
        DataBaseHelper db = new DataBaseHelper(app());
        File photo = new File(app().getFilesDir(), "sheet.jpg");
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        String votes = "{\"party\":\"PTY1\",\"vote\":5}";
        // The query for the ward that these seeded rows are sent for.
        String ward = "ward=W010102";
        db.createResult(ready(s, 1, photo, votes));
        // Two starts, yet the vote read back is 5, the single row's count.
        sync(2);
        assertTrue(db.getAllResult().isEmpty());
        assertEquals(5, new JSONObject(http("GET", "result/presidential?" + ward, s.getKeyBearerToken(), null, null)[1])
                .getJSONArray("partyData").getJSONObject(0).getLong("vote"));

        // A vote entry without its count, and a photo that is gone, stay; the next result is still sent.
        db.createResult(ready(s, 1, photo, votes + ",{\"party\":\"PTY2\"}"));
        // Its photo file does not exist, so this row stays too.
        db.createResult(ready(s, 2, new File(app().getFilesDir(), "gone.jpg"), votes));
        db.createResult(ready(s, 2, photo, votes));
        sync(1);
        // Only the two bad rows remain; the good governor row went through.
        assertEquals(2, db.getAllResult().size());
        assertEquals(5, new JSONObject(http("GET", "result/governor?" + ward, s.getKeyBearerToken(), null, null)[1])
                .getJSONArray("partyData").getJSONObject(0).getLong("vote"));

        // Offline, a refused upload, no server, and a refused session: each result stays and the service stops.
        db.createResult(ready(s, 1, photo, votes));
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // Offline pass: the service should stop without sending.
        shadowOf(cm).setActiveNetworkInfo(null);
        sync(1);
        shadowOf(cm).setActiveNetworkInfo(network);
        // Pointing the upload root at an existing file makes the target's parent folder impossible
        // to create, so the copy fails and the transfer reports FAILED.
        System.setProperty("belrotia.cloudDir", photo.getPath());
        sync(1);
        System.clearProperty("belrotia.cloudDir");
        // Port 1 on the local host has no server, so requests fail; the singletons are cleared so
        // the API client is rebuilt with this base URL.
        System.setProperty(ApiClientOffline.BASE_URL_PROPERTY, "http://127.0.0.1:1/");
        clearSingletons();
        sync(1);
        // The real base URL is restored and the singletons cleared again before the token pass.
        System.setProperty(ApiClientOffline.BASE_URL_PROPERTY, baseUrl);
        clearSingletons();
        // Both tokens are replaced so the server refuses the session.
        s.setTokens("expired", "expired");
        sync(1);
        // Three rows: the two bad ones plus the ready row that survived all four failing passes.
        assertEquals(3, db.getAllResult().size());
    }
}
