/*
 * Checks that the incident sync service, started offline, stops itself and leaves all three queued
 * rows on the device and none on the server. Once online, it should send only the ready row whose
 * type the server accepts, remove the refused one and keep the draft. Three rows are seeded, the
 * shadow network is switched off and back on, and the server's incident list is read through http
 * to confirm what arrived.
 */
package com.belrotia.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.belrotia.android.AppTestBase;
import com.belrotia.android.model.CreateIncident;
import com.belrotia.android.util.AppConstants;
import com.belrotia.android.util.AppSession;
import com.belrotia.android.util.DataBaseHelper;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

public class IncidentAutoSynServiceTest extends AppTestBase {

    /**
     * Builds an incident placed in the logged-in user's state, LGA and ward, with the type reused
     * as the note and an empty media path; isReady 1 queues it for sending, 0 leaves it a draft.
     */
    private CreateIncident row(AppSession session, String type, String subType, int isReady) {
        CreateIncident incident = new CreateIncident();
        incident.setState_name(session.getKeyUserStateName());
        incident.setLga_name(session.getKeyUserLgaName());
        incident.setWard_name(session.getKeyUserWardName());
        incident.setIncident_type_id(type);
        incident.setSub_incident_type_id(subType);
        incident.setMedia_path("");
        incident.setNote(type);
        incident.setIsReady(isReady);
        return incident;
    }

    @Test
    public void offlineKeepsRowsOnlineSendsReadyOnesDropsRefusedOnesAndStops() throws Exception {
        AppSession session = logIn("agent@example.org", "agent123");
        Context app = RuntimeEnvironment.getApplication();
        DataBaseHelper db = new DataBaseHelper(app);
        // The video must exist as a real file, since the upload copies it; two bytes are enough.
        File video = new File(app.getFilesDir(), "VID_1.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[]{9, 9});
        }
        CreateIncident withVideo = row(session, "IT3", "IT3S1", 1);
        withVideo.setMedia_type(AppConstants.VIDEO);
        withVideo.setMedia_path(video.getPath());
        db.createIncident(withVideo);
        db.createIncident(row(session, "IT9", "IT9S1", 1));   // unknown type: the server answers 400
        db.createIncident(row(session, "IT1", "IT1S1", 0));   // a draft stays

        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same connected network can be restored once the offline pass is checked.
        NetworkInfo online = manager.getActiveNetworkInfo();
        // A null active network makes the device look offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        ServiceController<IncidentAutoSynService> controller = Robolectric.buildService(IncidentAutoSynService.class).create().startCommand(0, 1);
        // Runs work posted to the main looper so the self-stop has happened before it is asserted.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertEquals(3, db.getAllIncident().size());
        assertEquals(0, new JSONObject(http("GET", "user/incidents", session.getKeyBearerToken(), null, null)[1]).getJSONArray("docs").length());

        shadowOf(manager).setActiveNetworkInfo(online);
        controller.startCommand(0, 2);
        controller.startCommand(0, 3);   // a second start while the first sync runs sends nothing twice
        // Polls until only one row is left: the ready video row was sent and the refused IT9 row
        // was removed.
        waitFor(() -> db.getAllIncident().size() == 1);
        // The row left is the draft, still not ready.
        assertEquals(0, db.getAllIncident().get(0).getIsReady());
        waitFor(() -> shadowOf(controller.get()).isStoppedBySelf());
        JSONArray docs = new JSONObject(http("GET", "user/incidents", session.getKeyBearerToken(), null, null)[1]).getJSONArray("docs");
        assertEquals(1, docs.length());
        assertEquals("Logistics", docs.getJSONObject(0).getJSONObject("incident_type").getString("name"));
        // The video key is the user id, a slash, then the file name.
        assertEquals(session.getKeyId() + "/VID_1.mp4", docs.getJSONObject(0).getJSONArray("video").getString(0));
        // Only the video was attached, so the image list stays empty.
        assertEquals(0, docs.getJSONObject(0).getJSONArray("images").length());
    }
}
