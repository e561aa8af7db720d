/*
 * Checks the saved-lists screen against a database filled directly through DB_Adapter. It covers
 * the rows and their order, the intents started by a tap, the new-list button and Edit, deletion
 * of a list together with its tasks, the refresh on resume, and closing on destroy. The static
 * helpers are also used by the editor tests, so they take a ListView rather than this screen.
 */
package ru.talvezo.workreststar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LoadTaskListActivityTest {
    DB_Adapter db;

    @Before
    public void openDatabase() {
        db = new DB_Adapter(RuntimeEnvironment.getApplication());
        db.open();
    }

    static ListView shownList(LoadTaskListActivity activity) {
        ListView list = activity.findViewById(R.id.lv_taskLists);
        // Rows exist as child views only after populateItems.
        shadowOf(list).populateItems();
        return list;
    }

    static String row(ListView list, int position) {
        // Each row is a single TextView, as android.R.layout.simple_list_item_1 gives.
        return ((TextView) list.getChildAt(position)).getText().toString();
    }

    /** Long-presses a row and picks an item of the context menu that opens, as a user does. */
    static void longPressAndChoose(ListView list, int position, int item) {
        list.getChildAt(position).performLongClick();
        // Under Robolectric the long press shows the context menu as a dialog; the first idle lets
        // it open, and the second lets the chosen item's handler run.
        ShadowLooper.idleMainLooper();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(item);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void savedListsAreShownByNameAndRunOnATap() {
        long morning = db.insertTaskList("Morning");
        db.insertTask("Read", 2, 25, 5, 1, morning);
        db.insertTaskList("Evening");
        LoadTaskListActivity activity = Robolectric.buildActivity(LoadTaskListActivity.class).setup().get();
        ListView list = shownList(activity);
        assertEquals(2, list.getCount());
        // The newer list comes first: Evening was added after Morning.
        assertEquals("Evening", row(list, 0));
        assertEquals("Morning", row(list, 1));

        shadowOf(list).performItemClick(1);
        Intent run = shadowOf(activity).getNextStartedActivity();
        assertEquals(WorkRestActivity.class.getName(), run.getComponent().getClassName());
        // Read back as an int because the id is sent as an int extra, so a long lookup would miss
        // it.
        assertEquals((int) morning, run.getIntExtra("taskListID", 0));

        activity.findViewById(R.id.btn_newTaskList).performClick();
        Intent create = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateTaskListActivity.class.getName(), create.getComponent().getClassName());
        // A new list is told apart from an edit by the missing "taskListID".
        assertFalse(create.hasExtra("taskListID"));
    }

    @Test
    public void longPressEditsOrDeletesAListAndResumeShowsNewOnes() {
        long morning = db.insertTaskList("Morning");
        db.insertTask("Read", 2, 25, 5, 1, morning);
        long evening = db.insertTaskList("Evening");
        db.insertTask("Walk", 1, 20, 10, 1, evening);
        ActivityController<LoadTaskListActivity> controller = Robolectric.buildActivity(LoadTaskListActivity.class).setup();
        LoadTaskListActivity activity = controller.get();
        ListView list = shownList(activity);

        // Row 1 is Morning, and item 0 is Edit.
        longPressAndChoose(list, 1, 0);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateTaskListActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals((int) morning, edit.getIntExtra("taskListID", 0));

        // Row 0 is Evening; item 1 deletes it together with its one task, while Morning's task
        // stays.
        longPressAndChoose(list, 0, 1);
        list = shownList(activity);
        assertEquals(1, list.getCount());
        assertEquals("Morning", row(list, 0));
        assertEquals(0, db.fetch_taskListID_Tasks(evening).getCount());
        assertEquals(1, db.fetch_taskListID_Tasks(morning).getCount());

        db.insertTaskList("Afternoon");
        // Pause then resume runs onResume's requery, so a list inserted behind the screen shows up
        // first.
        controller.pause().resume();
        list = shownList(activity);
        assertEquals("Afternoon", row(list, 0));

        // Leaving the screen closes its database.
        controller.destroy();
        // Once the database is closed, the next query throws.
        assertThrows(IllegalStateException.class, activity.db_adapter::fetch_all_taskList);
    }
}
