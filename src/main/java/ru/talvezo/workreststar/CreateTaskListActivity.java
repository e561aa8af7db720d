/*
 * Builds or edits one task list stored in the database. When no list id arrives, a list row is
 * created first under a placeholder name; tasks and big rests are then added, edited or deleted
 * through AddTaskDialog, and the total time is shown. Every change writes through db_adapter,
 * requeries the shared cursor and recomputes sumTime, so the list view and the total stay in step.
 * onFinishEditDialog relies on the type and editedTaskID fields set earlier by onClick or the
 * context menu. Leaving removes any list still carrying the placeholder name; saving renames it
 * first, which keeps it.
 */
package ru.talvezo.workreststar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class CreateTaskListActivity extends AppCompatActivity implements AddTaskDialog.SetTimeDialogListener {
    /**
     * Type codes passed to AddTaskDialog under "Type". CREATE_TASK and CREATE_BIGREST are also
     * stored as the task's taskType, which the edit path reads back as 1 or 2.
     */
    public static final int CREATE_TASK = 1;
    public static final int CREATE_BIGREST = 2;
    public static final int EDIT_TASK = 3;
    public static final int EDIT_BIGREST = 4;
    public static final int SAVE_TASKLIST = 5;
    public static final int WITHOUT_TASKLIST = 6;
    /**
     * Set by the last add button pressed; it decides the taskType of inserted rows and whether a
     * big-rest number is appended.
     */
    int type;
    TextView tvSum;
    Cursor cursor;
    /**
     * Row _id of the task picked from the context menu, kept so updateTask can use it after the
     * dialog returns.
     */
    int editedTaskID;
    int sumTime;
    long taskListID = 0;
    String descriptionTaskList;
    DB_Adapter db_adapter;
    WRSDatabaseHelper DBH;
    ListView lv_TaskListNew;
    SimpleCursorAdapter simpleCursorAdapter;
    Button btnAddTask;
    Button btnAddBigRest;
    /**
     * Counter appended to big-rest descriptions within this activity instance, so "Rest" becomes
     * "Rest 1", then "Rest 2".
     */
    int bigRestQnt=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sumTime=0;
        db_adapter = new DB_Adapter(this);
        db_adapter.open();

        MainActivity.setNewTheme(this);
        setContentView(R.layout.activity_create_task_list);
        // A missing extra reads as 0, which means a new list. The placeholder name marks it as
        // unsaved so that back and destroy can remove it.
        taskListID = getIntent().getIntExtra("taskListID", 0);
        if (taskListID == 0) {//создание своего полностью нового списка
            taskListID = db_adapter.insertTaskList("NewTaskListNULL");
        }


        tvSum = findViewById(R.id.tv_Sum);
        btnAddTask = findViewById(R.id.btn_create_addTask);
        btnAddBigRest = findViewById(R.id.btn_create_addBigRest);
        lv_TaskListNew = findViewById(R.id.lv_taskListNew);

        // Columns come back as _id, taskDesc, qntCycles, workTime, restTime, so indices 2, 3 and 4
        // hold cycles, work and rest. Each task adds (work + rest) × cycles; for example, 25 and 5
        // over 3 cycles add 90, shown as 1 hour 30 minutes by the /60 and %60 below.
        cursor = db_adapter.fetch_taskListID_Tasks(taskListID);
        while (cursor.moveToNext()) {
            sumTime += (cursor.getInt(3) + cursor.getInt(4)) * cursor.getInt(2);
        }
        tvSum.setText(getResources().getString(R.string.total) + " "
                + String.valueOf(sumTime / 60) + " " + getResources().getString(R.string.hour) + " "
                + String.valueOf(sumTime % 60) + " " + getResources().getString(R.string.minutes));

        // The adapter needs the _id column, whose value becomes the row id handed to
        // onContextItemSelected.
        simpleCursorAdapter = new SimpleCursorAdapter(this, R.layout.task_item, cursor,
                new String[]{"taskDesc", "qntCycles", "workTime", "restTime"},
                new int[]{R.id.tv_item_taskDescription, R.id.tv_item_taskQntCycles, R.id.tv_item_taskWorkTime, R.id.tv_item_taskRestTime});
        lv_TaskListNew.setAdapter(simpleCursorAdapter);
        registerForContextMenu(lv_TaskListNew);
    }
    @Override
    protected void onResume() {
        super.onResume();
        MainActivity.setNewTheme(this);
    }
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, 1, 0, getResources().getString(R.string.edit));
        menu.add(0, 2, 0, getResources().getString(R.string.delete));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // acmi.id is the _id of the long-pressed row. Item id 1 is Edit and 2 is Delete, as added
        // in onCreateContextMenu.
        editedTaskID = (int) acmi.id;
        if (item.getItemId() == 1) {
            AddTaskDialog dialog = new AddTaskDialog();
            // Column 5 here is taskType, and its value selects EDIT_TASK or EDIT_BIGREST so the
            // dialog opens in the matching mode.
            Cursor cursorEdit = db_adapter.fetch_taskID_Tasks(editedTaskID);
            if (cursorEdit.moveToFirst()) {
                Bundle args = new Bundle();
                args.putString("Description", cursorEdit.getString(1));
                args.putInt("QntCycles", cursorEdit.getInt(2));
                args.putInt("workTime", cursorEdit.getInt(3));
                args.putInt("restTime", cursorEdit.getInt(4));
                if(cursorEdit.getInt(5)==CREATE_TASK) {
                    args.putInt("Type", EDIT_TASK);
                }else if(cursorEdit.getInt(5)==CREATE_BIGREST){
                    args.putInt("Type", EDIT_BIGREST);
                }
                dialog.setArguments(args);
                dialog.show(getFragmentManager(), "dlgTime");
            }
            cursorEdit.close();
        }
        else if (item.getItemId() == 2) {
            db_adapter.deleteTask(editedTaskID);
            // The first row is added after moveToFirst and the rest by moveToNext, giving the same
            // (work + rest) × cycles sum as onCreate over the refreshed rows; an empty list gives
            // 0.
            cursor.requery();
            sumTime=0;
            if (cursor.moveToFirst()) {
                sumTime += (cursor.getInt(3) + cursor.getInt(4)) * cursor.getInt(2);
            }
            while (cursor.moveToNext()) {
                sumTime += (cursor.getInt(3) + cursor.getInt(4)) * cursor.getInt(2);
            }
            tvSum.setText(getResources().getString(R.string.total) + " "
                    + String.valueOf(sumTime / 60) + " " + getResources().getString(R.string.hour) + " "
                    + (String.valueOf(sumTime % 60) + " " + getResources().getString(R.string.minutes)));
        }
        return super.onContextItemSelected(item);

    }

    @Override
    public void onBackPressed() {
        // A list with at least one task asks for confirmation, and No only closes the dialog.
        // Deleting by the placeholder name removes the list only while saving has not yet renamed
        // it.
        if(cursor.moveToFirst()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogStyle);
            builder.setTitle(getResources().getString(R.string.close))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    db_adapter.deleteTaskList("NewTaskListNULL");
                                    CreateTaskListActivity.this.finish();
                                }
                            })
                    .setNegativeButton(getResources().getString(R.string.no),null)
                    .show();

        }
        else {
           db_adapter.deleteTaskList("NewTaskListNULL");
            super.onBackPressed();
        }

    }
    protected void onDestroy(){
        super.onDestroy();
        // Runs on every destroy, so an unsaved placeholder list is dropped however the activity
        // ends; a renamed list is left alone.
        db_adapter.deleteTaskList("NewTaskListNULL");
        cursor.close();
        db_adapter.close();
    }
    /**
     * Every button opens the same dialog under the tag "dlgTime", and only the "Type" argument
     * differs. For saving, the current list name from column 1 is also passed as Description.
     */
    public void onClick(View view) {
        Bundle args;
        AddTaskDialog dialog = new AddTaskDialog();
        switch (view.getId()) {
            case R.id.btn_create_addTask:
                type = CREATE_TASK;
                args = new Bundle();
                args.putInt("Type", CREATE_TASK);
                dialog.setArguments(args);
                dialog.show(getFragmentManager(), "dlgTime");
                break;


            case R.id.btn_create_addBigRest:
                type = CREATE_BIGREST;
                args = new Bundle();
                args.putInt("Type", CREATE_BIGREST);
                dialog.setArguments(args);
                dialog.show(getFragmentManager(), "dlgTime");
                break;

            case R.id.btn_create_saveTaskList:
                args = new Bundle();
                args.putInt("Type", SAVE_TASKLIST);
                Cursor cursorTD = db_adapter.fetch_taskListID_taskList(taskListID);
                if(cursorTD.moveToFirst()) {
                    args.putString("Description", cursorTD.getString(1));
                }
                cursorTD.close();
                dialog.setArguments(args);
                dialog.show(getFragmentManager(), "dlgTime");
           break;

        }
    }



    @Override
    public void onFinishEditDialog(int workTime, int restTime, int qntCycles, String description, boolean editTask) {

        // All three values at zero are taken as the save result. Only the list name is written,
        // which replaces the placeholder, and the activity closes.
        if ((workTime == 0) && (restTime == 0) && (qntCycles == 0)) {
            db_adapter.updateTaskList((int) taskListID, description); //чтобы отредактировать имя списка.
            this.finish();
        }
        else {
            // Only a new big rest takes a number; an edit keeps the name from the dialog.
            if (type == CREATE_BIGREST && !editTask) {
                description = description.concat(" " + String.valueOf(bigRestQnt));
                bigRestQnt++;
            }
            // editTask chooses between inserting under taskListID and updating the row in
            // editedTaskID; updateTask leaves taskType unchanged.
            if (!editTask) //добавляем новую задачу или большой перерыв (editTask=false)
            {
                db_adapter.insertTask(description, qntCycles, workTime, restTime, type, taskListID);
            } else //(editTask=true)
            {
                db_adapter.updateTask(editedTaskID, description, qntCycles, workTime, restTime);
            }
            cursor.requery();
            sumTime=0;
            if (cursor.moveToFirst()) {
                sumTime += (cursor.getInt(3) + cursor.getInt(4)) * cursor.getInt(2);
            }
            while (cursor.moveToNext()) {
                sumTime += (cursor.getInt(3) + cursor.getInt(4)) * cursor.getInt(2);
            }
            tvSum.setText(getResources().getString(R.string.total) + " "
                    + String.valueOf(sumTime / 60) + " " + getResources().getString(R.string.hour) + " "
                    + (String.valueOf(sumTime % 60) + " " + getResources().getString(R.string.minutes)));
        }
    }
}
