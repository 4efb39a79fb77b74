/*
 * Builds a CreateIncident from the caller's object plus the user's choices and writes it to the
 * local database through DataBaseHelper. initViews shows the place, restores a draft's choices and
 * builds the type grid from the session's JSON; picking a type clears the sub-type and rebuilds
 * the sub-type grid through showSubTypes. Media comes from the camera, which writes into a new
 * file whose path waits in cameraPath, or from a picker whose content is copied into such a file;
 * onActivityResult then sets mediaPath and mediaType. saveIncident copies every choice into
 * createIncident, with isReady 0 for a draft and 1 for submit.
 */
package com.belrotia.android.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrotia.android.R;
import com.belrotia.android.adapter.IncidentTypeAdapter;
import com.belrotia.android.model.CreateIncident;
import com.belrotia.android.model.IncidentType;
import com.belrotia.android.runtimepermission.PermissionsManager;
import com.belrotia.android.runtimepermission.PermissionsResultAction;
import com.belrotia.android.service.IncidentAutoSynService;
import com.belrotia.android.util.AppConstants;
import com.belrotia.android.util.AppSession;
import com.belrotia.android.util.DataBaseHelper;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Fills in an incident for the place chosen in ReportIncidentFragment (extras From "ReportIncident" or "Draft", and
 * CreateIncident): the type and sub-type from the session's cached incident types, an optional photo or video, a note
 * and the anonymous choice. It is saved as a draft, or stored as ready and handed to IncidentAutoSynService. A draft
 * keeps its row: both buttons update it.
 */
public class ReportIncidentActivity extends AppCompatActivity implements View.OnClickListener {

    private Activity mActivity;
    private AppSession appSession;
    /**
     * Local store for incidents; saveIncident inserts or updates one row through it.
     */
    private DataBaseHelper dataBaseHelper;
    /**
     * Arrives through the intent with the place already set; this screen fills in the rest and
     * saves the same object.
     */
    private CreateIncident createIncident;
    /**
     * Only "Draft" changes behaviour: it restores the saved choices and makes both saves update
     * instead of insert.
     */
    private String from;
    private TextView tv_title, tv_place, tv_media;
    private RelativeLayout rl_back;
    private RecyclerView rv_type, rv_sub_type;
    private EditText et_note;
    private CheckBox cb_anonymous;
    /**
     * Cached incident types, each with _id, name and sub_categories; stays empty if the session
     * string fails to parse.
     */
    private JSONArray jArrayTypes = new JSONArray();

