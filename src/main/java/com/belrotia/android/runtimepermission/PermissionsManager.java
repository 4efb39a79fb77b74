/*
 * One shared instance holds the actions waiting on the system dialog.
 * requestPermissionsIfNecessaryForResult answers undeclared and already granted permissions at
 * once and requests only the rest. The activity must pass its onRequestPermissionsResult arrays to
 * notifyPermissionsChange, which feeds them to each pending action and drops it once answered.
 */
package com.belrotia.android.runtimepermission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Asks for runtime permissions and hands the answers, forwarded by the activity's onRequestPermissionsResult, to the
 * waiting actions. A permission the manifest does not declare can never be granted and is reported as denied.
 */
public class PermissionsManager {

    /**
     * Every request uses this one code, and notifyPermissionsChange does not check it; it matches
     * answers to actions by permission name.
     */
    private static final int REQUEST_CODE = 1;
    private static PermissionsManager mInstance;

    private final List<PermissionsResultAction> mPendingActions = new ArrayList<>();

    public static PermissionsManager getInstance() {
        if (mInstance == null) {
            mInstance = new PermissionsManager();
        }
        return mInstance;
    }

    public boolean hasAllPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Example: CAMERA is granted and STORAGE is not. CAMERA's GRANTED leaves STORAGE outstanding,
     * STORAGE is collected, and the dialog asks for STORAGE alone. An empty array gives the action
     * no callback.
     */
    public void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions, PermissionsResultAction action) {
        action.registerPermissions(permissions);
        List<String> declared = declaredPermissions(activity);
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            boolean answered = false;
            if (!declared.contains(permission)) {
                answered = action.onResult(permission, Permissions.NOT_FOUND);
            } else if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                answered = action.onResult(permission, Permissions.GRANTED);
            } else {
                missing.add(permission);
            }
            // A true answer means onGranted or onDenied has already run, so nothing else is
            // requested.
            if (answered) {
                return;
            }
        }
        if (!missing.isEmpty()) {
            mPendingActions.add(action);
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    public void notifyPermissionsChange(String[] permissions, int[] results) {
        Iterator<PermissionsResultAction> iterator = mPendingActions.iterator();
        while (iterator.hasNext()) {
            PermissionsResultAction action = iterator.next();
            for (int i = 0; i < permissions.length; i++) {
                // Any code other than PERMISSION_GRANTED counts as a denial. Empty arrays answer
                // nothing, and every action stays pending.
                Permissions result = results[i] == PackageManager.PERMISSION_GRANTED ? Permissions.GRANTED : Permissions.DENIED;
                if (action.onResult(permissions[i], result)) {
                    // Removing through the iterator avoids a ConcurrentModificationException, and
                    // the break stops handing further results to this answered action.
                    iterator.remove();
                    break;
                }
            }
        }
    }

    private List<String> declaredPermissions(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            // A manifest with no permissions, or a failed lookup, gives an empty list, so every
            // permission is then answered NOT_FOUND.
            return info.requestedPermissions == null ? new ArrayList<String>() : Arrays.asList(info.requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            return new ArrayList<>();
        }
    }
}
