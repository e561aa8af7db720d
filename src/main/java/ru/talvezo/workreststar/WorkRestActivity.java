/*
 * Runs a work/rest timer screen, either as a single timer with times from the intent extras or as
 * a queue of tasks loaded from the database for a task list. In list mode each task row becomes
 * one queue entry per cycle, shown in a list, and the head entry drives the clock. A finishTask
 * broadcast drops the head entry and moves to the next cycle or task, or stops the clock and shows
 * a closing dialog once the queue is empty. Buttons skip the rest of the current task or add a
 * cycle, so the queue, the cursor row (step) and the cycle counters must change together. A
 * screen-bright wake lock is held from creation until destroy.
 */
package ru.talvezo.workreststar;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * In list mode taskListArray is the queue of cycles left, and cursorTaskList stays positioned on
 * the row of the task at its head.
 */
public class WorkRestActivity extends AppCompatActivity {

    ArrayAdapter<String> adapter;
    TextView tvSumQntCycles;
    TextView tvCurrentInfo;
    ClockView clockView;
    ArrayList<String> taskListArray;
    SharedPreferences sp;
    /**
     * Total queue length right after loading; the label is then updated from the queue size.
     */
    int sumQntCycles = 0;
    int numCyclesCurrent = 1; //current number repetition of current task
    DB_Adapter db_adapter;
    String taskName;
    Cursor cursorTaskList;
    ListView lvTasks;
    WRSDatabaseHelper WRS;
    /**
     * Set nowhere in the shown code.
     */
    int numCyclesTask;
    int workTime;
    int restTime;
    /**
     * Zero selects single-timer mode; any other value is a task list id.
     */
    int taskListID;
    int state;
    /**
     * Cursor row of the current task; starts at the first row, matching moveToFirst.
     */
    int step = 0;
    /**
     * Cycles planned for the current task, including any added with the add-cycle button.
     */
    int countLocal = 0;
    PowerManager.WakeLock wakeLock;
    BroadcastReceiver br;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the resolved attributes below read the chosen
        // theme's colors.
        MainActivity.setNewTheme(this);
        setContentView(R.layout.clock_activity);

        db_adapter = new DB_Adapter(this);
        db_adapter.open();

        // Resolves theme color attributes to resource ids: primary for the info background, dark
        // and accent for the clock.
        TypedValue valueWork = new TypedValue();
        TypedValue valueRest = new TypedValue();
        TypedValue valueDark = new TypedValue();
        this.getTheme().resolveAttribute(R.attr.colorPrimary, valueWork, true);
        this.getTheme().resolveAttribute(R.attr.colorAccent, valueRest, true);
        this.getTheme().resolveAttribute(R.attr.colorPrimaryDark, valueDark, true);

        sp = PreferenceManager.getDefaultSharedPreferences(this);

        lvTasks = findViewById(R.id.lv_taskList);
        clockView = findViewById(R.id.ClockView);
        clockView.setColors(valueDark.resourceId, valueRest.resourceId);
        tvSumQntCycles = findViewById(R.id.tv_sumQntCycles);
        tvCurrentInfo = findViewById(R.id.tv_currentInfo);

        LinearLayout ll_header = findViewById(R.id.ll_header);
        LinearLayout ll_mainInfo = findViewById(R.id.ll_mainInfo);
        ll_mainInfo.setBackgroundResource(valueWork.resourceId);
        LinearLayout ll_clock = findViewById(R.id.ll_clock);
        LinearLayout ll_footer = findViewById(R.id.ll_footer);

        // Defaults apply when the caller omits an extra: list 0 (single timer), 25 work, 5 rest,
        // state 1.
        taskListID = getIntent().getIntExtra("taskListID", 0);
        workTime = getIntent().getIntExtra("workTime", 25);
        restTime = getIntent().getIntExtra("restTime", 5);
        state = getIntent().getIntExtra("state", 1);

        //selection regime
        if (taskListID == 0) {
            // Without the list and footer the clock no longer needs its weighted space, so it
            // wraps its content.
            ll_clock.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            clockView.setTimer(workTime, restTime, state);
            // There is no queue here for the header's info and the footer's buttons.
            ll_header.setVisibility(View.GONE);
            ll_footer.setVisibility(View.GONE);
        } else {
            taskListArray = new ArrayList<>();
            // Columns used below: 1 name, 2 cycle count, 3 work time, 4 rest time.
            cursorTaskList = db_adapter.fetch_taskListID_Tasks(taskListID);

            //write down every task once per cycle
            while (cursorTaskList.moveToNext()) {
                // A task with count 2 yields two identical entries, such as two "Read (25/5)"; a
                // count of 0 or less adds none.
                for (int i=0; i<cursorTaskList.getInt(2); i++) {
                    taskListArray.add(cursorTaskList.getString(1) + " (" + cursorTaskList.getString(3) + "/" + cursorTaskList.getString(4) + ")");
                }
            }
            // A list without tasks has nothing to run, so the screen closes at once.
            if (taskListArray.isEmpty()) {
                finish();
                return;
            }
            // The adapter holds the same list object, so removals and inserts show after
            // notifyDataSetChanged.
            adapter = new ArrayAdapter<String>(this, R.layout.active_tasklist_item, taskListArray);
            lvTasks.setAdapter(adapter);
            //move cursor to 0 position and set active task
            cursorTaskList.moveToFirst();
            // The first task's times start the clock; list mode always passes 0 as the third
            // argument.
            clockView.setTimer(cursorTaskList.getInt(3), cursorTaskList.getInt(4), 0);
            sumQntCycles = taskListArray.size();
            countLocal = cursorTaskList.getInt(2);
            tvCurrentInfo.setText(cursorTaskList.getString(1) + " - " + numCyclesCurrent + " / " + countLocal);
            tvSumQntCycles.setText(String.valueOf(sumQntCycles));
            // Label of the head entry, which the add-cycle button repeats.
            taskName = taskListArray.get(0);
        }

