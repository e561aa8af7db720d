/*
 * Defines the SQLite database through SQLiteOpenHelper: a TasksLists table of named lists and a
 * Tasks table whose rows carry cycle count, rest and work times, a type, and the id of their list.
 * The public column-name constants let other code build queries against the same names used in the
 * create statements.
 */
package ru.talvezo.workreststar;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WRSDatabaseHelper extends SQLiteOpenHelper{

    /**
     * Name of the database file opened by the one-argument constructor.
     */
    private static final String DB_NAME = "WRSDB";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file; a higher value makes it
     * call onUpgrade.
     */
    private static final int DB_VERSION = 1;

    // taskLists table
    public static final String TASKSLISTS_TABLE_NAME = "TasksLists";
    /**
     * The _id name is the column Android's CursorAdapter expects for row ids.
     */
    public static final String TASKSLISTS_ID = "_id";
    public static final String TASKSLISTS_DESCRIPTION = "taskListDesc";

    // tasks table
    public static final String TASKS_TABLE_NAME = "Tasks";
    public static final String TASKS_ID = "_id";
    public static final String TASKS_DESCRIPTION = "taskDesc";
    public static final String TASKS_QNT_CYCLES = "qntCycles";
    public static final String TASKS_REST_TIME = "restTime";
    public static final String TASKS_WORK_TIME = "workTime";
    public static final String TASKS_WORK_TYPE = "taskType";
    /**
     * Holds a TasksLists _id as a plain integer; the link between the tables is kept only by the
     * values written here.
     */
    public static final String TASKS_TASKLIST_ID = "taskListID";

    private static final String CREATE_TABLE_TASKSLISTS = "create table " + TASKSLISTS_TABLE_NAME + " ("
            + TASKSLISTS_ID + " integer primary key autoincrement, "
            + TASKSLISTS_DESCRIPTION + " text)";

    private static final String CREATE_TABLE_TASKS = "create table " + TASKS_TABLE_NAME + " ("
            + TASKS_ID + " integer primary key autoincrement, "
            + TASKS_DESCRIPTION + " text, "
            + TASKS_QNT_CYCLES + " integer, "
            + TASKS_REST_TIME + " integer, "
            + TASKS_WORK_TIME + " integer, "
            + TASKS_WORK_TYPE + " integer, "
            + TASKS_TASKLIST_ID + " integer)";

    /**
     * Lets a caller open a different file name or version than the defaults.
     */
    public WRSDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version){
        super(context, name, factory, version);

    }

    public WRSDatabaseHelper(Context context){
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db){
        db.execSQL(CREATE_TABLE_TASKSLISTS); // create task list table
        db.execSQL(CREATE_TABLE_TASKS);     // create tasks table
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
    }
}
