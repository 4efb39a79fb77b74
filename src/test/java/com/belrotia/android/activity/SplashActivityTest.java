/*
 * Checks where SplashActivity routes: to the walkthrough when logged out, with the bundled
 * locations and splash lists in place, and to HomeActivity when logged in. It also checks the
 * permission request, the close after a refusal, and that leaving with back before the delay opens
 * nothing. routeFromSplash waits until a started activity is recorded.
 */
package com.belrotia.android.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.belrotia.android.AppTestBase;
import com.belrotia.android.util.AppSession;
import com.belrotia.android.util.PUDataBaseHelper;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class SplashActivityTest extends AppTestBase {

    private Intent routeFromSplash() throws Exception {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
        // returns it.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void loggedOutGoesToWalkthroughWithLocationsAndListsInPlace() throws Exception {
        Intent next = routeFromSplash();
        assertEquals(WalkthroughActivity.class.getName(), next.getComponent().getClassName());

        // "S01" has two LGAs in the bundled location database, which the splash copied in.
        JSONArray lgas = new PUDataBaseHelper(RuntimeEnvironment.getApplication()).getLgas("S01");
        assertEquals(2, lgas.length());
        AppSession session = AppSession.getMySession(RuntimeEnvironment.getApplication());
        assertNotEquals(0, new JSONArray(session.getKeyParty()).length());
        assertNotEquals(0, new JSONArray(session.getKeyGovernorshipState()).length());
    }

    @Test
    public void permissionsAreAskedForAndARefusalCloses() throws Exception {
        String[] permissions = {Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE};
        // Denying both permissions makes the splash ask for them on setup, and the requested array
        // must match in order.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permissions);
        final SplashActivity granted = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertArrayEquals(permissions, shadowOf(granted).getLastRequestedPermission().requestedPermissions);
        granted.onRequestPermissionsResult(1, permissions, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED});
        waitFor(() -> shadowOf(granted).peekNextStartedActivity() != null);

        SplashActivity denied = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // One denied result among the two shows the "Denied" toast and finishes the activity
        // without routing.
        denied.onRequestPermissionsResult(1, permissions, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_DENIED});
        assertEquals("Denied", ShadowToast.getTextOfLatestToast());
        assertTrue(denied.isFinishing());
    }

    @Test
    public void leftWithBackBeforeThreeSecondsOpensNothing() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        final long end = System.currentTimeMillis() + 4000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertNull(shadowOf(splash.get()).peekNextStartedActivity());
    }

    @Test
    public void loggedInGoesToHome() throws Exception {
        logIn("agent@example.org", "agent123");
        assertEquals(HomeActivity.class.getName(), routeFromSplash().getComponent().getClassName());
    }
}
