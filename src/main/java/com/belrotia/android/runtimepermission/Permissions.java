/*
 * Three outcomes of a runtime permission check: granted, denied, not found.
 */
package com.belrotia.android.runtimepermission;

enum Permissions {
    GRANTED,
    DENIED,
    NOT_FOUND
}
