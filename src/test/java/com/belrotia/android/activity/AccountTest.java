/*
 * Drives the login, sign-up, password-reset, terms, home and logout screens through Robolectric,
 * with each request going to the stub server that AppTestBase starts and whose singletons it
 * clears. Small helpers build an activity through setup(), fill its fields, consume the next
 * started intent and press dialog buttons. Tests then wait on the main looper until a toast, a
 * started activity or a changed view shows the server's answer arrived. Afterwards they read the
 * stored AppSession, and sometimes call the server directly to prove a stored token still works.
 * The token test restarts the server with a short token lifetime and starts a default one again in
 * a finally block.
 */
package com.belrotia.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrotia.android.AppTestBase;
import com.belrotia.android.R;
import com.belrotia.android.fragment.HomeFragmentTest;
import com.belrotia.android.fragment.MyReportsFragment;
import com.belrotia.android.fragment.MyReportsFragmentTest;
import com.belrotia.android.util.AppConstants;
import com.belrotia.android.util.AppSession;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The account jobs of issue 4 through the real screens against the stub server.
 */
public class AccountTest extends AppTestBase {

    /**
     * setup() runs create, start and resume, so views and click listeners exist before the test
     * clicks anything.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * getNextStartedActivity removes the intent from the queue, so a second call returns the
     * following one. Null means nothing was started, which tests use to assert that a screen
     * stayed put.
     */
    private static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /**
     * Returns right after the click without waiting. Callers then either check an immediate
     * validation toast or wait for the server's answer.
     */
    private static LoginActivity submitLogin(String email, String password) {
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.act_login_et_email, email);
        type(login, R.id.act_login_et_pass, password);
        login.findViewById(R.id.act_login_bt_login).performClick();
        return login;
    }

    /**
     * ids and values are paired by index, and both password fields get the same value. Only the
     * email varies, so one test can register the same address twice. The submit click is left to
     * the caller.
     */
    private static SignUpActivity fillSignUp(String email) {
        SignUpActivity signUp = start(SignUpActivity.class, null);
        int[] ids = {R.id.act_sign_up_et_fname, R.id.act_sign_up_et_lname, R.id.act_sign_up_et_anonymous,
                R.id.act_sign_up_et_email, R.id.act_sign_up_et_mobile, R.id.act_sign_up_et_pass,
                R.id.act_sign_up_et_conf_pass};
        String[] values = {"Ada", "Obi", "Watcher", email, "08011112222", "secret1", "secret1"};
        for (int i = 0; i < ids.length; i++) {
            type(signUp, ids[i], values[i]);
        }
        ((CheckBox) signUp.findViewById(R.id.act_sign_up_cb)).setChecked(true);
        return signUp;
    }

    /**
     * Reads the standard android.R.id.message view of the newest dialog, which holds an
     * AlertDialog's message text.
     */
    private static String latestDialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * The looper is drained after the click so that work the click posts runs before the test
     * asserts.
     */
    private static void clickYes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AppSession session() {
        return AppSession.getMySession(RuntimeEnvironment.getApplication());
    }

    /**
     * Only checks which screen each button or link starts. Nothing here reaches the server.
     */
    @Test
    public void walkthroughAndLoginLeadToTheOtherAccountScreens() {
        WalkthroughActivity walkthrough = start(WalkthroughActivity.class, null);
        walkthrough.findViewById(R.id.act_walkthrough_bt_login).performClick();
        assertEquals(LoginActivity.class.getName(), next(walkthrough));
        walkthrough.findViewById(R.id.act_walkthrough_bt_sign_up).performClick();
        assertEquals(SignUpActivity.class.getName(), next(walkthrough));

        LoginActivity login = start(LoginActivity.class, null);
        login.findViewById(R.id.act_login_tv_sign_up).performClick();
        assertEquals(SignUpActivity.class.getName(), next(login));
        login.findViewById(R.id.act_login_tv_forgot_pass).performClick();
        assertEquals(ResetPasswordActivity.class.getName(), next(login));
    }

    @Test
    public void logInStoresTheSessionAndOpensHomeOnAClearedTask() throws Exception {
        // Surrounding spaces and capitals are deliberate: the stored email asserted below is
        // trimmed and lower case.
        final LoginActivity login = submitLogin(" Agent@Example.org ", "agent123");
        // peek leaves the intent queued, so the getNextStartedActivity on the next line still
        // returns it.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Exactly these two flags, so Home starts a new task and the login screen does not stay
        // beneath it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());

        AppSession session = session();
        assertTrue(session.isLoggedIn());
        assertEquals(AppConstants.ROLE_SUPER_AGENT, session.getKeyRole());
        assertEquals("agent@example.org", session.getKeyEmail());
        assertEquals("Amber", session.getKeyUserStateName());
        assertEquals("W010101", session.getKeyUserWardId());
        assertTrue(session.isUserWardAgent());
        // The bearer token is the stored access token with a "Bearer " prefix.
        assertEquals("Bearer " + session.getKeyAccessToken(), session.getKeyBearerToken());
        // A direct call with that bearer shows the server accepts the token the app stored.
        assertEquals("200", http("GET", "states", session.getKeyBearerToken(), null, null)[0]);
    }

    @Test
    public void signUpRegistersThenLogsInAndAnExistingEmailSaysSo() throws Exception {
        // Registers with a mixed-case email; the later login with the lower-case form succeeds.
        final SignUpActivity signUp = fillSignUp("Ada@Example.org");
        signUp.findViewById(R.id.act_sign_up_bt_sign_up).performClick();
        waitFor(() -> shadowOf(signUp).peekNextStartedActivity() != null);
        assertEquals("Registration Successful", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), next(signUp));
        // After registering, the screen opens login and finishes itself, so it does not stay on
        // the back stack.
        assertTrue(signUp.isFinishing());

        final LoginActivity login = submitLogin("ada@example.org", "secret1");
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), next(login));
        // A freshly registered account gets the app-user role, unlike the seeded agent.
        assertEquals(AppConstants.ROLE_APP_USER, session().getKeyRole());
        assertEquals("Ada", session().getKeyFirstname());

        // The same address again, now lower case, must be refused, and no screen may be started.
        SignUpActivity again = fillSignUp("ada@example.org");
        again.findViewById(R.id.act_sign_up_bt_sign_up).performClick();
        waitFor(() -> "Email Already Exists.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, next(again));
    }

    @Test
    public void resetPasswordConfirmsAndAnUnknownEmailIsRefused() throws Exception {
        final ResetPasswordActivity reset = start(ResetPasswordActivity.class, null);
        type(reset, R.id.act_reset_pass_et_email, "nobody@example.org");
        reset.findViewById(R.id.act_reset_pass_bt_send).performClick();
        waitFor(() -> "Invalid Credentials".equals(ShadowToast.getTextOfLatestToast()));
        // After a refused email the title keeps its first text; it changes only on success.
        assertEquals("Forgot Password?", text(reset, R.id.act_reset_pass_tv_title));

        type(reset, R.id.act_reset_pass_et_email, "agent@example.org");
        reset.findViewById(R.id.act_reset_pass_bt_send).performClick();
        waitFor(() -> text(reset, R.id.act_reset_pass_tv_title).equals("Check Your Email"));
        // On success the email field is hidden and the title switches to the confirmation text.
        assertEquals(View.GONE, reset.findViewById(R.id.act_reset_pass_et_email).getVisibility());
        reset.findViewById(R.id.act_reset_pass_bt_sign_in).performClick();
        assertEquals(LoginActivity.class.getName(), next(reset));
    }

    @Test
    public void termsFromTheSignUpLinkShowTheServerText() throws Exception {
        SignUpActivity signUp = start(SignUpActivity.class, null);
        TextView link = (TextView) signUp.findViewById(R.id.act_sign_up_tv_terms);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        Intent intent = shadowOf(signUp).getNextStartedActivity();
        assertEquals(TermsOfServiceActivity.class.getName(), intent.getComponent().getClassName());

        final TermsOfServiceActivity terms = start(TermsOfServiceActivity.class, intent);
        // The expected text is fetched straight from the server, so the assertion follows whatever
        // the stub returns.
        final String expected = new JSONObject(http("GET", "terms-condition", null, null, null)[1]).getString("description");
        waitFor(() -> text(terms, R.id.act_terms_tv).equals(expected));
        assertTrue(expected.startsWith("By using this app"));
    }

    @Test
    public void anExpiredAccessTokenIsRefreshedOnceAndTheRequestAnswered() throws Exception {
        // Tokens now last 2 seconds, so each 2.5-second sleep below leaves the stored access token
        // expired.
        restartServer("--token-ttl", "2");
        try {
            AppSession session = logIn("agent@example.org", "agent123");
            String bearer = session.getKeyBearerToken();
            // Seeds one incident plus one presidential and one governorship result, so each My
            // Reports list later has exactly one item.
            MyReportsFragmentTest.postIncident(session, "Fight");
            for (String type : new String[]{"presidential", "governor"}) {
                HomeFragmentTest.postResult(bearer, "result/" + type, "Amber", "Amber Hills", "Amber Hills Central", 5, 5);
            }
            String oldToken = session.getKeyAccessToken();
            String oldRefresh = session.getKeyRefreshToken();
            Thread.sleep(2500);
            // Proves the old token is refused before the app itself is exercised.
            assertEquals("401", http("GET", "states", session.getKeyBearerToken(), null, null)[0]);

            SelectStateActivity picker = start(SelectStateActivity.class, null);
            final ListView list = (ListView) picker.findViewById(R.id.act_select_state_lv);
            // The adapter appears only after the app refreshed the token and repeated the request.
            // The changed access and refresh tokens below confirm a refresh took place.
            waitFor(() -> list.getAdapter() != null);
            assertEquals(3, list.getAdapter().getCount());
            assertEquals("Amber", list.getAdapter().getItem(0));
            assertNotEquals(oldToken, session.getKeyAccessToken());
            assertNotEquals(oldRefresh, session.getKeyRefreshToken());
            assertEquals("Bearer " + session.getKeyAccessToken(), session.getKeyBearerToken());

            // Expired again while at home; My Reports sends its three requests at once: all are answered.
            HomeActivity home = start(HomeActivity.class, null);
            Thread.sleep(2500);
            // Opens the navigation drawer so its My Reports row can be clicked.
            home.showHideNav();
            home.findViewById(R.id.act_homt_rl_nav_lay).findViewById(R.id.layout_nav_ll_my_reports).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            final MyReportsFragment page = (MyReportsFragment) home.getSupportFragmentManager()
                    .findFragmentById(R.id.act_home_two_fl_container);
            // Each list must reach its one seeded item, showing that every request sent after the
            // second expiry was answered.
            waitFor(() -> page.getMyReports().size() == 1 && page.getPresidentialResultList().size() == 1
                    && page.getGovernorResultList().size() == 1);
            assertEquals("200", http("GET", "states", session.getKeyBearerToken(), null, null)[0]);
        } finally {
            // Starts a default server again, so later tests in the class do not run with the
            // 2-second token lifetime.
            restartServer();
        }
    }

    @Test
    public void backAtHomeAsksBeforeClosingAndLogoutClearsTheSession() throws Exception {
        // Registers a user directly on the server, then stores its session without going through
        // the login screen.
        http("POST", "signup", null, "application/x-www-form-urlencoded",
                "first_name=Bo&last_name=Eze&anonymous=B&email=bo@example.org&mobile_number=1&password=pw1234");
        logIn("bo@example.org", "pw1234");

        HomeActivity home = start(HomeActivity.class, null);
        // Back shows a confirmation dialog instead of closing at once.
        home.onBackPressed();
        assertEquals("Are you sure you want to close the app?", latestDialogMessage());
        assertFalse(home.isFinishing());
        clickYes();
        assertTrue(home.isFinishing());
        // Confirming the close finishes Home but leaves the user logged in.
        assertTrue(session().isLoggedIn());

        home = start(HomeActivity.class, null);
        home.findViewById(R.id.layout_nav_ll_logout).performClick();
        assertEquals("Are you sure you want to logout?", latestDialogMessage());
        clickYes();
        assertFalse(session().isLoggedIn());
        // Logout clears the stored bearer token to an empty string and leaves the logged-in flag
        // false.
        assertEquals("", session().getKeyBearerToken());
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
        assertTrue(home.isFinishing());
    }

    @Test
    public void loginFormErrorsAreShownAndNothingIsStored() throws Exception {
        // Each row holds an email, a password and the expected toast. All three are refused
        // locally, so no loader dialog ever appears.
        String[][] cases = {{"", "agent123", "Enter Email Address"}, {"agent@", "agent123", "Enter Valid Email Address"},
                {"agent@example.org", "", "Enter Password"}};
        for (String[] c : cases) {
            submitLogin(c[0], c[1]);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            assertEquals(null, ShadowDialog.getLatestDialog());
        }

        // A wrong password reaches the server, which refuses it. No screen is started and no
        // session is stored.
        final LoginActivity wrong = submitLogin("agent@example.org", "wrong");
        waitFor(() -> "Invalid Credentials".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, next(wrong));
        assertFalse(session().isLoggedIn());

        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection. Login then shows a dialog and
        // stores nothing.
        shadowOf(manager).setActiveNetworkInfo(null);
        submitLogin("agent@example.org", "agent123");
        assertEquals("Please check your internet connection and try again.", latestDialogMessage());
        assertFalse(session().isLoggedIn());
    }
}
