package com.belrotia.android.runtimepermission;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * What to do once requested permissions are answered: onGranted when every one is granted, onDenied with the first
 * one refused.
 */
public abstract class PermissionsResultAction {

    private final Set<String> mPermissions = new HashSet<>();

    public abstract void onGranted();

    public abstract void onDenied(String permission);

    void registerPermissions(String[] permissions) {
        Collections.addAll(mPermissions, permissions);
    }

    /**
     * Returns true once the action has been answered, so the manager can drop it.
     */
    boolean onResult(String permission, Permissions result) {
        if (!mPermissions.remove(permission)) {
            return false;
        }
        if (result != Permissions.GRANTED) {
            onDenied(permission);
            return true;
        }
        if (mPermissions.isEmpty()) {
            onGranted();
            return true;
        }
        return false;
    }
}
