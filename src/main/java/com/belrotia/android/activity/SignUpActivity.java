/*
 * Runs the account sign-up screen. A tap on the sign-up button runs the local field checks first
 * and then the connectivity check, and only after both pass are the trimmed values handed to
 * SignUpPresenter. The presenter reports back through the SignUpView callbacks: showLoader and
 * hideLoader around the request, then signUpResponse with the status code and body. One loader
 * dialog is created on first use and reused for every later request. The terms sentence has a
 * clickable span that opens TermsOfServiceActivity, and the sign-in text jumps to LoginActivity.
 */
package com.belrotia.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belrotia.android.R;
import com.belrotia.android.presenter.SignUpPresenter;
import com.belrotia.android.util.AppAlertDialogs;
import com.belrotia.android.util.AppConstants;
import com.belrotia.android.util.InternetDetect;
import com.belrotia.android.view.SignUpView;

public class SignUpActivity extends AppCompatActivity implements View.OnClickListener, SignUpView
{
    private Activity mActivity;
    private EditText et_fname, et_lname, et_anonymous, et_email, et_mobile, et_pass, et_conf_pass;
    private Button bt_sign_up;
    private TextView tv_sign_in, tv_terms;
    private CheckBox cb;
    private Dialog mDialog;
    private SignUpPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_sign_up);
        mActivity = SignUpActivity.this;
        // The activity is passed both as the view that receives callbacks and as the context, so
        // every response lands back in this instance.
        mPresenter = new SignUpPresenter(SignUpActivity.this, mActivity);
        initViews();
    }

    private void initViews()
    {
        et_fname = (EditText) findViewById(R.id.act_sign_up_et_fname);
        et_lname = (EditText) findViewById(R.id.act_sign_up_et_lname);
        et_anonymous = (EditText) findViewById(R.id.act_sign_up_et_anonymous);
        et_email = (EditText) findViewById(R.id.act_sign_up_et_email);
        et_mobile = (EditText) findViewById(R.id.act_sign_up_et_mobile);
        et_pass = (EditText) findViewById(R.id.act_sign_up_et_pass);
        et_conf_pass = (EditText) findViewById(R.id.act_sign_up_et_conf_pass);
        bt_sign_up = (Button) findViewById(R.id.act_sign_up_bt_sign_up);
        tv_sign_in = (TextView) findViewById(R.id.act_sign_up_tv_sign_in);
        tv_terms = (TextView) findViewById(R.id.act_sign_up_tv_terms);
        cb = (CheckBox) findViewById(R.id.act_sign_up_cb);

        bt_sign_up.setOnClickListener(this);
        tv_sign_in.setOnClickListener(this);

        tv_terms.setLinkTextColor(Color.BLUE);
        ClickableSpan terms = new ClickableSpan()
        {
            @Override
            public void onClick(View view)
            {
                startActivity(new Intent(mActivity,TermsOfServiceActivity.class));
            }
        };
        // The layout text of tv_terms must contain the exact phrase "Terms of Service". Otherwise
        // indexOf in makeLinks returns -1 and setSpan throws.
        makeLinks(tv_terms,new String[]{"Terms of Service"},new ClickableSpan[]{terms});
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.act_sign_up_bt_sign_up:
                // Nothing is sent unless every field passes. When offline, only the internet
                // dialog is shown and no request starts.
                if (checkValidation())
                {
                    if (InternetDetect.isConnected(mActivity))
                    {
                        mPresenter.doSignUp(et_fname.getText().toString().trim(),et_lname.getText().toString().trim(),et_anonymous.getText().toString().trim(),et_email.getText().toString().trim().toLowerCase(),et_mobile.getText().toString().trim(),et_pass.getText().toString().trim());
                    } else
                    {
                        AppAlertDialogs.showInternetDialog(mActivity);
                    }
                }
                break;
            case R.id.act_sign_up_tv_sign_in:
                startActivity(new Intent(mActivity, LoginActivity.class));
                break;
        }
    }

    /**
     * The checks run top to bottom and stop at the first failure, so only one toast appears. For
     * example, an empty last name and an empty email show only "Enter Last Name". The emptiness
     * test for email does not trim, so an email of only spaces passes it and is then rejected by
     * isValidEmail on the trimmed text.
     */
    private boolean checkValidation()
    {
        if (et_fname.getText().toString().trim().equals(""))
        {
            Toast.makeText(mActivity, "Enter First Name", Toast.LENGTH_SHORT).show();
            return false;
        } else if (et_lname.getText().toString().trim().equals(""))
        {
            Toast.makeText(mActivity, "Enter Last Name", Toast.LENGTH_SHORT).show();
            return false;
        } else if (et_anonymous.getText().toString().trim().equals(""))
        {
            Toast.makeText(mActivity, "Enter Anonymous Name", Toast.LENGTH_SHORT).show();
            return false;
        } else if (et_email.getText().toString().equals(""))
        {
            Toast.makeText(mActivity, "Enter Email Address", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!AppConstants.isValidEmail(et_email.getText().toString().trim()))
        {
            Toast.makeText(mActivity, "Enter Valid Email Address", Toast.LENGTH_SHORT).show();
            return false;
        }  else if (et_mobile.getText().toString().trim().equals(""))
        {
            Toast.makeText(mActivity, "Enter Mobile Number", Toast.LENGTH_SHORT).show();
            return false;
        } else if (et_pass.getText().toString().trim().equals(""))
        {
            Toast.makeText(mActivity, "Enter Password", Toast.LENGTH_SHORT).show();
            return false;
        } else if (et_conf_pass.getText().toString().trim().equals(""))
        {
            Toast.makeText(mActivity, "Confirm Password", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!et_pass.getText().toString().trim().equals(et_conf_pass.getText().toString().trim()))
        {
            Toast.makeText(mActivity, "Password does not match", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!cb.isChecked())
        {
            Toast.makeText(mActivity, "Please accept Example App Terms of Service", Toast.LENGTH_SHORT).show();
            return false;
        } else
        {
            return true;
        }
    }

    /**
     * The two arrays are parallel: links[i] gets clickableSpans[i], so clickableSpans must be at
     * least as long as links. Only the first occurrence of each phrase in the current text is made
     * clickable.
     */
    public void makeLinks(TextView textView, String[] links, ClickableSpan[] clickableSpans)
    {
        SpannableString spanString = new SpannableString(textView.getText());
        for (int i = 0; i < links.length; i++)
        {
            ClickableSpan clickableSpan = clickableSpans[i];
            String link = links[i];
            int startIndexOfLink = textView.getText().toString().indexOf(link);
            spanString.setSpan(clickableSpan, startIndexOfLink, startIndexOfLink + link.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // LinkMovementMethod is what routes taps to the ClickableSpans. The transparent highlight
        // stops the tapped phrase from being tinted.
        textView.setHighlightColor(Color.TRANSPARENT);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spanString, TextView.BufferType.SPANNABLE);
    }

    @Override
    public void showLoader()
    {
        // Showing a dialog on an activity that is finishing or destroyed would attach a window to
        // a dead token, so the call is skipped then.
        if (mActivity.isDestroyed() || mActivity.isFinishing())
        {
            return;
        }
        // The dialog is built once and reused. A second showLoader while it is visible does
        // nothing.
        if (mDialog == null)
        {
            mDialog = AppAlertDialogs.showDialog(mActivity, false);
            mDialog.show();
        } else if (!mDialog.isShowing())
        {
            mDialog.show();
        }
    }

    @Override
    public void hideLoader()
    {
        if (mActivity.isDestroyed() || mActivity.isFinishing())
        {
            return;
        }
        if (mDialog != null && mDialog.isShowing())
        {
            mDialog.dismiss();
        }
    }

    @Override
    public void signUpResponse(int responseCode, String responseBody)
    {
        Log.e("Response Code",">>"+responseCode);
        Log.e("Response Body",">>"+responseBody);

        if (responseCode==AppConstants.SUCCESS)
        {
            Toast.makeText(mActivity,"Registration Successful",Toast.LENGTH_SHORT).show();
            startActivity(new Intent(mActivity,LoginActivity.class));
            // The activity finishes after opening login, so Back from login does not return to a
            // filled-in sign-up form.
            finish();
        }else if (responseCode==AppConstants.INVALID)
        {
            Toast.makeText(mActivity,"Email Already Exists.",Toast.LENGTH_SHORT).show();
        }else if (responseCode==AppConstants.OUTDATED_VERSION)
        {
            // nothing is shown for this code
        }else if (responseCode==AppConstants.SERVER_ERROR)
        {
            AppAlertDialogs.showServerErrorDialog(mActivity);
        }else
        {
            AppAlertDialogs.showTimeOutDialog(mActivity);
        }
    }
}
