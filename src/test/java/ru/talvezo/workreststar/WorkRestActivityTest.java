/*
 * Runs WorkRestActivity under Robolectric with a paused main looper, stepping time in whole
 * seconds. It checks the clock view's text fields, the shown queue, the notification posted under
 * id 1, the "finishTask" broadcasts and the wake lock. A run starts either from "workTime" and
 * "restTime" extras in minutes or from a list saved in the database and passed by "taskListID".
 * The timings below show a task cycle taking work minutes × 60 seconds, one second to switch, then
 * rest minutes × 60 seconds, so a 1/1 cycle ends after 121 seconds. Tests that recreate or turn
 * the screen read controller.get() again.
 */
package ru.talvezo.workreststar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorkRestActivityTest {
    /**
     * The application whose notification manager and record of sent broadcasts the checks read.
     */
    Application app = RuntimeEnvironment.getApplication();
    ActivityController<WorkRestActivity> controller;
    WorkRestActivity activity;
    /**
     * Stays 0 until saveTask first inserts the "Morning" list, so all tasks of one test go into
     * the same list.
     */
    long listID;

    static void passSeconds(int seconds) {
        // idleFor moves the looper's clock forward and runs every task that falls due, so the
        // posted one-second ticks fire as they would on a device.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Touches the clock's drawn Start/Stop button, or its Pause button, where the last draw put it. */
    static void touch(ClockView clock, boolean startButton) {
        clock.draw(new Canvas(Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888)));
        int x = startButton ? clock.centerBtnStartX : clock.centerBtnPauseX;
        int y = startButton ? clock.centerBtnStartY : clock.centerBtnPauseY;
        // A down and an up at the same point count as a tap on the drawn button.
        clock.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        clock.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Adds a task to the saved list "Morning", as the list editor does; a work time of 0 makes a big rest. */
    void saveTask(String name, int cycles, int work, int rest) {
        DB_Adapter db = new DB_Adapter(app);
        db.open();
        if (listID == 0) listID = db.insertTaskList("Morning");
        // A work time of 0 stores the row with the big-rest type, which only rests.
        db.insertTask(name, cycles, work, rest, work == 0 ? CreateTaskListActivity.CREATE_BIGREST : CreateTaskListActivity.CREATE_TASK, listID);
    }

    void open(Intent intent) {
        controller = Robolectric.buildActivity(WorkRestActivity.class, intent).setup();
        activity = controller.get();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    Notification lastNotification() {
        // Null while nothing has been posted under id 1; the silence checks rely on this.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    String lastNotificationTitle() {
        return lastNotification().extras.getString(Notification.EXTRA_TITLE);
    }

    int finishTaskBroadcasts() {
        int count = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Only broadcasts with this action are counted, out of everything the application
            // sent.
            count += "ru.talvezo.workreststar.finishTask".equals(intent.getAction()) ? 1 : 0;
        }
        return count;
    }

    /** Turns the device to landscape, as a user turns it during a run. */
    static void turnToLandscape(ActivityController<?> controller) {
        // "+land" adds the qualifier to the current ones; configurationChange then rebuilds the
        // activity, so callers must fetch the new instance.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
    }

    static void answerDialog(int button) {
        // Idle before the click so the dialog is shown, and after it so the button's listener has
        // run.
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    void pressClockButton(int id) {
        activity.findViewById(id).performClick();
        // Idling lets any work posted by the click handler run before the next check.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void timerWithoutAListWorksThenRests() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_WithoutList).performClick();
        ShadowLooper.idleMainLooper();
        AddTaskDialog dialog = (AddTaskDialog) main.getFragmentManager().findFragmentByTag("dlgTime");
        // The timer-only dialog opens with 25 minutes of work and 5 of rest.
        assertEquals(25, dialog.sbWorkTime.getProgress());
        assertEquals(5, dialog.sbRestTime.getProgress());
        // This gives 2 minutes of work and 1 of rest.
        dialog.sbWorkTime.setProgress(2);
        dialog.sbRestTime.setProgress(1);
        CreateTaskListActivityTest.confirm(dialog);
        open(shadowOf(main).getNextStartedActivity());

        // No queue, so no list controls; the screen is kept on until it is left.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_header).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_footer).getVisibility());
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());

        ClockView clock = activity.clockView;
        passSeconds(5);
        // Until Start is touched, the clock stays at 00:00.
        assertEquals("00:00", clock.clockText);
        touch(clock, true);
        assertEquals(activity.getString(R.string.stop), clock.btnText);
        passSeconds(119);
        // At 119 seconds the run is still working and nothing has been notified.
        assertNull(lastNotification());
        passSeconds(1);
        // At 120 seconds the work ends and a rest notification is posted.
        assertEquals(activity.getString(R.string.rest), lastNotificationTitle());
        assertEquals(R.drawable.twm_icon_small, lastNotification().getSmallIcon().getResId());
        passSeconds(1);
        // Rest shows at 121 seconds, after the switch second.
        assertEquals(activity.getString(R.string.rest), clock.statusText);
        // No finishTask broadcast is sent while the rest is still running.
        assertEquals(0, finishTaskBroadcasts());
        passSeconds(60);
        assertEquals(activity.getString(R.string.working), lastNotificationTitle());
        // Another 60 seconds end the rest, with a working notification and exactly one broadcast.
        assertEquals(1, finishTaskBroadcasts());

        controller.destroy();
        // Destroying the screen releases the wake lock.
        assertFalse(wakeLock.isHeld());
    }

    @Test
    public void pauseHoldsTheSecondsAndStopResetsThem() {
        // Opened straight from the extras the dialog would send, with 1 minute each of work and
        // rest.
        open(new Intent().putExtra("workTime", 1).putExtra("restTime", 1));
        ClockView clock = activity.clockView;
        touch(clock, true);
        passSeconds(10);
        assertEquals("00:10", clock.clockText);
        // The pause button freezes the seconds, so 30 seconds pass with the clock held at 00:10.
        touch(clock, false);
        passSeconds(30);
        assertEquals("00:10", clock.clockText);
        assertEquals(activity.getString(R.string.pause), clock.statusText);
        // Touching it again resumes from 00:10.
        touch(clock, false);
        passSeconds(5);
        assertEquals("00:15", clock.clockText);
        assertEquals(activity.getString(R.string.working), clock.statusText);
        // Start/Stop during a run stops it and resets the clock to 00:00, and nothing ticks
        // afterwards.
        touch(clock, true);
        passSeconds(1);
        assertEquals("00:00", clock.clockText);
        assertEquals(activity.getString(R.string.start), clock.btnText);
        passSeconds(60);
        assertEquals("00:00", clock.clockText);
    }

    @Test
    public void aRecreatedScreenKeepsSecondsPhaseAndState() {
        open(new Intent().putExtra("workTime", 1).putExtra("restTime", 2));
        touch(activity.clockView, true);
        passSeconds(70);
        // 70 seconds is 60 of work, 1 to switch and 9 of rest.
        assertEquals("00:09", activity.clockView.clockText);
        controller.recreate();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
        // The rebuilt screen goes on from the saved count and phase rather than starting over.
        assertEquals("00:10", activity.clockView.clockText);
        assertEquals(activity.getString(R.string.rest), activity.clockView.statusText);
        assertEquals(activity.getString(R.string.stop), activity.clockView.btnText);

        touch(activity.clockView, false);
        controller.recreate();
        activity = controller.get();
        assertEquals(activity.getString(R.string.stop), activity.clockView.btnText);
        // A paused run survives recreation: it still offers Stop, and its pause button offers
        // Start.
        assertEquals(activity.getString(R.string.start), activity.clockView.btnPauseText);
    }

    @Test
    public void aSavedListRunsEachTaskOncePerCycle() {
        saveTask("Read", 2, 1, 1);
        // A big rest with no work and 1 minute of rest.
        saveTask("Big rest 1", 1, 0, 1);
        saveTask("Walk", 1, 1, 1);
        LoadTaskListActivity lists = Robolectric.buildActivity(LoadTaskListActivity.class).setup().get();
        shadowOf((ListView) lists.findViewById(R.id.lv_taskLists)).performItemClick(0);
        open(shadowOf(lists).getNextStartedActivity());

        ListView queue = activity.findViewById(R.id.lv_taskList);
        // The queue holds one entry per cycle: 2 for Read, 1 for the big rest and 1 for Walk,
        // making 4, which the cycle sum also shows.
        assertEquals(4, queue.getCount());
        assertEquals("Read (1/1)", queue.getItemAtPosition(1));
        // The current task shows its cycle number out of its cycle count.
        assertEquals("Read - 1 / 2", text(R.id.tv_currentInfo));
        assertEquals("4", text(R.id.tv_sumQntCycles));

        touch(activity.clockView, true);
        // 121 seconds finishes Read's first cycle, and then the turn rebuilds the screen mid-run.
        passSeconds(121);
        turnToLandscape(controller);
        activity = controller.get();
        assertEquals("Read - 2 / 2", text(R.id.tv_currentInfo));
        assertEquals("3", text(R.id.tv_sumQntCycles));
        // The cycle sum and the queue each drop by one, and both survive the turn.
        assertEquals(3, queue.getCount());
        passSeconds(121);
        // The second Read cycle ends after another 121 seconds, and the big rest comes up.
        assertEquals("Big rest 1 - 1 / 1", text(R.id.tv_currentInfo));
        passSeconds(1);
        assertEquals(activity.getString(R.string.rest), activity.clockView.statusText);
        passSeconds(59);
        // The big rest has no work part: rest shows 1 second in, and 59 more end it, 60 seconds in
        // all.
        assertEquals("Walk - 1 / 1", text(R.id.tv_currentInfo));
        assertEquals("1", text(R.id.tv_sumQntCycles));
        passSeconds(121);
        // After Walk's 121 seconds the list is done, and the notification opens the saved-lists
        // screen.
        assertEquals(activity.getString(R.string.congratulations), lastNotificationTitle());
        Intent opens = shadowOf(lastNotification().contentIntent).getSavedIntent();
        assertEquals(LoadTaskListActivity.class.getName(), opens.getComponent().getClassName());
        passSeconds(5);
        // The clock has stopped rather than starting another cycle.
        assertEquals("00:00", activity.clockView.clockText);

        // The finish dialog's positive button closes the screen.
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());

        // The closed list's screen no longer takes the next timer's end of rest.
        controller.destroy();
        open(new Intent().putExtra("workTime", 1).putExtra("restTime", 1));
        touch(activity.clockView, true);
        // 122 seconds covers the work and the rest of one 1/1 cycle.
        passSeconds(122);
        assertEquals(activity.getString(R.string.working), lastNotificationTitle());
    }

    @Test
    public void aListBeginningAndEndingWithABigRestRestsThereEvenAfterStop() {
        saveTask("Big rest 1", 1, 0, 1);
        saveTask("Read", 1, 1, 1);
        saveTask("Big rest 2", 1, 0, 1);
        open(new Intent().putExtra("taskListID", (int) listID));
        passSeconds(5);
        assertEquals("00:00", activity.clockView.clockText);
        // Because the first entry is a big rest, the clock shows rest even before Start.
        assertEquals(activity.getString(R.string.rest), activity.clockView.statusText);
        touch(activity.clockView, true);
        passSeconds(3);
        // Start, wait 3 seconds, then Stop.
        touch(activity.clockView, true);
        passSeconds(3);
        assertEquals("00:00", activity.clockView.clockText);
        // Stop returns the run to the opening big rest, still at rest, and nothing has been
        // notified.
        assertEquals(activity.getString(R.string.rest), activity.clockView.statusText);
        assertNull(lastNotification());

        touch(activity.clockView, true);
        passSeconds(61);
        // The big rest's 60 seconds plus the switch second bring a working notification and Read.
        assertEquals(activity.getString(R.string.working), lastNotificationTitle());
        assertEquals("Read - 1 / 1", text(R.id.tv_currentInfo));
        passSeconds(121);
        // Read's 121 seconds lead to the second big rest, whose 61 seconds end the list.
        assertEquals("Big rest 2 - 1 / 1", text(R.id.tv_currentInfo));
        passSeconds(61);
        assertEquals(activity.getString(R.string.congratulations), lastNotificationTitle());
        passSeconds(5);
        // Five seconds later the title is unchanged and the clock stands at 00:00.
        assertEquals(activity.getString(R.string.congratulations), lastNotificationTitle());
        assertEquals("00:00", activity.clockView.clockText);
    }

    @Test
    public void anEmptyListClosesAndAlikeTasksInARowRunEachInTurn() {
        DB_Adapter db = new DB_Adapter(app);
        db.open();
        open(new Intent().putExtra("taskListID", (int) db.insertTaskList("Empty")));
        // A list with no tasks closes the screen at once.
        assertTrue(activity.isFinishing());
        controller.destroy();

        saveTask("Read", 1, 1, 1);
        saveTask("Read", 1, 1, 1);
        saveTask("Read", 2, 1, 1);
        open(new Intent().putExtra("taskListID", (int) listID));
        // Finish ahead drops the first Read; the second Read stays a separate entry rather than
        // merging, leaving 1 + 2 = 3 cycles.
        pressClockButton(R.id.btn_finishAhead);
        assertEquals("Read - 1 / 1", text(R.id.tv_currentInfo));
        assertEquals("3", text(R.id.tv_sumQntCycles));
        touch(activity.clockView, true);
        passSeconds(121);
        // After its cycle, the third Read comes up with its 2 cycles.
        assertEquals("Read - 1 / 2", text(R.id.tv_currentInfo));
        assertEquals("2", text(R.id.tv_sumQntCycles));
    }

    @Test
    public void addCycleAndFinishAheadChangeTheQueue() {
        saveTask("Read", 3, 25, 5);
        saveTask("Walk", 2, 20, 10);
        open(new Intent().putExtra("taskListID", (int) listID));

        pressClockButton(R.id.btn_addCycle);
        // Add cycle raises the current task from 3 to 4 cycles, so the sum becomes 4 + 2 = 6.
        assertEquals("Read - 1 / 4", text(R.id.tv_currentInfo));
        assertEquals("6", text(R.id.tv_sumQntCycles));

        touch(activity.clockView, true);
        passSeconds(10);
        // Finish ahead during a run skips Read's remaining cycles, leaves Walk's 2 and stops the
        // clock.
        pressClockButton(R.id.btn_finishAhead);
        assertEquals("Walk - 1 / 2", text(R.id.tv_currentInfo));
        assertEquals("2", text(R.id.tv_sumQntCycles));
        assertEquals(activity.getString(R.string.start), activity.clockView.btnText);

        touch(activity.clockView, true);
        // On the last task, finish ahead ends the list, and the dialog and the notification share
        // the same title.
        pressClockButton(R.id.btn_finishAhead);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.congratulations), shadowOf(done).getTitle().toString());
        assertEquals(activity.getString(R.string.congratulations), lastNotificationTitle());
        passSeconds(31 * 60);
        // 31 minutes is longer than Walk's 20 + 10, so a clock still running would have moved on;
        // it stays at 00:00 with the same notification.
        assertEquals("00:00", activity.clockView.clockText);
        assertEquals(activity.getString(R.string.congratulations), lastNotificationTitle());
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAsksWhetherToStopAndTheClosedClockStaysSilent() {
        open(new Intent().putExtra("workTime", 1).putExtra("restTime", 1));
        touch(activity.clockView, true);
        activity.onBackPressed();
        // Back during a run asks first, and the negative answer keeps the run going.
        answerDialog(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());

        controller.destroy();
        // 300 seconds covers several 1-minute phases, so a clock left running after the screen
        // closed would have notified or broadcast by now.
        passSeconds(300);
        assertNull(lastNotification());
        assertEquals(0, finishTaskBroadcasts());
    }
}
