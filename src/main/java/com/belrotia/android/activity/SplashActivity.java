/*
 * Acts as the startup gate. It sets up crash reporting and a full-screen window, and makes sure
 * the bundled database is in place. If online, it asks SplashPresenter for reference lists, which
 * getSplashResponse stores in AppSession. Once the network permissions are held, a one-shot Timer
 * waits 3000 ms and opens HomeActivity for a logged-in session or WalkthroughActivity otherwise.
 * If any requested permission is denied, the activity just finishes without routing anywhere.
 */
package com.belrotia.android.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.belrotia.android.R;
import com.belrotia.android.presenter.SplashPresenter;
import com.belrotia.android.runtimepermission.PermissionsManager;
import com.belrotia.android.runtimepermission.PermissionsResultAction;
import com.belrotia.android.util.AppConstants;
import com.belrotia.android.util.AppSession;
import com.belrotia.android.util.DatabaseSession;
import com.belrotia.android.util.InternetDetect;
import com.belrotia.android.util.PUDataBaseHelper;
import com.belrotia.android.view.SplashView;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity implements SplashView
{
    private Activity mActivity;
    private AppSession appSession;
    private PUDataBaseHelper copyDatabase;
    private DatabaseSession databaseSession;
    private SplashPresenter mPresenter;
    private TimerTask timerTask;
    private Timer timer;
    private PermissionsManager permissionsManager;
    private String[] mPermission = {Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE};

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Crash reporting is started first, so failures in the database copy below are captured.
        Fabric.with(this, new Crashlytics());
        // The window feature has to be requested before setContentView, which Android enforces by
        // throwing otherwise.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.act_splash);
        mActivity = SplashActivity.this;
        appSession = AppSession.getMySession(mActivity);
        databaseSession = DatabaseSession.getMySession(mActivity);
        copyDatabase = new PUDataBaseHelper(mActivity);
        permissionsManager = PermissionsManager.getInstance();
        mPresenter = new SplashPresenter(SplashActivity.this, mActivity);

        String path = getApplicationContext().getDatabasePath(AppConstants.PU_DATABASE_NAME).getAbsolutePath();
        // The database is copied when its file does not exist yet.
        boolean dbexist = new File(path).exists();
        if (!dbexist)
        {
            copyDatabase.getWritableDatabase();
            if (copyDatabase.copyDatabase(mActivity))
            {
                databaseSession.setTrue();
            } else
            {
                Toast.makeText(SplashActivity.this, "Copy Database Error", Toast.LENGTH_SHORT).show();
            }
        } else
        {
            // An existing file is replaced only when DatabaseSession reports a changed version. On
            // success in either branch, setTrue is called. On failure only a toast is shown and
            // startup carries on.
            if (databaseSession.isVersionChanged())
            {
                copyDatabase.getWritableDatabase();
                if (copyDatabase.copyDatabase(mActivity))
                {
                    databaseSession.setTrue();
                } else
                {
                    Toast.makeText(SplashActivity.this, "Copy Database Error", Toast.LENGTH_SHORT).show();
                }
            }
        }

        // When offline, the reference lists are not fetched and nothing is shown. Routing still
        // goes ahead on the timer.
        if (InternetDetect.isConnected(mActivity))
        {
            mPresenter.getSplash();
        }
        // This runs on the Timer's own thread, not the main thread. It finishes the splash so Back
        // does not return to it.
        timerTask=new TimerTask()
        {
            @Override
            public void run()
            {
                if (appSession.isLoggedIn())
                {
                    Intent i = new Intent(mActivity, HomeActivity.class);
                    startActivity(i);
                    finish();
                } else
                {
                    Intent i = new Intent(mActivity, WalkthroughActivity.class);
                    startActivity(i);
                    finish();
                }
            }
        };

        // Both paths use the same 3000 ms delay. The timer is only created once permissions are
        // confirmed, so onDestroy may see it still null.
        if (permissionsManager.hasAllPermissions(mActivity, mPermission))
        {
            timer = new Timer();
            timer.schedule(timerTask, 3000);
        } else
        {
            permissionsManager.requestPermissionsIfNecessaryForResult(mActivity, mPermission, new PermissionsResultAction()
            {
                @Override
                public void onGranted()
                {
                    timer = new Timer();
                    timer.schedule(timerTask, 3000);
                }

                @Override
                public void onDenied(String permission)
                {
                    Toast.makeText(SplashActivity.this, "Denied", Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // A splash left before the 3 seconds pass opens no screen, and the timer's thread ends.
        if (timer != null)
        {
            timer.cancel();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // Forwards every result to the shared PermissionsManager. That is how the
        // PermissionsResultAction given in onCreate receives onGranted or onDenied.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    @Override
    public void getSplashResponse(int responseCode, String responseBody)
    {
        Log.e("Response Code", ">>" + responseCode);
        Log.e("Response Body", ">>" + responseBody);

        // Non-success codes are only logged, and the session keeps whatever lists it already had.
        if (responseCode == AppConstants.SUCCESS)
        {
            try
            {
                // All four arrays are read before anything is stored. If any key is missing,
                // getJSONArray throws and none of the four session values change.
                JSONObject mObject = new JSONObject(responseBody);
                JSONArray mPartyArray = mObject.getJSONArray("party");
                JSONArray mIncidentTypeArray = mObject.getJSONArray("incident_type");
                JSONArray mStateForPresidentialArray = mObject.getJSONArray("state_presidential");
                JSONArray mStateForGovernorshipArray = mObject.getJSONArray("state_governor");

                // Each list is stored as its JSON text, for example "[...]", to be parsed again
                // where it is used.
                appSession.setKeyIncidentType(mIncidentTypeArray.toString());
                appSession.setKeyParty(mPartyArray.toString());
                appSession.setKeyPresidentialState(mStateForPresidentialArray.toString());
                appSession.setKeyGovernorshipState(mStateForGovernorshipArray.toString());

            } catch (JSONException e)
            {
                Log.e("JsonException", e.getMessage());
                e.printStackTrace();
            }
        }
    }

}