        // Trace with tasks A (2 cycles) and B (1): queue A, A, B. First broadcast leaves A, B with
        // cycle 2/2; second leaves B, moves step to 1 and shows 1/1; third empties the queue and
        // ends.
        br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // In single-timer mode there is no queue, so broadcasts are ignored.
                if (taskListID != 0) {
                    taskListArray.remove(0);
                    if (taskListArray.size() > 0) {
                        // A new task begins when the current one has run all its cycles, even
                        // where the next task has the same name, work and rest times.
                        if (numCyclesCurrent == countLocal) {
                            numCyclesCurrent = 1;
                            step++;
                            // step is the cursor row of the task at the head of the queue and must
                            // advance exactly once per task, or the timer and info text show
                            // another task's values.
                            cursorTaskList.moveToPosition(step);
                            countLocal = cursorTaskList.getInt(2);
                        } else {
                            numCyclesCurrent++;
                        }
                        tvCurrentInfo.setText(cursorTaskList.getString(1) + " - " + numCyclesCurrent + " / " + countLocal);
                        tvSumQntCycles.setText(String.valueOf(taskListArray.size()));
                        adapter.notifyDataSetChanged();
                        // Queues the times of the task at the head for the next period on the
                        // clock.
                        clockView.setTimerNext(cursorTaskList.getInt(3), cursorTaskList.getInt(4), 0);
                        taskName = taskListArray.get(0);
                    } else {clockView.stopTimer();
                        AlertDialog.Builder builder = new AlertDialog.Builder(WorkRestActivity.this, R.style.MyDialogStyle);
                        builder.setTitle(getResources().getString(R.string.congratulations)).setCancelable(false)
                                .setPositiveButton(getResources().getString(R.string.OK),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                finish();
                                            }
                                        }).show();
                    }
                }
            }
        };
        // Registered only after the early return for an empty list, which leaves br null in that
        // case.
        registerReceiver(br, new IntentFilter("ru.talvezo.workreststar.finishTask"));

        // Held with no timeout, so the screen stays bright until onDestroy releases it.
        wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "workreststar:timer");
        if (wakeLock != null) {
            wakeLock.acquire();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The theme is reapplied each time the screen comes back to the front.
        MainActivity.setNewTheme(this);
    }

    @Override
    public void onBackPressed() {
        // Leaving needs confirmation; "no" just closes the dialog and the timer keeps running.
        AlertDialog.Builder builder = new AlertDialog.Builder(WorkRestActivity.this, R.style.MyDialogStyle);
        builder.setTitle(getResources().getString(R.string.stopWorking)).setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                }).setNegativeButton(getResources().getString(R.string.no), null).show();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_finishAhead:
                // Drops the current task's cycles left, including those added by the add-cycle
                // button, so the whole task is skipped at once.
                for (int left = countLocal - numCyclesCurrent; left >= 0; left--) {
                    // Each pass drops the head entry: with countLocal 3 and numCyclesCurrent 2,
                    // left starts at 1 and two entries go, the current cycle and the one after it.
                    taskListArray.remove(0);
                    // This break leaves only the loop; the empty check below ends the run.
                    if (taskListArray.size() == 0) break;
                }
                if (taskListArray.size() == 0) {
                    clockView.stopTimer();
                    AlertDialog.Builder builder = new AlertDialog.Builder(WorkRestActivity.this, R.style.MyDialogStyle);
                    builder.setTitle(getResources().getString(R.string.congratulations)).setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.OK),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            finish();
                                        }
                                    }).show();
                    // Leaves the switch before step advances, so the cursor is never moved past
                    // the last task.
                    break;
                }

                adapter.notifyDataSetChanged();
                step++;
                cursorTaskList.moveToPosition(step);
                // Unlike the receiver, the next task's times are set on the clock at once, cutting
                // the current period short.
                clockView.setTimer(cursorTaskList.getInt(3), cursorTaskList.getInt(4), 0);
                tvSumQntCycles.setText(String.valueOf(taskListArray.size()));
                taskName = taskListArray.get(0);
                // Read after moveToPosition so the counters describe the new head task.
                countLocal = cursorTaskList.getInt(2);
                numCyclesCurrent = 1;
                tvCurrentInfo.setText(cursorTaskList.getString(1) + " - " + numCyclesCurrent + " / " + countLocal);
                break;
            case R.id.btn_addCycle:
                    // Inserts at index 1 so the extra cycle runs right after the current one. It
                    // carries the same label, and countLocal grows with it, so the receiver treats
                    // it as a repeat of the same task.
                    taskListArray.add(1, taskName);
                    // Keeps the receiver from moving to the next task until the extra cycle has
                    // run too.
                    countLocal++;
                    adapter.notifyDataSetChanged();
                    tvSumQntCycles.setText(String.valueOf(taskListArray.size()));
                    // The cursor row is unchanged, so the info shows the same task with a larger
                    // total.
                    tvCurrentInfo.setText(cursorTaskList.getString(1) + " - " + numCyclesCurrent + " / " + countLocal);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // br is null when onCreate returned early, so no receiver that was never registered gets
        // unregistered.
        if (br != null) unregisterReceiver(br);
        if (cursorTaskList != null) cursorTaskList.close();
        // Opened in onCreate before any early return, so it is closed on every path.
        db_adapter.close();
        if (wakeLock != null) {
            wakeLock.release();
            // Nulled so that a later release call cannot hit a lock that is no longer held.
            wakeLock = null;
        }
    }
}
