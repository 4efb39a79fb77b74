/*
 * Lets a user ask for a password-reset email. The send button validates the typed address and
 * checks connectivity, then hands the trimmed address to ResetPasswordPresenter. The presenter
 * drives the loader and reports back through resetPassResponse. On success the screen switches
 * from the entry form to a confirmation that offers a sign-in button opening LoginActivity.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrotia.android.R;
import com.belrotia.android.presenter.ResetPasswordPresenter;
import com.belrotia.android.util.AppAlertDialogs;
import com.belrotia.android.util.AppConstants;
import com.belrotia.android.util.InternetDetect;
import com.belrotia.android.view.ResetPasswordView;

public class ResetPasswordActivity extends AppCompatActivity implements View.OnClickListener, ResetPasswordView {

    private Activity mActivity;
    private EditText et_email;
    private Button bt_send, bt_sign_in;
    private ResetPasswordPresenter mPresenter;
    private Dialog mDialog;
    private TextView tv_title, tv_msg;
    private ImageView im;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_reset_pass);

        mActivity = this;
        mPresenter = new ResetPasswordPresenter(this, mActivity);

        initViews();
    }

    private void initViews() {
        et_email = (EditText) findViewById(R.id.act_reset_pass_et_email);
        im = (ImageView) findViewById(R.id.act_reset_pass_im);
        tv_title = (TextView) findViewById(R.id.act_reset_pass_tv_title);
        tv_msg = (TextView) findViewById(R.id.act_reset_pass_tv_msg);
        bt_sign_in = (Button) findViewById(R.id.act_reset_pass_bt_sign_in);
        bt_send = (Button) findViewById(R.id.act_reset_pass_bt_send);

        bt_sign_in.setOnClickListener(this);
        bt_send.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_reset_pass_bt_sign_in:
                // The sign-in button is only visible after a successful reset. It starts
                // LoginActivity without finishing this screen.
                Intent in = new Intent(mActivity, LoginActivity.class);
                startActivity(in);
                break;
            case R.id.act_reset_pass_bt_send:
                // The presenter is called only when validation passes and a connection exists;
                // otherwise the user sees a toast or the internet dialog.
                if (checkValidation()) {
                    if (InternetDetect.isConnected(mActivity)) {
                        mPresenter.resetPassword(et_email.getText().toString().trim());
                    } else {
                        AppAlertDialogs.showInternetDialog(mActivity);
                    }
                }
                break;
        }
    }

    private boolean checkValidation() {
        // The emptiness test uses the untrimmed text, so an entry of only spaces passes it and is
        // then judged by isValidEmail on the trimmed, empty value.
        if (et_email.getText().toString().equals("")) {
            Toast.makeText(mActivity, "Enter Email Address", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!AppConstants.isValidEmail(et_email.getText().toString().trim())) {
            Toast.makeText(mActivity, "Enter Valid Email Address", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    @Override
    public void showLoader() {
        if (!mActivity.isDestroyed() && !mActivity.isFinishing()) {
            // The loader dialog is built once and reused. It is not shown while the activity is
            // finishing or destroyed.
            if (mDialog == null) {
                mDialog = AppAlertDialogs.showDialog(mActivity, false);
                mDialog.show();
            } else if (!mDialog.isShowing()) {
                mDialog.show();
            }
        }
    }

    @Override
    public void hideLoader() {
        // Dismissing uses the same lifecycle guard and skips a dialog that is missing or hidden.
        if (!mActivity.isDestroyed() && !mActivity.isFinishing()) {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
    }

    @Override
    public void resetPassResponse(int responseCode, String responseBody) {
        Log.e("Response Code", ">>" + responseCode);
        Log.e("Response Body", ">>" + responseBody);

        if (responseCode == AppConstants.SUCCESS) {
            // Success swaps the form for the confirmation: the email field and send button go
            // away, and the sign-in button appears.
            bt_sign_in.setVisibility(View.VISIBLE);
            bt_send.setVisibility(View.GONE);
            et_email.setVisibility(View.GONE);

            tv_title.setText("Check Your Email");
            tv_msg.setText("We just sent you email with instructions to reset your password");
            im.setBackgroundResource(R.drawable.ic_done);

        } else if (responseCode == AppConstants.INVALID) {
            Toast.makeText(mActivity, "Invalid Credentials", Toast.LENGTH_SHORT).show();
        } else if (responseCode == AppConstants.OUTDATED_VERSION) {
            // no dialog for a not acceptable response
        } else if (responseCode == AppConstants.SERVER_ERROR) {
            AppAlertDialogs.showServerErrorDialog(mActivity);
        } else {
            AppAlertDialogs.showTimeOutDialog(mActivity);
        }
    }
}
