/*
 * Runs the app end to end under Robolectric against a local Python server. The server prints the
 * port it chose, the app's base-URL property is pointed at that port, and then the launcher
 * activity is built. Each later screen is reached by taking the next started Intent from the
 * previous activity's shadow and building it with show, which also runs the main looper and writes
 * a numbered PNG. Services the app starts are built and run by hand, and the run waits for the
 * local pending tables to empty before it goes on. The server process is destroyed on any exit
 * from the try block.
 */
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.belrotia.android.R;
import com.belrotia.android.rest.ApiClientOffline;
import com.belrotia.android.service.IncidentAutoSynService;
import com.belrotia.android.service.ResultAutoSynService;
import com.belrotia.android.util.DataBaseHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start on this machine (mvn -Pstart test): starts the stub server on 127.0.0.1, points the app's base-URL
 * setting at it, launches the manifest's launcher activity under Robolectric and follows the screens it opens by
 * itself, printing each one and writing its picture to target/screens/. From the walkthrough it goes on as a person
 * would: logs in as the server's super agent, sends a ward's presidential result with a photo, lets the sync service
 * send it, and shows the home summaries and the result chart that the server computed; then reports an incident,
 * lets its sync service send it, finds it in View Incidents and comments on it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Numbers the pictures in the order they are taken so the files sort by step; it is
     * incremented before use, so the first file is 01.
     */
    private int shots;

    @Test
    public void start() throws Exception {
        // Port 0 lets the server pick a free port; the first line it writes to standard output
        // must carry that port after the LISTENING prefix.
        Process server = new ProcessBuilder("python3", "stubs/server/server.py", "--port", "0").start();
        try {
            String line = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8)).readLine();
            // For example, the line "LISTENING 54321" gives port 54321; if the process ends
            // without writing, readLine returns null and substring throws.
            String port = line.substring("LISTENING ".length()).trim();
            // Set before any screen is built, because the first screen can already make a request.
            System.setProperty(ApiClientOffline.BASE_URL_PROPERTY, "http://127.0.0.1:" + port + "/");
            System.out.println("Stub server on 127.0.0.1:" + port);
            // Grants the network permissions so that the app's checks for them pass under
            // Robolectric.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                    Manifest.permission.ACCESS_NETWORK_STATE);

            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // The launcher screen must open the next screen by itself; waitForNext waits at least
            // about ten seconds for it before failing.
            Activity splash = show(launch);
            Activity walkthrough = show(waitForNext(splash));
            // Any other second screen ends the run quietly after two pictures, without failing.
            if (!walkthrough.getClass().getSimpleName().equals("WalkthroughActivity")) {
                return;
            }
            // A person logs in as the stub server's super agent ...
            walkthrough.findViewById(R.id.act_walkthrough_bt_login).performClick();
            Activity login = show(waitForNext(walkthrough));
            ((EditText) login.findViewById(R.id.act_login_et_email)).setText("agent@example.org");
            ((EditText) login.findViewById(R.id.act_login_et_pass)).setText("agent123");
            login.findViewById(R.id.act_login_bt_login).performClick();
            // This step goes on only if the login screen starts another activity; otherwise
            // waitForNext throws.
            Activity home = show(waitForNext(login));

            // ... sends the presidential result of the ward with a photo of the result sheet ...
            home.findViewById(R.id.toolbar_three_rl_nav).performClick();
            home.findViewById(R.id.layout_nav_ll_send_res).performClick();
            // No new activity starts from the menu click, so the looper gets half a second of time
            // before the picture.
            idle(500);
            screenshot(home, "SendResultFragment");
            home.findViewById(R.id.frag_send_res_bt_pres_elec).performClick();
            home.findViewById(R.id.act_send_res_bt_proceed).performClick();
            Activity form = show(waitForNext(home));
            // Presses the positive button of every AlertDialog still open when the form arrives;
            // getShownDialogs also lists dialogs that are already dismissed, so isShowing skips
            // those.
            for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof AlertDialog && dialog.isShowing()) {
                    ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                }
            }
            RecyclerView parties = (RecyclerView) form.findViewById(R.id.act_send_res_rv);
            String[] votes = {"250", "120", "40", "25", "15"};
            // Only rows that are laid out are children, so if fewer than five rows are visible the
            // later counts are not entered; the five counts add up to 450 of the 470 accredited.
            for (int i = 0; i < parties.getChildCount() && i < votes.length; i++) {
                ((EditText) parties.getChildAt(i).findViewById(R.id.rowitem_send_result_et_votes)).setText(votes[i]);
            }
            ((EditText) form.findViewById(R.id.act_send_res_et_accredited)).setText("470");
            // Granted just before the camera button so that its permission check passes.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            form.findViewById(R.id.act_send_res_bt_camera).performClick();
            // The camera Intent is not run. The picture is written straight to the EXTRA_OUTPUT
            // Uri that the form put into the Intent, and then RESULT_OK is returned, as a camera
            // app would do.
            Intent camera = waitForNext(form);
            // The picture is a 64 by 64 light-grey bitmap saved as JPEG at quality 90.
            Bitmap sheet = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            sheet.eraseColor(Color.LTGRAY);
            try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver()
                    .openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                sheet.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // Delivers the result for the Intent that was started, with no data Intent, because
            // the picture is already at the output Uri.
            shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
            idle(500);
            screenshot(form, "SendResultActivity-filled");
            form.findViewById(R.id.act_send_res_bt_submit).performClick();
            Intent thanks = waitForNext(form);
            // Robolectric records started services but does not run them, so the sync service
            // named in this Intent is built here and given one start command with start id 1.
            Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            System.out.println("Started: " + sync.getComponent().getShortClassName());
            Robolectric.buildService(ResultAutoSynService.class, sync).create().startCommand(0, 1);
            DataBaseHelper drafts = new DataBaseHelper(RuntimeEnvironment.getApplication());
            // Waits at least about six seconds (300 rounds of at least 20 ms each) for
            // getAllResult to come back empty; the printed count shows whether anything stayed.
            for (int i = 0; i < 300 && !drafts.getAllResult().isEmpty(); i++) {
                idle(20);
            }
            System.out.println("Results waiting to be sent: " + drafts.getAllResult().size());
            // The thank-you Intent was taken right after submit, but its screen is built only
            // after the sync wait.
            Activity thankYou = show(thanks);

            // ... and sees what the server collated: the home summaries and the result chart.
            thankYou.findViewById(R.id.act_thk_you_res_bt_home).performClick();
            Activity homeAgain = show(waitForNext(thankYou));
            homeAgain.findViewById(R.id.toolbar_three_rl_nav).performClick();
            homeAgain.findViewById(R.id.layout_nav_ll_view_res).performClick();
            // Gives network replies a second and a half of looper time to arrive and be drawn
            // before the picture.
            idle(1500);
            System.out.println("Showing: ViewResultFragment");
            screenshot(homeAgain, "ViewResultFragment");

            // Then an incident: reported, synced, listed in View Incidents and commented on.
            homeAgain.findViewById(R.id.toolba_four_rl_nav).performClick();
            homeAgain.findViewById(R.id.layout_nav_ll_repo_inci).performClick();
            idle(300);
            homeAgain.findViewById(R.id.frag_repo_inci_bt_proceed).performClick();
            Activity report = show(waitForNext(homeAgain));
            // Picks the second incident type first, so the sub-type list is filled before its
            // first row is tapped.
            tapRow((RecyclerView) report.findViewById(R.id.act_report_inci_rv_type), 1);
            idle(300);
            tapRow((RecyclerView) report.findViewById(R.id.act_report_inci_rv_sub_type), 0);
            ((EditText) report.findViewById(R.id.act_report_inci_et_note)).setText("Ballot papers handed out before the count");
            idle(300);
            screenshot(report, "ReportIncidentActivity-filled");
            report.findViewById(R.id.act_report_inci_bt_submit).performClick();
            Intent reported = waitForNext(report);
            // As with results, the incident sync service is run by hand and the loop waits up to
            // about six seconds for getAllIncident to come back empty.
            Robolectric.buildService(IncidentAutoSynService.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
            for (int i = 0; i < 300 && !drafts.getAllIncident().isEmpty(); i++) {
                idle(20);
            }
            System.out.println("Incidents waiting to be sent: " + drafts.getAllIncident().size());
            Activity incidentThanks = show(reported);
            incidentThanks.findViewById(R.id.act_thk_you_inc_bt_home).performClick();
            Activity homeThird = show(waitForNext(incidentThanks));
            homeThird.findViewById(R.id.toolbar_three_rl_nav).performClick();
            homeThird.findViewById(R.id.layout_nav_ll_view_inci).performClick();
            idle(1500);
            System.out.println("Showing: ViewIncidentFragment");
            screenshot(homeThird, "ViewIncidentFragment");
            // Opens the first incident in the list, and on its detail screen sends a comment with
            // the send button.
            tapRow((RecyclerView) homeThird.findViewById(R.id.frag_view_inci_rv), 0);
            Activity detail = show(waitForNext(homeThird));
            ((EditText) detail.findViewById(R.id.act_inci_detail_et_comment)).setText("Seen too at the next unit");
            detail.findViewById(R.id.act_inci_detail_bt_send).performClick();
            idle(1500);
            screenshot(detail, "IncidentDetailActivity-commented");
        } finally {
            // Ends the server after a pass and after a failure alike, so no process outlives the
            // run.
            server.destroy();
        }
    }

    /**
     * Builds the activity class named in the Intent's component, passing the Intent itself. setup
     * runs create, start, postCreate, resume and visible. The activity then gets a second of
     * looper time and its picture is taken.
     */
    private Activity show(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(1000);
        System.out.println("Showing: " + type.getSimpleName());
        screenshot(activity, type.getSimpleName());
        return activity;
    }

    /**
     * Taps the row as a finger would, so a row click listener or a RecyclerItemClickListener gets it.
     */
    private void tapRow(RecyclerView list, int position) throws Exception {
        // findViewByPosition returns null for a position that is not laid out, and getX below
        // would then throw.
        View row = list.getLayoutManager().findViewByPosition(position);
        // The centre of the row in the list's coordinates: a row 100 pixels high at y 200 is
        // tapped at y 250.
        float x = row.getX() + row.getWidth() / 2f;
        float y = row.getY() + row.getHeight() / 2f;
        long time = android.os.SystemClock.uptimeMillis();
        // A down event and an up event 50 ms apart at the same point make a single tap for a
        // GestureDetector and a click for ordinary views.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
    }

    private Intent waitForNext(Activity activity) throws Exception {
        // Polls up to 500 times with at least 20 ms of looper time between tries. Each started
        // Intent is handed out once, so a second call waits for a later start.
        for (int i = 0; i < 500; i++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            idle(20);
        }
        throw new AssertionError(activity.getClass().getSimpleName() + " opened no screen");
    }

    private void idle(long millis) throws InterruptedException {
        // Runs the main looper's queued work and then sleeps 10 ms, repeating until the time is
        // up. The sleep gives background threads time to post their results; the do-while runs at
        // least once, so idle(0) still drains the queue once.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    private void screenshot(Activity activity, String name) throws Exception {
        View view = activity.getWindow().getDecorView();
        // A decor view that was never laid out has width 0, and createBitmap throws on a zero
        // size, so the view is first measured and laid out at the screen size.
        if (view.getWidth() == 0) {
            int width = activity.getResources().getDisplayMetrics().widthPixels;
            int height = activity.getResources().getDisplayMetrics().heightPixels;
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // For example, a seventh picture named SendResultFragment becomes
        // target/screens/07-SendResultFragment.png, relative to the working directory.
        File file = new File("target/screens", String.format("%02d-%s.png", ++shots, name));
        // The result of mkdirs is not checked; if the folder is missing, opening the stream below
        // throws.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture: " + file.getPath());
    }
}
