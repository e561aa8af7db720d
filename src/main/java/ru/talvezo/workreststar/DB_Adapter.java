/*
 * Wraps a writable SQLite database from WRSDatabaseHelper with insert, query, update and delete
 * calls on the Tasks and TasksLists tables, which are linked by Tasks.taskListID. open() must run
 * before any other method, since every call uses mDatabase. Queries return raw cursors whose
 * column order callers read by index.
 */
package ru.talvezo.workreststar;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DB_Adapter {
    private Context mContext;
    private WRSDatabaseHelper mHelper;
    private SQLiteDatabase mDatabase;
    WRSDatabaseHelper DBH;

    public DB_Adapter(Context context) {
        this.mContext = context;
    }

    public void open() {
        mHelper = new WRSDatabaseHelper(mContext);
        mDatabase = mHelper.getWritableDatabase();
    }

    /**
     * Closing the helper closes mDatabase too; the helper reference is then cleared.
     */
    public void close() {
        if (mHelper != null) {
            mHelper.close();
            mHelper = null;
        }
    }

    /**
     * Returns the new row id, or -1 if the insert fails. taskListID is narrowed to int before it
     * is stored.
     */
    public long insertTask(String taskDesc, int quantityCycles, int workTime, int restTime, int type, long taskListID) {

        ContentValues cVTasks = new ContentValues();
        cVTasks.put("taskDesc", taskDesc);
        cVTasks.put("qntCycles", quantityCycles);
        cVTasks.put("workTime", workTime);
        cVTasks.put("restTime", restTime);
        cVTasks.put("taskType", type);
        cVTasks.put("taskListID", (int) taskListID);
        return mDatabase.insert("Tasks", null, cVTasks);
    }

    /**
     * The column order is fixed because callers read qntCycles, workTime and restTime at indices 2
     * to 4. Ordering by _id keeps rows in id order for the list view.
     */
    public Cursor fetch_taskListID_Tasks(long taskListID) {
        String[] columns_Tasks = new String[]{"_id", "taskDesc", "qntCycles", "workTime", "restTime"};
        String selection_taskListID_Tasks = "taskListID" + " = ?";
        String[] selectionArgs_taskListID_Tasks = new String[]{String.valueOf(taskListID)};
        String orderBy_taskListID_Tasks = "_id" + " asc";
        return mDatabase.query("Tasks", columns_Tasks, selection_taskListID_Tasks, selectionArgs_taskListID_Tasks, null, null, orderBy_taskListID_Tasks);
    }

    /**
     * Same columns plus taskType at index 5, which the edit menu reads.
     */
    public Cursor fetch_taskID_Tasks(long taskID) {
        String[] columns_Tasks = new String[]{"_id", "taskDesc", "qntCycles", "workTime", "restTime", "taskType"};
        String selection_taskID_Tasks = "_id" + " = ?";
        String[] selectionArgs_taskID_Tasks = new String[]{String.valueOf(taskID)};
        String orderBy_taskID_Tasks = "_id" + " asc";
        return mDatabase.query("Tasks", columns_Tasks, selection_taskID_Tasks, selectionArgs_taskID_Tasks, null, null, orderBy_taskID_Tasks);
    }

    /**
     * taskType and taskListID are not part of the update, so an edited row keeps its kind and its
     * list. Returns the number of rows changed.
     */
    public int updateTask(int taskID, String taskDesc, int quantityCycles, int workTime, int restTime) {
        ContentValues cVTasks = new ContentValues();
        cVTasks.put("taskDesc", taskDesc);
        cVTasks.put("qntCycles", quantityCycles);
        cVTasks.put("workTime", workTime);
        cVTasks.put("restTime", restTime);
        String where = "_id" + "= ?";
        return mDatabase.update("Tasks", cVTasks, where, new String[]{String.valueOf(taskID)});
    }

    public int updateTaskList(int taskListID, String taskListDesc) {
        ContentValues cVTaskList = new ContentValues();
        cVTaskList.put("taskListDesc", taskListDesc);
        String where = "_id" + "= ?";
        return mDatabase.update("TasksLists", cVTaskList, where, new String[]{String.valueOf(taskListID)});
    }

    public int deleteTask(int taskID) {
        return mDatabase.delete("Tasks", "_id" + "= ?", new String[]{String.valueOf(taskID)});
    }

    /**
     * Matches by description, so every list with exactly that name is removed. Tasks rows are not
     * touched, unlike in deleteTaskListAndTask.
     */
    public int deleteTaskList(String taskListDesc) {
        return mDatabase.delete("TasksLists", "taskListDesc" + "= ?", new String[]{taskListDesc});
    }

    public void deleteTaskListAndTask(long taskListID) {
        mDatabase.delete("TasksLists", "_id" + "= ?", new String[]{String.valueOf(taskListID)});
        mDatabase.delete("Tasks", "taskListID" + "= ?", new String[]{String.valueOf(taskListID)});
    }
    /**
     * Returns all lists sorted by name in ascending order.
     */
    public Cursor fetch_all_taskList() {
        String[] columns_TL = new String[]{"_id", "taskListDesc"};
        String orderBy_TL = "taskListDesc" + " asc";
        return mDatabase.query("TasksLists", columns_TL, null, null, null, null, orderBy_TL);
    }
    public Cursor fetch_taskListID_taskList(long taskListID){
        String[] columns_TL = new String[]{"_id", "taskListDesc"};
        String selection_TL = "_id" + " = ?";
        String[] selectionArgs_TL = new String[]{String.valueOf(taskListID)};
        String orderBy_TL = "taskListDesc" + " asc";
        return mDatabase.query("TasksLists", columns_TL, selection_TL, selectionArgs_TL, null, null, orderBy_TL);
    }

    public long insertTaskList(String taskListDesc) {

        ContentValues cV_taskList = new ContentValues();
        cV_taskList.put("taskListDesc", taskListDesc);
        return mDatabase.insert("TasksLists", null, cV_taskList);
    }

}
