/*
 * Shows one incident, pages through its comments and posts new ones. onCreate reads incidentId
 * and, when connected, calls getIncidentDetail; its success fills the header, stores commentCount
 * and then calls getComments(1). Load more asks for pageCount + 1, and a successful post raises
 * commentCount and reloads page 1. Every request shows the single loader dialog, and its callback
 * hides the loader before handling the answer; failures go through showError. commentList is
 * shared with CommentAdapter, which reads it at bind time, so the list is changed before each
 * notifyDataSetChanged.
 */
package com.belrotia.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrotia.android.R;
import com.belrotia.android.presenter.ViewCallback;
import com.belrotia.android.rest.ApiClientOffline;
import com.belrotia.android.rest.ApiInterface;
import com.belrotia.android.util.AppAlertDialogs;
import com.belrotia.android.util.AppConstants;
import com.belrotia.android.util.AppSession;
import com.belrotia.android.util.InternetDetect;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One incident (extras incidentId, subIncidentTypeName) from incidents/{id}, which counts the view, then its comments,
 * newest first, a page at a time ("Load more" while more pages exist), and a box to post a comment.
 */
public class IncidentDetailActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Context for dialogs, toasts and the API client; showLoader and hideLoader check whether it
     * is finishing or destroyed.
     */
    private Activity mActivity;
    private AppSession appSession;
    private ApiInterface apiInterface;
    /**
     * One loader dialog for all requests, created on the first showLoader and reused after that;
     * null until then.
     */
    private Dialog mDialog;
    private TextView tv_title, tv_type, tv_sub_type, tv_place, tv_desc, tv_user, tv_date, tv_views, tv_comments, tv_load_more;
    private RelativeLayout rl_back;
    private RecyclerView rv;
    private EditText et_comment;
    private Button bt_send;
    /**
     * Taken from the launching intent and sent with the detail, comment-list and post-comment
     * requests.
     */
    private String incidentId;
    /**
     * Backing list of CommentAdapter: raw comment objects in the order the server returns them,
     * with each new page appended.
     */
    private List<JSONObject> commentList = new ArrayList<>();
    /**
     * The last comment page shown, and the incident's comment count.
     */
    private int pageCount = 1, commentCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_inci_detail);
        mActivity = IncidentDetailActivity.this;
        appSession = AppSession.getMySession(mActivity);
        // Built once and shared by the three requests of this screen.
        apiInterface = ApiClientOffline.getClient(mActivity).create(ApiInterface.class);
        incidentId = getIntent().getStringExtra("incidentId");
        // Views are bound before any request starts, so every callback finds them set.
        initViews();

        // Comments are first requested from the detail callback, so without a connection here
        // neither the header nor the comments load.
        if (InternetDetect.isConnected(mActivity)) {
            getIncidentDetail();
        } else {
            AppAlertDialogs.showInternetDialog(mActivity);
        }
    }

    private void initViews() {
        tv_title = (TextView) findViewById(R.id.toolbar_two_tv_title);
        rl_back = (RelativeLayout) findViewById(R.id.toolbar_two_rl_back);
        tv_type = (TextView) findViewById(R.id.act_inci_detail_tv_type);
        tv_sub_type = (TextView) findViewById(R.id.act_inci_detail_tv_sub_type);
        tv_place = (TextView) findViewById(R.id.act_inci_detail_tv_place);
        tv_desc = (TextView) findViewById(R.id.act_inci_detail_tv_desc);
        tv_user = (TextView) findViewById(R.id.act_inci_detail_tv_user);
        tv_date = (TextView) findViewById(R.id.act_inci_detail_tv_date);
        tv_views = (TextView) findViewById(R.id.act_inci_detail_tv_views);
        tv_comments = (TextView) findViewById(R.id.act_inci_detail_tv_comments);
        tv_load_more = (TextView) findViewById(R.id.act_inci_detail_tv_load_more);
        rv = (RecyclerView) findViewById(R.id.act_inci_detail_rv);
        et_comment = (EditText) findViewById(R.id.act_inci_detail_et_comment);
        bt_send = (Button) findViewById(R.id.act_inci_detail_bt_send);

        tv_title.setText("Incident Detail");
        // The sub-type name comes from the caller's intent, not from the detail response.
        tv_sub_type.setText(getIntent().getStringExtra("subIncidentTypeName"));
        rl_back.setOnClickListener(this);
        tv_load_more.setOnClickListener(this);
        bt_send.setOnClickListener(this);

        rv.setLayoutManager(new LinearLayoutManager(mActivity));
        rv.setNestedScrollingEnabled(false);
        // The adapter reads commentList directly, so later changes need only notifyDataSetChanged.
        rv.setAdapter(new CommentAdapter());
    }

    private void getIncidentDetail() {
        // The loader goes up before the call and comes down first thing in the callback, whatever
        // the outcome.
        showLoader();
        apiInterface.getIncidentDetail(appSession.getKeyBearerToken(), incidentId).enqueue(new ViewCallback() {
            @Override
            public void deliver(int responseCode, String responseBody) {
                hideLoader();
                Log.e("Response Code", ">>" + responseCode);
                Log.e("Response Body", ">>" + responseBody);
                // On failure the header stays empty and comments are not requested.
                if (responseCode != AppConstants.SUCCESS) {
                    showError(responseCode);
                    return;
                }
                try {
                    // get* calls throw on a missing key, which stops the fill at that point:
                    // fields set before it keep their values, later ones stay empty and comments
                    // are not loaded.
                    JSONObject jObject = new JSONObject(responseBody);
                    JSONObject jObjectUser = jObject.getJSONObject("user");
                    JSONObject jObjectName = jObjectUser.getJSONObject("name");
                    tv_type.setText(jObject.getJSONObject("incident_type").getString("name"));
                    // lga is optional, as in the incident lists.
                    tv_place.setText(jObject.getJSONObject("state").getString("name")
                            + (jObject.has("lga") ? ", " + jObject.getJSONObject("lga").getString("name") : ""));
                    tv_desc.setText(jObject.getString("short_description"));
                    tv_date.setText(AppConstants.convertUTCDate(jObject.getString("createdAt")));
                    // An anonymous report shows the reporter's chosen anonymous name.
                    tv_user.setText(jObject.getBoolean("isAnonymous") ? jObjectUser.getString("anonymous")
                            : jObjectName.getString("first") + " " + jObjectName.getString("last"));
                    tv_views.setText(String.valueOf(jObject.getInt("view")));
                    // Kept so that a successful post can raise the shown count without fetching
                    // the detail again.
                    commentCount = jObject.getInt("comments");
                    tv_comments.setText(String.valueOf(commentCount));
                    // Page 1 clears any earlier list before its comments are added.
                    getComments(1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Page 1 replaces the shown comments; a later page is appended.
     */
    private void getComments(final int page) {
        showLoader();
        // page and INCIDENT_LIMIT pick one slice of the comments; the "pages" field of the answer
        // gives how many slices exist.
        apiInterface.getComments(appSession.getKeyBearerToken(), incidentId, page, AppConstants.INCIDENT_LIMIT).enqueue(new ViewCallback() {
            @Override
            public void deliver(int responseCode, String responseBody) {
                hideLoader();
                Log.e("Response Code", ">>" + responseCode);
                Log.e("Response Body", ">>" + responseBody);
                if (responseCode != AppConstants.SUCCESS) {
                    showError(responseCode);
                    return;
                }
                try {
                    JSONObject jObject = new JSONObject(responseBody);
                    JSONArray jArray = jObject.getJSONArray("docs");
                    if (page == 1) {
                        // Without this clear, reloading page 1 after a post would add the earlier
                        // rows a second time.
                        commentList.clear();
                    }
                    for (int i = 0; i < jArray.length(); i++) {
                        commentList.add(jArray.getJSONObject(i));
                    }
                    // pageCount moves only on success, so a failed Load more can be tapped again
                    // and asks for the same page.
                    pageCount = page;
                    // Example: with pages = 3, pages 1 and 2 leave Load more visible and page 3
                    // hides it; with pages = 0 page 1 already hides it.
                    tv_load_more.setVisibility(page < jObject.getInt("pages") ? View.VISIBLE : View.GONE);
                    // Every row is rebound, because rows may have been both cleared and appended.
                    rv.getAdapter().notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void postComment(String comment) {
        showLoader();
        // On success the box is cleared, the shown count rises by one and page 1 is reloaded so
        // the new comment is in the list.
        apiInterface.postComment(appSession.getKeyBearerToken(), incidentId, comment).enqueue(new ViewCallback() {
            @Override
            public void deliver(int responseCode, String responseBody) {
                hideLoader();
                Log.e("Response Code", ">>" + responseCode);
                Log.e("Response Body", ">>" + responseBody);
                if (responseCode == AppConstants.SUCCESS) {
                    et_comment.setText("");
                    // Pre-increment, so the field and the label get the same new value, e.g. 4
                    // becomes 5.
                    tv_comments.setText(String.valueOf(++commentCount));
                    getComments(1);
                } else {
                    showError(responseCode);
                }
            }
        });
    }

    /**
     * As the other screens: nothing for 401 and 406, the server error dialog for 500, else the time-out dialog.
     */
    private void showError(int responseCode) {
        if (responseCode == AppConstants.SERVER_ERROR) {
            AppAlertDialogs.showServerErrorDialog(mActivity);
        } else if (responseCode != AppConstants.UNAUTHORIZED && responseCode != AppConstants.OUTDATED_VERSION) {
            AppAlertDialogs.showTimeOutDialog(mActivity);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_two_rl_back:
                finish();
                break;

            case R.id.act_inci_detail_tv_load_more:
                if (InternetDetect.isConnected(mActivity)) {
                    // Asks for the page after the last one shown, e.g. 2 after the first load;
                    // pageCount itself changes only when that page arrives.
                    getComments(pageCount + 1);
                } else {
                    AppAlertDialogs.showInternetDialog(mActivity);
                }
                break;

            case R.id.act_inci_detail_bt_send:
                // Trimmed, so a comment made only of spaces counts as empty.
                String comment = et_comment.getText().toString().trim();
                if (comment.equals("")) {
                    Toast.makeText(mActivity, "Please enter comment", Toast.LENGTH_SHORT).show();
                } else if (InternetDetect.isConnected(mActivity)) {
                    // The keyboard is hidden before the loader dialog appears.
                    AppConstants.hideKeyboard(mActivity);
                    postComment(comment);
                } else {
                    AppAlertDialogs.showInternetDialog(mActivity);
                }
                break;
        }
    }

    public void showLoader() {
        // Callbacks can arrive after the user has left, so no dialog work is done once the
        // activity is going away.
        if (mActivity.isDestroyed() || mActivity.isFinishing()) {
            return;
        }
        if (mDialog == null) {
            // Created lazily on first use and kept for the later requests.
            mDialog = AppAlertDialogs.showDialog(mActivity, false);
            mDialog.show();
        } else if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void hideLoader() {
        if (mActivity.isDestroyed() || mActivity.isFinishing()) {
            return;
        }
        // Dismissed only if it exists and is showing, so an extra hide does nothing.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * One row per comment: "name - date" over the text.
     */
    private class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // An anonymous ViewHolder is enough, because each bind looks up its row views by id.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.rowitem_comment, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            JSONObject jObject = commentList.get(position);
            // optString returns an empty string for a missing first, last, createdAt or text, so
            // those show as blank parts of the row.
            JSONObject jObjectName = jObject.optJSONObject("user").optJSONObject("name");
            ((TextView) holder.itemView.findViewById(R.id.rowitem_comment_tv_name)).setText(jObjectName.optString("first") + " "
                    + jObjectName.optString("last") + " - " + AppConstants.convertDateComment(jObject.optString("createdAt")));
            ((TextView) holder.itemView.findViewById(R.id.rowitem_comment_tv_text)).setText(jObject.optString("text"));
        }

        @Override
        public int getItemCount() {
            // The row count follows commentList, which the request callbacks change.
            return commentList.size();
        }
    }
}
