package com.belrotia.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belrotia.android.AppTestBase;
import com.belrotia.android.util.AppSession;
import com.belrotia.android.util.PUDataBaseHelper;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SplashActivityTest extends AppTestBase {

    private Intent routeFromSplash() throws Exception {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void loggedOutGoesToWalkthroughWithLocationsAndListsInPlace() throws Exception {
        Intent next = routeFromSplash();
        assertEquals(WalkthroughActivity.class.getName(), next.getComponent().getClassName());

        JSONArray lgas = new PUDataBaseHelper(RuntimeEnvironment.getApplication()).getLgas("S01");
        assertEquals(2, lgas.length());
        AppSession session = AppSession.getMySession(RuntimeEnvironment.getApplication());
        assertNotEquals(0, new JSONArray(session.getKeyParty()).length());
        assertNotEquals(0, new JSONArray(session.getKeyGovernorshipState()).length());
    }

    @Test
    public void loggedInGoesToHome() throws Exception {
        logIn("agent@example.org", "agent123");
        assertEquals(HomeActivity.class.getName(), routeFromSplash().getComponent().getClassName());
    }
}
