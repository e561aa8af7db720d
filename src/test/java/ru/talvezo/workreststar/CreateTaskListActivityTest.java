/*
 * Drives the list editor through Robolectric as a user would. The editor is opened from the
 * saved-lists screen or with a list id, tasks and big rests are added through the dialog tagged
 * "dlgTime", rows are edited or deleted by long press, and both the shown total and the database
 * are checked. The helpers share the controller and activity fields, which openEditor sets; a test
 * that recreates the screen must read controller.get() again. Database checks go through a second
 * DB_Adapter, opened on the same application before every test.
 */
package ru.talvezo.workreststar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CreateTaskListActivityTest {
    DB_Adapter db;
    ActivityController<CreateTaskListActivity> controller;
    /**
     * Holds the screen built by openEditor; after a configuration change the controller holds a
     * new instance, so this must be read again.
     */
    CreateTaskListActivity activity;

    @Before
    public void openDatabase() {
        db = new DB_Adapter(RuntimeEnvironment.getApplication());
        db.open();
    }

    /** Opens the editor as the saved-lists screen does: its new-list button, or Edit on a list. */
    void openEditor(Intent intent) {
        // setup() runs create, start and resume, so the editor's views and its list row exist when
        // this returns.
        controller = Robolectric.buildActivity(CreateTaskListActivity.class, intent).setup();
        activity = controller.get();
    }

    void openNewList() {
        // The editor gets the very intent the list screen starts, so a new list opens with no
        // "taskListID" extra.
        LoadTaskListActivity lists = Robolectric.buildActivity(LoadTaskListActivity.class).setup().get();
        lists.findViewById(R.id.btn_newTaskList).performClick();
        openEditor(shadowOf(lists).getNextStartedActivity());
    }

    AddTaskDialog press(int buttonId) {
        activity.findViewById(buttonId).performClick();
        // Idling the main looper lets the pending fragment transaction run; before that,
        // findFragmentByTag finds nothing.
        ShadowLooper.idleMainLooper();
        return (AddTaskDialog) activity.getFragmentManager().findFragmentByTag("dlgTime");
    }

    static void confirm(AddTaskDialog dialog) {
        // The dialog's btn_addTask confirms every use of the dialog in these tests: a task, a big
        // rest or the list name.
        dialog.getView().findViewById(R.id.btn_addTask).performClick();
        ShadowLooper.idleMainLooper();
    }

    void addTask(String description, int cycles, int work, int rest) {
        AddTaskDialog dialog = press(R.id.btn_create_addTask);
        dialog.etDescription.setText(description);
        // The cycle bar holds a plain count and the work and rest bars hold minutes, as the totals
        // below show.
        dialog.sbQntCycles.setProgress(cycles);
        dialog.sbWorkTime.setProgress(work);
        dialog.sbRestTime.setProgress(rest);
        confirm(dialog);
    }

    AddTaskDialog longPress(int row, int item) {
        ListView list = activity.findViewById(R.id.lv_taskListNew);
        // populateItems lays out the adapter's rows so that getChildAt finds them; in these tests,
        // menu item 0 is Edit and item 1 is Delete.
        shadowOf(list).populateItems();
        LoadTaskListActivityTest.longPressAndChoose(list, row, item);
        return (AddTaskDialog) activity.getFragmentManager().findFragmentByTag("dlgTime");
    }

    String total() {
        return ((TextView) activity.findViewById(R.id.tv_Sum)).getText().toString();
    }

    List<String> taskNames(long taskListID) {
        List<String> names = new ArrayList<>();
        Cursor tasks = db.fetch_taskListID_Tasks(taskListID);
        while (tasks.moveToNext()) {
            // Column 1 holds the task name, and the names come back in cursor order, which the
            // tests expect to match the order of adding.
            names.add(tasks.getString(1));
        }
        return names;
    }

    String listName(long taskListID) {
        Cursor list = db.fetch_taskListID_taskList(taskListID);
        // Null when no row has that id, which is how a dropped list is detected.
        return list.moveToFirst() ? list.getString(1) : null;
    }

    void answerBack(int button) {
        activity.onBackPressed();
        // The back press brings up a yes/no dialog here, and the button picks the answer.
        WorkRestActivityTest.answerDialog(button);
    }

    @Test
    public void aListWithATaskAndABigRestIsSavedAndShown() {
        openNewList();
        addTask("Read", 3, 25, 5);
        // The turn recreates the editor mid-edit, so the big rest below lands in the same list
        // only if the list id survives it.
        WorkRestActivityTest.turnToLandscape(controller);
        activity = controller.get();
        confirm(press(R.id.btn_create_addBigRest));
        // Read gives 3 × (25 + 5) = 90 minutes and the big rest its default 30, which makes 120
        // minutes.
        assertEquals("Total 2 hour 0 minutes", total());

        AddTaskDialog save = press(R.id.btn_create_saveTaskList);
        // Saving reuses the same dialog, with the list-name hint in place of a task's.
        assertEquals(activity.getString(R.string.taskListDescription), save.etDescription.getHint().toString());
        save.etDescription.setText("Morning");
        confirm(save);
        assertTrue(activity.isFinishing());
        assertEquals("Morning", listName(activity.taskListID));
        assertEquals(Arrays.asList("Read", "Big rest 1"), taskNames(activity.taskListID));

        // A fresh saved-lists screen reads the database, so a single row named Morning proves the
        // save reached it.
        ListView lists = LoadTaskListActivityTest.shownList(Robolectric.buildActivity(LoadTaskListActivity.class).setup().get());
        assertEquals(1, lists.getCount());
        assertEquals("Morning", LoadTaskListActivityTest.row(lists, 0));
    }

    @Test
    public void anEmptyDescriptionOrListNameShowsAnErrorAndKeepsTheDialog() {
        openNewList();
        AddTaskDialog task = press(R.id.btn_create_addTask);
        confirm(task);
        // An empty task description sets an error, keeps the dialog open and stores nothing.
        assertNotNull(task.etDescription.getError());
        assertTrue(task.getDialog().isShowing());
        assertEquals(0, taskNames(activity.taskListID).size());

        task.dismiss();
        AddTaskDialog save = press(R.id.btn_create_saveTaskList);
        confirm(save);
        assertNotNull(save.etDescription.getError());
        assertTrue(save.getDialog().isShowing());
        assertFalse(activity.isFinishing());
        // The list still has the name it got on creation, so the refused save wrote nothing.
        assertEquals("NewTaskListNULL", listName(activity.taskListID));
    }

    @Test
    public void theTotalFollowsAddEditAndDelete() {
        openNewList();
        addTask("Read", 2, 20, 10);
        // 2 × (20 + 10) = 60 minutes.
        assertEquals("Total 1 hour 0 minutes", total());
        addTask("Walk", 1, 40, 5);
        // Walk adds 1 × (40 + 5) = 45, which makes 105 minutes.
        assertEquals("Total 1 hour 45 minutes", total());

        AddTaskDialog edit = longPress(0, 0);
        assertEquals("Read", edit.etDescription.getText().toString());
        assertEquals(2, edit.sbQntCycles.getProgress());
        assertEquals(20, edit.sbWorkTime.getProgress());
        edit.sbQntCycles.setProgress(1);
        confirm(edit);
        // Read drops to 1 × 30, so 30 + 45 = 75 minutes.
        assertEquals("Total 1 hour 15 minutes", total());

        longPress(1, 1);
        // Deleting Walk leaves only Read's 30 minutes.
        assertEquals("Total 0 hour 30 minutes", total());
        assertEquals(Arrays.asList("Read"), taskNames(activity.taskListID));
    }

    @Test
    public void bigRestsAreNumberedAndAnEditKeepsTheTaskName() {
        openNewList();
        addTask("Read", 1, 25, 5);
        confirm(press(R.id.btn_create_addBigRest));
        AddTaskDialog secondRest = press(R.id.btn_create_addBigRest);
        // A second big rest also starts at 30 minutes.
        assertEquals(30, secondRest.sbRestTime.getProgress());
        secondRest.sbRestTime.setProgress(15);
        confirm(secondRest);

        AddTaskDialog edit = longPress(0, 0);
        edit.sbWorkTime.setProgress(30);
        confirm(edit);
        // Big rests are numbered in the order they were added, and editing Read's work time leaves
        // its name alone.
        assertEquals(Arrays.asList("Read", "Big rest 1", "Big rest 2"), taskNames(activity.taskListID));
        // 1 × (30 + 5) + 30 + 15 = 80 minutes.
        assertEquals("Total 1 hour 20 minutes", total());
    }

    @Test
    public void backDropsAnUnsavedListAndKeepsASavedOne() {
        openNewList();
        long empty = activity.taskListID;
        // With no tasks, back closes the screen at once without a dialog, and the empty list's row
        // is removed.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNull(listName(empty));

        openNewList();
        addTask("Read", 1, 25, 5);
        // Once a task exists, back asks first: the negative answer stays, and the positive one
        // closes the screen and removes the unsaved list.
        answerBack(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        answerBack(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertNull(listName(activity.taskListID));

        long saved = db.insertTaskList("Evening");
        db.insertTask("Walk", 2, 20, 10, CreateTaskListActivity.CREATE_TASK, saved);
        // Opening by id, as Edit does, loads the stored tasks: 2 × (20 + 10) = 60 minutes.
        openEditor(new Intent().putExtra("taskListID", (int) saved));
        assertEquals("Total 1 hour 0 minutes", total());
        // The save dialog comes prefilled with the stored name.
        assertEquals("Evening", press(R.id.btn_create_saveTaskList).etDescription.getText().toString());
        // For a list saved earlier, confirming back keeps both its name and its tasks.
        answerBack(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Evening", listName(saved));
        assertEquals(Arrays.asList("Walk"), taskNames(saved));
    }
}
