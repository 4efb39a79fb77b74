/*
 * Builds and sends one polling result. onCreate reads the CreateResult extra and fills the form
 * from it and from the party list cached in AppSession. When online, it then asks the server for
 * the registered voters of the place, or for the user's earlier result when showPopup is false.
 * PartyAdapter edits the shared partyList and calls computeTotalVote after each typed vote. Draft
 * stores the row with isReady 0. Submit either sends a change through the API (only when
 * getResultDetail set resultId), or stores the row as ready and hands it to ResultAutoSynService,
 * or passes SMS text to the thank-you screen when offline.
 */
package com.belrotia.android.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrotia.android.R;
import com.belrotia.android.adapter.PartyAdapter;
import com.belrotia.android.model.CreateResult;
import com.belrotia.android.model.Party;
import com.belrotia.android.presenter.ViewCallback;
import com.belrotia.android.rest.ApiClientOffline;
import com.belrotia.android.rest.ApiInterface;
import com.belrotia.android.runtimepermission.PermissionsManager;
import com.belrotia.android.runtimepermission.PermissionsResultAction;
import com.belrotia.android.service.ResultAutoSynService;
import com.belrotia.android.util.AppAlertDialogs;
import com.belrotia.android.util.AppConstants;
import com.belrotia.android.util.AppSession;
import com.belrotia.android.util.DataBaseHelper;
import com.belrotia.android.util.InternetDetect;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * The result form for one place: a vote field per party, the registered voters of the place, accredited voters,
 * total votes, a note and a photo of the result sheet. Extras: "From" ("SendResult", or "Draft" when a stored draft is
 * finished, whose row is then updated), "CreateResult" and "showPopup" (false from My Results: the earlier result at
 * the place is loaded and a submit sends a change instead of a new result).
 */
public class SendResultActivity extends AppCompatActivity implements View.OnClickListener {

    private Activity mActivity;
    private AppSession appSession;
    private DataBaseHelper dataBaseHelper;
    private ApiInterface apiInterface;
    /**
     * A single loader dialog is shared by all three network calls; showLoader and hideLoader check
     * its state, so overlapping calls never show it twice.
     */
    private Dialog mDialog;

    private TextView tv_title, tv_place, tv_reg_voters;
    private EditText et_accredited, et_total_votes, et_note;
    private ImageView iv_photo;
    private LinearLayout ll_photo;
    private Button bt_draft, bt_submit;

    /**
     * Holds the place ids and names plus the form values; storeResult copies the fields into it
     * before each database write, and getPlace, getPlaceIds and getSmsText read from it.
     */
    private CreateResult createResult;
    private String from;
    private boolean showPopup;
    /**
     * The same list instance is handed to PartyAdapter, so votes typed in the rows are read here
     * directly; each vote is a digit string that getVotes and computeTotalVote parse as a long.
     */
    private List<Party> partyList;
    private PartyAdapter partyAdapter;
    /**
     * mediaPath is set only by showPhoto and is what storeResult saves; cameraPath remembers the
     * file the camera was told to write, because the capture result returns no path.
     */
    private String mediaPath = "", cameraPath = "";

    /**
     * Set when an earlier result of the user was loaded (opened from My Results); a submit then changes it.
     */
    private String resultId, imageKey;