    /**
     * An empty id means "not chosen". mediaType 0 means no media.
     */
    private String incidentTypeId = "", subIncidentTypeId = "", mediaPath = "", cameraPath = "";
    private int mediaType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_report_inci);
        mActivity = ReportIncidentActivity.this;
        appSession = AppSession.getMySession(mActivity);
        dataBaseHelper = new DataBaseHelper(mActivity);
        from = getIntent().getStringExtra("From");
        // initViews reads the place names from this object as soon as the views are bound.
        createIncident = (CreateIncident) getIntent().getSerializableExtra("CreateIncident");
        initViews();
    }

    private void initViews() {
        tv_title = (TextView) findViewById(R.id.toolbar_two_tv_title);
        rl_back = (RelativeLayout) findViewById(R.id.toolbar_two_rl_back);
        tv_place = (TextView) findViewById(R.id.act_report_inci_tv_place);
        tv_media = (TextView) findViewById(R.id.act_report_inci_tv_media);
        rv_type = (RecyclerView) findViewById(R.id.act_report_inci_rv_type);
        rv_sub_type = (RecyclerView) findViewById(R.id.act_report_inci_rv_sub_type);
        et_note = (EditText) findViewById(R.id.act_report_inci_et_note);
        cb_anonymous = (CheckBox) findViewById(R.id.act_report_inci_cb_anonymous);
        tv_title.setText("Report Incident");

        rl_back.setOnClickListener(this);
        // The media, draft and submit buttons all share this activity's onClick.
        for (int id : new int[]{R.id.act_report_inci_bt_take_image, R.id.act_report_inci_bt_select_image,
                R.id.act_report_inci_bt_take_video, R.id.act_report_inci_bt_select_video,
                R.id.act_report_inci_bt_draft, R.id.act_report_inci_bt_submit}) {
            ((Button) findViewById(id)).setOnClickListener(this);
        }
        rv_type.setLayoutManager(new GridLayoutManager(mActivity, 2));
        rv_sub_type.setLayoutManager(new GridLayoutManager(mActivity, 2));

        // LGA and ward may be blank (a state-level report): only the names given are shown.
        StringBuilder place = new StringBuilder(createIncident.getState_name());
        for (String name : new String[]{createIncident.getLga_name(), createIncident.getWard_name()}) {
            if (name != null && !name.equals("")) place.append(", ").append(name);
        }
        tv_place.setText(place);

        // A draft comes back with its choices shown.
        if ("Draft".equals(from)) {
            // Draft values are restored before the type grid is built, so the saved type and
            // sub-type can be found and marked as selected.
            incidentTypeId = createIncident.getIncident_type_id();
            subIncidentTypeId = createIncident.getSub_incident_type_id();
            mediaType = createIncident.getMedia_type();
            mediaPath = createIncident.getMedia_path();
            et_note.setText(createIncident.getNote());
            cb_anonymous.setChecked(createIncident.getIsAnnonymous() == 1);
            // Only the file name is shown, not the whole path.
            if (mediaType != 0) tv_media.setText(new File(mediaPath).getName());
        }

        try {
            // A parse failure skips both adapters, leaving the type and sub-type grids empty.
            jArrayTypes = new JSONArray(appSession.getKeyIncidentType());
            // Stays -1 when incidentTypeId is empty or not in the list and is passed to the
            // adapter as is; if ids repeat, the last match wins.
            int selected = -1;
            for (int i = 0; i < jArrayTypes.length(); i++) {
                if (jArrayTypes.getJSONObject(i).getString("_id").equals(incidentTypeId)) selected = i;
            }
            // Gson turns the same JSON into IncidentType objects for the grid, while jArrayTypes
            // is kept for the sub-category lookups.
            rv_type.setAdapter(new IncidentTypeAdapter(new IncidentTypeAdapter.IncidentTypeAdapterInterface() {
                @Override
                public void onAdapterClick(String _id, String name) {
                    // A new type drops the sub-type chosen under the old one.
                    incidentTypeId = _id;
                    subIncidentTypeId = "";
                    showSubTypes();
                }
            }, Arrays.asList(new Gson().fromJson(jArrayTypes.toString(), IncidentType[].class)), R.layout.rowitem_incident_type, mActivity, selected));
            showSubTypes();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the sub-categories of the chosen type (none before a type is chosen), the chosen one highlighted.
     */
    private void showSubTypes() {
        // Starts empty, so with no type chosen, or with an id not in the list, the sub-type grid
        // gets an empty list.
        IncidentType[] subTypes = new IncidentType[0];
        int selected = -1;
        try {
            for (int i = 0; i < jArrayTypes.length(); i++) {
                if (jArrayTypes.getJSONObject(i).getString("_id").equals(incidentTypeId)) {
                    // The sub-categories come from the raw JSON of the matching type.
                    subTypes = new Gson().fromJson(jArrayTypes.getJSONObject(i).getJSONArray("sub_categories").toString(), IncidentType[].class);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < subTypes.length; i++) {
            // If a restored sub-type is not among these, selected stays -1.
            if (subTypes[i].get_id().equals(subIncidentTypeId)) selected = i;
        }
        // A new adapter each time, so the grid always follows the current type.
        rv_sub_type.setAdapter(new IncidentTypeAdapter(new IncidentTypeAdapter.IncidentTypeAdapterInterface() {
            @Override
            public void onAdapterClick(String _id, String name) {
                // Only the id is kept; the tapped name is not stored.
                subIncidentTypeId = _id;
            }
        }, Arrays.asList(subTypes), R.layout.rowitem_incident_type, mActivity, selected));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_two_rl_back:
                finish();
                break;

            case R.id.act_report_inci_bt_take_image:
                openCamera(true);
                break;

            case R.id.act_report_inci_bt_take_video:
                openCamera(false);
                break;

            case R.id.act_report_inci_bt_select_image:
                // ACTION_GET_CONTENT returns a content URI, which onActivityResult copies into a
                // file.
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), AppConstants.REQUEST_CODE_SELECT_IMAGE);
                break;

            case R.id.act_report_inci_bt_select_video:
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("video/*"), AppConstants.REQUEST_CODE_SELECT_VIDEO);
                break;

            case R.id.act_report_inci_bt_draft:
                // A draft is saved without checking type or sub-type, so empty ids can be stored
                // with it.
                saveIncident(0);
                Toast.makeText(mActivity, "Incident saved as draft", Toast.LENGTH_SHORT).show();
                finish();
                break;

            case R.id.act_report_inci_bt_submit:
                // Submit needs both ids; each missing one stops here with a toast, before anything
                // is saved.
                if (incidentTypeId.equals("")) {
                    Toast.makeText(mActivity, "Please select incident type", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (subIncidentTypeId.equals("")) {
                    Toast.makeText(mActivity, "Please select incident sub type", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Stored as ready: the service sends it now, or when the network is back.
                saveIncident(1);
                startService(new Intent(mActivity, IncidentAutoSynService.class));
                // The thank-you screen opens in place of this one once the incident is stored.
                startActivity(new Intent(mActivity, ThankYouIncidentActivity.class));
                finish();
                break;
        }
    }

    /**
     * Copies every form field into createIncident, then writes one row: an update when the screen
     * was opened as a draft, an insert otherwise.
     */
    private void saveIncident(int isReady) {
        createIncident.setIncident_type_id(incidentTypeId);
        createIncident.setSub_incident_type_id(subIncidentTypeId);
        createIncident.setMedia_type(mediaType);
        createIncident.setMedia_path(mediaPath);
        // The note is trimmed, so text made only of spaces is stored as empty.
        createIncident.setNote(et_note.getText().toString().trim());
        createIncident.setIsAnnonymous(cb_anonymous.isChecked() ? 1 : 0);
        createIncident.setIsReady(isReady);
        if ("Draft".equals(from)) {
            dataBaseHelper.updateIncident(createIncident);
        } else {
            dataBaseHelper.createIncident(createIncident);
        }
    }

    private File newMediaFile(boolean isImage) {
        // Files go in the app's files directory, named by prefix, System.currentTimeMillis() and
        // extension, e.g. IMG_<millis>.jpg.
        return new File(getFilesDir(), (isImage ? "IMG_" : "VID_") + System.currentTimeMillis() + (isImage ? ".jpg" : ".mp4"));
    }

    /**
     * The camera writes into a file of the app, handed over through the FileProvider.
     */
    private void openCamera(final boolean isImage) {
        // The capture intent is sent only after CAMERA is granted; onRequestPermissionsResult
        // forwards the answer so this callback can run.
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(mActivity, new String[]{Manifest.permission.CAMERA}, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                File file = newMediaFile(isImage);
                // onActivityResult takes the path from this field rather than from the result
                // intent.
                cameraPath = file.getAbsolutePath();
                // The authority string has to match the FileProvider that the app declares, or
                // getUriForFile throws.
                Uri uri = FileProvider.getUriForFile(mActivity, "com.belrotia.android.provider", file);
                startActivityForResult(new Intent(isImage ? MediaStore.ACTION_IMAGE_CAPTURE : MediaStore.ACTION_VIDEO_CAPTURE)
                                .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION),
                        isImage ? AppConstants.REQUEST_CODE_TAKE_IMAGE : AppConstants.REQUEST_CODE_TAKE_VIDEO);
            }

            @Override
            public void onDenied(String permission) {
                Toast.makeText(mActivity, "Camera permission is needed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands every permission answer to PermissionsManager, which calls onGranted or onDenied.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed return leaves the earlier media choice in place.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Worked out once for both branches: the pick and take image codes give an image, anything
        // else a video.
        boolean isImage = requestCode == AppConstants.REQUEST_CODE_SELECT_IMAGE || requestCode == AppConstants.REQUEST_CODE_TAKE_IMAGE;
        if (requestCode == AppConstants.REQUEST_CODE_SELECT_IMAGE || requestCode == AppConstants.REQUEST_CODE_SELECT_VIDEO) {
            // A picked item is copied into the app's files, so the service can still read it later.
            File file = newMediaFile(isImage);
            // try-with-resources closes both streams; a copy failure returns before mediaPath or
            // mediaType change.
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks and stops once read gives no more bytes.
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            mediaPath = file.getAbsolutePath();
        } else if (requestCode == AppConstants.REQUEST_CODE_TAKE_IMAGE || requestCode == AppConstants.REQUEST_CODE_TAKE_VIDEO) {
            // The camera already wrote into the file prepared in openCamera.
            mediaPath = cameraPath;
        } else {
            // Other request codes are ignored and leave the media fields unchanged.
            return;
        }
        // Set for both the picked and the captured branch, so the type always matches the new
        // file.
        mediaType = isImage ? AppConstants.IMAGE : AppConstants.VIDEO;
        tv_media.setText(new File(mediaPath).getName());
    }
}
