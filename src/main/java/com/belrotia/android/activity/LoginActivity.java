/*
 * Checks an email and password form, sends it as a password-grant log-in, and on success writes
 * the user's profile and tokens into AppSession before opening HomeActivity. onClick routes the
 * three buttons, checkValidation stops at the first failing rule with a toast, and doLogin wraps
 * the network call in the loader dialog. doLogin hands the raw answer to loginResponse, which
 * chooses the outcome by status code.
 */
package com.belrotia.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Log-in screen. It checks the form, logs in with the password grant, stores the session from the answer and opens
 * HomeActivity on a cleared task. Links lead to sign-up and to reset password.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Context for toasts, dialogs, the session and the API client.
     */
    private Activity mActivity;
    private AppSession appSession;
    private EditText et_email, et_pass;
    private Button bt_login;
    private TextView tv_sign_up, tv_forgot_pass;
    /**
     * Loader dialog, created lazily by showLoader and reused on later attempts.
     */
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login);
        mActivity = LoginActivity.this;
        appSession = AppSession.getMySession(mActivity);
        initViews();
    }

    private void initViews()
    {
        et_email = (EditText) findViewById(R.id.act_login_et_email);
        et_pass = (EditText) findViewById(R.id.act_login_et_pass);
        bt_login = (Button) findViewById(R.id.act_login_bt_login);
        tv_sign_up = (TextView) findViewById(R.id.act_login_tv_sign_up);
        tv_forgot_pass = (TextView) findViewById(R.id.act_login_tv_forgot_pass);

        bt_login.setOnClickListener(this);
        tv_sign_up.setOnClickListener(this);
        tv_forgot_pass.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.act_login_bt_login:
                // Validation runs before the connectivity check, so an offline user still sees
                // form errors first.
                if (checkValidation())
                {
                    if (InternetDetect.isConnected(mActivity))
                    {
                        // Trimmed and lower-cased as SignUpActivity sends them.
                        doLogin(et_email.getText().toString().trim().toLowerCase(), et_pass.getText().toString().trim());
                    } else
                    {
                        AppAlertDialogs.showInternetDialog(mActivity);
                    }
                }
                break;
            case R.id.act_login_tv_sign_up:
                startActivity(new Intent(mActivity, SignUpActivity.class));
                break;
            case R.id.act_login_tv_forgot_pass:
                startActivity(new Intent(mActivity, ResetPasswordActivity.class));
                break;
        }
    }

    private boolean checkValidation()
    {
        // Emptiness is tested on the raw text, so input made only of spaces gets past this test
        // and is then judged by isValidEmail on the trimmed value.
        if (et_email.getText().toString().equals(""))
        {
            Toast.makeText(mActivity, "Enter Email Address", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!AppConstants.isValidEmail(et_email.getText().toString().trim()))
        {
            Toast.makeText(mActivity, "Enter Valid Email Address", Toast.LENGTH_SHORT).show();
            return false;
        } else if (et_pass.getText().toString().equals(""))
        {
            Toast.makeText(mActivity, "Enter Password", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void doLogin(String email, String password)
    {
        showLoader();
        // A new client and interface are built for each attempt; the app-level AUTHORIZATION_TOKEN
        // is sent rather than a user bearer token, with grant type "password".
        ApiClientOffline.getClient(mActivity).create(ApiInterface.class).doLogin(AppConstants.AUTHORIZATION_TOKEN, "password", email, password, "").enqueue(new ViewCallback()
        {
            @Override
            public void deliver(int responseCode, String responseBody)
            {
                // The loader is hidden before the outcome is handled.
                hideLoader();
                loginResponse(responseCode, responseBody);
            }
        });
    }

    private void loginResponse(int responseCode, String responseBody)
    {
        Log.e("Response Code", ">>" + responseCode);
        Log.e("Response Body", ">>" + responseBody);

        if (responseCode == AppConstants.SUCCESS)
        {
            try
            {
                // Every field is read with get*, which throws on a missing key; in that case no
                // session is written and the screen stays open.
                JSONObject mObject = new JSONObject(responseBody);
                JSONObject user = mObject.getJSONObject("user");
                JSONObject name = user.getJSONObject("name");
                JSONObject state = user.getJSONObject("state");
                // The user object must carry state, lga and ward objects, each with _id and name.
                JSONObject lga = user.getJSONObject("lga");
                JSONObject ward = user.getJSONObject("ward");
                // createLoginSession takes sixteen positional values, many of them Strings, so
                // their order here has to match its parameters exactly.
                appSession.createLoginSession(user.getString("_id"), name.getString("first"), name.getString("last"),
                        user.getString("anonymous"), user.getInt("role"), user.getString("email"),
                        user.getString("mobile_number"), state.getString("_id"), state.getString("name"),
                        lga.getString("_id"), lga.getString("name"), ward.getString("_id"), ward.getString("name"),
                        user.getBoolean("is_ward_agent"), mObject.getString("access_token"),
                        mObject.getString("refresh_token"));

                Intent intent = new Intent(mActivity, HomeActivity.class);
                // NEW_TASK with CLEAR_TASK removes this screen and everything under it, so Back
                // from home does not return to log-in.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        } else if (responseCode == AppConstants.INVALID)
        {
            // Rejected credentials get a short toast rather than a dialog.
            Toast.makeText(mActivity, "Invalid Credentials", Toast.LENGTH_SHORT).show();
        } else if (responseCode == AppConstants.OUTDATED_VERSION)
        {
            // nothing is shown for this code
        } else if (responseCode == AppConstants.SERVER_ERROR)
        {
            AppAlertDialogs.showServerErrorDialog(mActivity);
        } else
        {
            // Any code not matched above, including network failures, ends in the time-out dialog.
            AppAlertDialogs.showTimeOutDialog(mActivity);
        }
    }

    private void showLoader()
    {
        // No dialog work once the activity is going away, since the callback can arrive after the
        // user leaves.
        if (mActivity.isDestroyed() || mActivity.isFinishing())
        {
            return;
        }
        if (mDialog == null)
        {
            mDialog = AppAlertDialogs.showDialog(mActivity, false);
            mDialog.show();
        } else if (!mDialog.isShowing())
        {
            mDialog.show();
        }
    }

    private void hideLoader()
    {
        if (mActivity.isDestroyed() || mActivity.isFinishing())
        {
            return;
        }
        // Dismissed only if it exists and is showing, so a hide without a show does nothing.
        if (mDialog != null && mDialog.isShowing())
        {
            mDialog.dismiss();
        }
    }
}