    /**
     * Set by PartyAdapter once a vote is typed.
     */
    public boolean isPartyResultChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_send_res);
        mActivity = this;
        appSession = AppSession.getMySession(mActivity);
        dataBaseHelper = new DataBaseHelper(mActivity);
        apiInterface = ApiClientOffline.getClient(mActivity).create(ApiInterface.class);
        mDialog = AppAlertDialogs.showDialog(mActivity, false);

        from = getIntent().getStringExtra("From");
        createResult = (CreateResult) getIntent().getSerializableExtra("CreateResult");
        // A missing extra counts as true, so only callers that explicitly pass false get the
        // change-result flow.
        showPopup = getIntent().getBooleanExtra("showPopup", true);

        initViews();

        if (showPopup) {
            // Continue has no listener and only closes the dialog; Change finishes the activity.
            // The dialog is not cancelable, so one of the two must be chosen.
            new AlertDialog.Builder(mActivity)
                    .setCancelable(false)
                    .setMessage("Send the " + getElectionName() + " result for " + getPlace() + "?")
                    .setNegativeButton("Change", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setPositiveButton("Continue", null)
                    .show();
        }

        // Offline the form still works: it keeps the registered voters it holds.
        if (InternetDetect.isConnected(mActivity)) {
            // New results only need the registered voters; the My Results flow first looks for an
            // existing result, and getResultDetail falls back to getTotalVoters when none exists.
            if (showPopup) {
                getTotalVoters();
            } else {
                getResultDetail();
            }
        }
    }

    /**
     * Fills every field from createResult, so a reopened draft shows its saved values. The network
     * calls may later overwrite the registered voters and, for an earlier result, the other fields
     * too.
     */
    private void initViews() {
        tv_title = (TextView) findViewById(R.id.toolbar_two_tv_title);
        RelativeLayout rl_back = (RelativeLayout) findViewById(R.id.toolbar_two_rl_back);
        rl_back.setOnClickListener(this);
        tv_title.setText(getElectionName() + " Result");

        tv_place = (TextView) findViewById(R.id.act_send_res_tv_place);
        tv_reg_voters = (TextView) findViewById(R.id.act_send_res_tv_reg_voters);
        et_accredited = (EditText) findViewById(R.id.act_send_res_et_accredited);
        et_total_votes = (EditText) findViewById(R.id.act_send_res_et_total_votes);
        et_note = (EditText) findViewById(R.id.act_send_res_et_note);
        iv_photo = (ImageView) findViewById(R.id.act_send_res_iv_photo);
        ll_photo = (LinearLayout) findViewById(R.id.act_send_res_ll_photo);
        bt_draft = (Button) findViewById(R.id.act_send_res_bt_draft);
        bt_submit = (Button) findViewById(R.id.act_send_res_bt_submit);
        findViewById(R.id.act_send_res_bt_camera).setOnClickListener(this);
        findViewById(R.id.act_send_res_bt_gallery).setOnClickListener(this);
        bt_draft.setOnClickListener(this);
        bt_submit.setOnClickListener(this);

        tv_place.setText(getPlace());
        // Offline, this stored value is what stays in the form and what storeResult saves back.
        tv_reg_voters.setText(createResult.getTotal_reg_voters());
        et_accredited.setText(createResult.getAccredited_voters());
        et_total_votes.setText(createResult.getTotal_votes());
        et_note.setText(createResult.getNote());
        if (createResult.getMedia_path() != null && !createResult.getMedia_path().equals("")) {
            showPhoto(createResult.getMedia_path());
        }

        // The parties cached at the splash, each with the vote a draft kept for it ("0" otherwise).
        partyList = new Gson().fromJson(appSession.getKeyParty(), new TypeToken<List<Party>>() {
        }.getType());
        // The votes are first reset to "0" and only then overlaid with the draft's votes, so every
        // party has a parseable number before the adapter is built and before getVotes or
        // computeTotalVote run.
        for (Party party : partyList) {
            party.setVotes("0");
        }
        setVotes(createResult.getParties_data());

        RecyclerView rv = (RecyclerView) findViewById(R.id.act_send_res_rv);
        rv.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        rv.setNestedScrollingEnabled(false);
        // The adapter gets this activity, which it uses to call computeTotalVote and to set
        // isPartyResultChanged.
        partyAdapter = new PartyAdapter(partyList, R.layout.rowitem_send_result, mActivity, true);
        rv.setAdapter(partyAdapter);
    }

    /**
     * Any election type other than GOVERNORSHIP is labelled Presidential.
     */
    private String getElectionName() {
        return createResult.getElection_type() == AppConstants.GOVERNORSHIP ? "Governorship" : "Presidential";
    }

    /**
     * The names of the place joined with " - ", e.g. "Amber - Amber Hills - Amber Hills Central".
     */
    private String getPlace() {
        // Null or empty names are skipped without leaving an extra separator; for example, state
        // "A", a null LGA, ward "C" and polling unit "D" give "A - C - D".
        StringBuilder place = new StringBuilder();
        for (String name : new String[]{createResult.getState_name(), createResult.getLga_name(),
                createResult.getWard_name(), createResult.getPolling_unit_name()}) {
            if (name != null && !name.equals("")) {
                place.append(place.length() == 0 ? "" : " - ").append(name);
            }
        }
        return place.toString();
    }

    /**
     * The ids of the place under the keys the server reads (state, lga, ward, poll), most specific last.
     */
    private Map<String, String> getPlaceIds() {
        // LinkedHashMap keeps the insertion order state, lga, ward, poll, so the last entry is the
        // most specific id present. changeResult relies on this when it picks the poll id.
        Map<String, String> ids = new LinkedHashMap<>();
        String[] keys = {"state", "lga", "ward", "poll"};
        String[] values = {createResult.getState_id(), createResult.getLga_id(), createResult.getWard_id(),
                createResult.getPolling_unit_id()};
        for (int i = 0; i < keys.length; i++) {
            if (values[i] != null && !values[i].equals("")) {
                ids.put(keys[i], values[i]);
            }
        }
        return ids;
    }

    /**
     * Puts the votes of a JSON array of {party, vote} into the party list.
     */
    private void setVotes(String partiesData) {
        // With no stored votes, every party keeps the "0" set in initViews.
        if (partiesData == null || partiesData.equals("")) {
            return;
        }
        try {
            JSONArray votes = new JSONArray(partiesData);
            for (int i = 0; i < votes.length(); i++) {
                for (Party party : partyList) {
                    // Each stored entry is matched to a party by id. Entries for parties missing
                    // from the cached list are ignored, and unmatched parties keep their votes. If
                    // parsing fails midway, the entries already applied stay. For example,
                    // [{"party":"p1","vote":12}] sets p1's votes to "12".
                    if (party.get_id().equals(votes.getJSONObject(i).getString("party"))) {
                        party.setVotes(String.valueOf(votes.getJSONObject(i).getLong("vote")));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The party votes as the server takes them: [{party, vote}].
     */
    private JsonArray getVotes() {
        JsonArray votes = new JsonArray();
        for (Party party : partyList) {
            JsonObject vote = new JsonObject();
            vote.addProperty("party", party.get_id());
            // The array follows the order of partyList, and votes are sent as JSON numbers, not
            // strings.
            vote.addProperty("vote", Long.parseLong(party.getVotes()));
            votes.add(vote);
        }
        return votes;
    }

    /**
     * Called by PartyAdapter on every typed vote: the total votes follow the sum of the party votes.
     */
    public void computeTotalVote() {
        // Sums every party's vote as a long; for example, votes "10", "5" and "0" give 15. That
        // sum overwrites whatever the user typed in total votes.
        long total = 0;
        for (Party party : partyList) {
            total += Long.parseLong(party.getVotes());
        }
        // The sum is also kept in createResult as total party votes, separately from the editable
        // total votes field.
        createResult.setTotal_party_votes(String.valueOf(total));
        et_total_votes.setText(String.valueOf(total));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_two_rl_back:
                finish();
                break;
            case R.id.act_send_res_bt_camera:
                PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(mActivity,
                        new String[]{Manifest.permission.CAMERA}, new PermissionsResultAction() {
                            @Override
                            public void onGranted() {
                                openCamera();
                            }

                            @Override
                            public void onDenied(String permission) {
                                Toast.makeText(mActivity, "Camera permission is needed to take a photo", Toast.LENGTH_SHORT).show();
                            }
                        });
                break;
            case R.id.act_send_res_bt_gallery:
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"),
                        AppConstants.REQUEST_CODE_SELECT_IMAGE);
                break;
            case R.id.act_send_res_bt_draft:
                // Drafts skip the submit checks, so a draft can be stored without a photo or
                // numbers; it is stored with isReady 0.
                storeResult(0);
                Toast.makeText(mActivity, "Result saved as draft", Toast.LENGTH_SHORT).show();
                finish();
                break;
            case R.id.act_send_res_bt_submit:
                submit();
                break;
        }
    }

    /**
     * ResultAutoSynService needs a photo file and numbers in accredited and total votes. A change keeps the photo
     * already sent.
     */
    private void submit() {
        // Checks run in this order and stop at the first failure. The photo is required only for a
        // new result, because a change reuses the image already on the server through imageKey.
        if (resultId == null && !new File(mediaPath).exists()) {
            Toast.makeText(mActivity, "Please add a photo of the result sheet", Toast.LENGTH_SHORT).show();
        } else if (!et_accredited.getText().toString().trim().matches("\\d+")) {
            Toast.makeText(mActivity, "Please enter Accredited Voters", Toast.LENGTH_SHORT).show();
        } else if (!et_total_votes.getText().toString().trim().matches("\\d+")) {
            Toast.makeText(mActivity, "Please enter Total Votes", Toast.LENGTH_SHORT).show();
        } else if (resultId != null) {
            changeResult();
        } else {
            // Stored as ready; the service sends it now, or ConnectivityChangeReceiver starts it when the network is back.
            storeResult(1);
            // Online, no SMS text is passed and the service is started. Offline, the thank-you
            // screen gets a text summary of the result instead.
            Intent intent = new Intent(mActivity, ThankYouResultActivity.class);
            if (InternetDetect.isConnected(mActivity)) {
                startService(new Intent(mActivity, ResultAutoSynService.class));
            } else {
                intent.putExtra("sms", getSmsText());
            }
            startActivity(intent);
            finish();
        }
    }

    /**
     * Copies the current form into createResult and writes it. isReady is 0 for a draft and 1 for
     * a result waiting for the sync service.
     */
    private void storeResult(int isReady) {
        createResult.setParties_data(getVotes().toString());
        createResult.setTotal_reg_voters(tv_reg_voters.getText().toString());
        createResult.setAccredited_voters(et_accredited.getText().toString().trim());
        createResult.setTotal_votes(et_total_votes.getText().toString().trim());
        createResult.setNote(et_note.getText().toString().trim());
        createResult.setMedia_path(mediaPath);
        createResult.setIsReady(isReady);
        // A form opened from a draft updates that draft's row. Otherwise a new row is inserted,
        // and the returned row id is kept in createResult as an int.
        if ("Draft".equals(from)) {
            dataBaseHelper.updateResult(createResult);
        } else {
            createResult.setId((int) dataBaseHelper.createResult(createResult));
        }
    }

    /**
     * Reads accredited and total votes from createResult, so it must run after storeResult has
     * copied the form. For example: "Presidential result, A - C: P1 10, P2 5, Accredited 20, Total
     * 15".
     */
    private String getSmsText() {
        StringBuilder sms = new StringBuilder(getElectionName() + " result, " + getPlace() + ":");
        for (Party party : partyList) {
            sms.append(" ").append(party.getShort_name()).append(" ").append(party.getVotes()).append(",");
        }
        sms.append(" Accredited ").append(createResult.getAccredited_voters())
                .append(", Total ").append(createResult.getTotal_votes());
        return sms.toString();
    }

    private void getTotalVoters() {
        JsonObject body = new JsonObject();
        // The body carries only the place ids that are present, under the keys state, lga, ward
        // and poll.
        for (Map.Entry<String, String> id : getPlaceIds().entrySet()) {
            body.addProperty(id.getKey(), id.getValue());
        }
        showLoader();
        apiInterface.getTotalVoters(appSession.getKeyBearerToken(), "application/json", body).enqueue(new ViewCallback() {
            @Override
            public void deliver(int responseCode, String responseBody) {
                hideLoader();
                Log.e("getTotalVoters", responseCode + " " + responseBody);
                if (responseCode == AppConstants.SUCCESS) {
                    try {
                        // Only total_voters is read from the reply; on a parse error the earlier
                        // value stays.
                        tv_reg_voters.setText(new JSONObject(responseBody).getString("total_voters"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showError(responseCode);
                }
            }
        });
    }

    /**
     * The user's earlier result at this place fills the form; with none (204) it is a new result.
     */
    private void getResultDetail() {
        // Any election type other than PRESIDENTIAL uses the governorship endpoint, with the place
        // ids sent as a map.
        Call<ResponseBody> call = createResult.getElection_type() == AppConstants.PRESIDENTIAL
                ? apiInterface.getResultDetailPresidential(appSession.getKeyBearerToken(), getPlaceIds())
                : apiInterface.getResultDetailGovernor(appSession.getKeyBearerToken(), getPlaceIds());
        showLoader();
        call.enqueue(new ViewCallback() {
            @Override
            public void deliver(int responseCode, String responseBody) {
                hideLoader();
                Log.e("getResultDetail", responseCode + " " + responseBody);
                if (responseCode == AppConstants.SUCCESS) {
                    try {
                        JSONObject result = new JSONObject(responseBody);
                        // The adapter shares partyList, so it must be told the votes changed in
                        // place.
                        setVotes(result.getJSONArray("results").toString());
                        partyAdapter.notifyDataSetChanged();
                        tv_reg_voters.setText(result.getString("total_voters"));
                        et_accredited.setText(result.getString("accredited"));
                        et_total_votes.setText(result.getString("valid"));
                        et_note.setText(result.getString("note"));
                        imageKey = result.getString("image");
                        // Setting resultId makes submit take the change path; imageKey is sent
                        // back unchanged in the change request.
                        resultId = result.getString("_id");
                        // A change keeps the photo already sent and cannot be saved as a draft, so
                        // both controls are hidden.
                        ll_photo.setVisibility(View.GONE);
                        bt_draft.setVisibility(View.GONE);
                        bt_submit.setText("Change Result");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (responseCode == AppConstants.SUCCESS_NO_CONTENT) {
                    getTotalVoters();
                } else {
                    showError(responseCode);
                }
            }
        });
    }

    /**
     * Sends the changed result with the update endpoint of the user's role; 409 means the result is locked.
     */
    private void changeResult() {
        if (!InternetDetect.isConnected(mActivity)) {
            AppAlertDialogs.showInternetDialog(mActivity);
            return;
        }
        // The location is sent by name, with state, LGA and ward only; the polling unit is
        // identified by id in the URL instead.
        JsonObject location = new JsonObject();
        location.addProperty("state", createResult.getState_name());
        location.addProperty("lga", createResult.getLga_name());
        location.addProperty("ward", createResult.getWard_name());
        JsonObject body = new JsonObject();
        body.add("results", getVotes());
        body.add("location", location);
        // Parsing is valid here because submit has already checked that both fields are digit
        // strings.
        body.addProperty("accredited", Long.parseLong(et_accredited.getText().toString().trim()));
        body.addProperty("valid", Long.parseLong(et_total_votes.getText().toString().trim()));
        body.addProperty("note", et_note.getText().toString().trim());
        body.addProperty("image", imageKey);

        String bearer = appSession.getKeyBearerToken();
        String userId = appSession.getKeyId();
        boolean presidential = createResult.getElection_type() == AppConstants.PRESIDENTIAL;
        Call<ResponseBody> call;
        if (appSession.getKeyRole() == AppConstants.ROLE_APP_USER) {
            String pollId = "";
            // The loop ends on the last map value, which is the most specific place id present; it
            // is the polling unit id when one is set.
            for (String id : getPlaceIds().values()) {
                pollId = id;
            }
            call = presidential ? apiInterface.updateResultPresidential(bearer, userId, resultId, pollId, body)
                    : apiInterface.updateResultGovernorship(bearer, userId, resultId, pollId, body);
        } else {
            // The agent endpoints take resultId before userId, and take no poll id.
            call = presidential ? apiInterface.updateResultPresidentialByAgent(bearer, resultId, userId, body)
                    : apiInterface.updateResultGovernorshipByAgent(bearer, resultId, userId, body);
        }
        showLoader();
        call.enqueue(new ViewCallback() {
            @Override
            public void deliver(int responseCode, String responseBody) {
                hideLoader();
                Log.e("changeResult", responseCode + " " + responseBody);
                if (responseCode == AppConstants.SUCCESS) {
                    startActivity(new Intent(mActivity, ThankYouResultActivity.class));
                    finish();
                } else if (responseCode == AppConstants.RESULT_LOCKED) {
                    Toast.makeText(mActivity, "This result is locked and cannot be changed", Toast.LENGTH_SHORT).show();
                } else {
                    showError(responseCode);
                }
            }
        });
    }

    /**
     * SERVER_ERROR shows the server-error dialog. UNAUTHORIZED and OUTDATED_VERSION show nothing
     * here. Every other code shows the time-out dialog.
     */
    private void showError(int responseCode) {
        if (responseCode == AppConstants.SERVER_ERROR) {
            AppAlertDialogs.showServerErrorDialog(mActivity);
        } else if (responseCode != AppConstants.UNAUTHORIZED && responseCode != AppConstants.OUTDATED_VERSION) {
            AppAlertDialogs.showTimeOutDialog(mActivity);
        }
    }

    private void showLoader() {
        // A callback can arrive after finish; showing a dialog on a finishing activity is skipped.
        if (!isFinishing() && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    private void hideLoader() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /*----------------------------- Photo of the result sheet ---------------------*/
    private File newImageFile() {
        // The name is a timestamp to the second, so each new photo gets its own file in the app's
        // internal files directory.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        return new File(getFilesDir(), "IMG_" + timeStamp + ".jpg");
    }

    private void openCamera() {
        File file = newImageFile();
        // cameraPath is recorded before the camera starts, because onActivityResult reads it when
        // the capture returns.
        cameraPath = file.getAbsolutePath();
        // The authority must match a FileProvider declared for packageName + ".provider", or
        // getUriForFile throws.
        Uri photoURI = FileProvider.getUriForFile(mActivity, getPackageName() + ".provider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        // This grant lets the camera app write the photo into the app's private file through the
        // content URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivityForResult(intent, AppConstants.REQUEST_CODE_TAKE_IMAGE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mActivity, "No camera app found", Toast.LENGTH_SHORT).show();
        }
    }

    private void showPhoto(String path) {
        mediaPath = path;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The preview is decoded at a quarter of the width and height; for example, a 4000x3000
        // image decodes to 1000x750. The full file at path stays unchanged for upload.
        options.inSampleSize = 4;
        iv_photo.setImageBitmap(BitmapFactory.decodeFile(path, options));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or capture returns here, so the earlier photo and mediaPath stay as
        // they were.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == AppConstants.REQUEST_CODE_TAKE_IMAGE) {
            showPhoto(cameraPath);
        } else if (requestCode == AppConstants.REQUEST_CODE_SELECT_IMAGE && data != null && data.getData() != null) {
            // The picked image is copied to a file of the app, as the sync service reads a file path.
            File file = newImageFile();
            // Try-with-resources closes both streams even when the copy fails. On failure
            // showPhoto is not called, so the earlier photo stays.
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int length;
                // read returns -1 at end of stream, which ends the copy; each pass writes only the
                // bytes actually read.
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
                showPhoto(file.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the answer to PermissionsManager, which runs the pending onGranted or onDenied
        // action set up in onClick.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }
}
