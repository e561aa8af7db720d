/*
 * Shows the saved task lists by name. A tap runs the list in WorkRestActivity, the new-list button
 * opens CreateTaskListActivity for a new list, and a long press offers Edit (the same activity with
 * the list's id) and Delete (the list with its tasks). The cursor is queried again on resume, so a
 * list saved or deleted meanwhile shows at once.
 */
package ru.talvezo.workreststar;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

public class LoadTaskListActivity extends AppCompatActivity {
    DB_Adapter db_adapter;
    Cursor cursor;
    ListView lv_TaskLists;
    SimpleCursorAdapter simpleCursorAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db_adapter = new DB_Adapter(this);
        db_adapter.open();

        MainActivity.setNewTheme(this);
        setContentView(R.layout.activity_load_task_list);

        lv_TaskLists = findViewById(R.id.lv_taskLists);
        cursor = db_adapter.fetch_all_taskList();
        simpleCursorAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, cursor,
                new String[]{"taskListDesc"}, new int[]{android.R.id.text1});
        lv_TaskLists.setAdapter(simpleCursorAdapter);
        // The row id is the list's _id; the receivers read "taskListID" with getIntExtra.
        lv_TaskLists.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(LoadTaskListActivity.this, WorkRestActivity.class);
                intent.putExtra("taskListID", (int) id);
                startActivity(intent);
            }
        });
        registerForContextMenu(lv_TaskLists);
    }

    @Override
    protected void onResume() {
        super.onResume();
        cursor.requery();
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
        if (item.getItemId() == 1) {
            Intent intent = new Intent(this, CreateTaskListActivity.class);
            intent.putExtra("taskListID", (int) acmi.id);
            startActivity(intent);
        } else if (item.getItemId() == 2) {
            db_adapter.deleteTaskListAndTask(acmi.id);
            cursor.requery();
        }
        return super.onContextItemSelected(item);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_newTaskList:
                startActivity(new Intent(this, CreateTaskListActivity.class));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cursor.close();
        db_adapter.close();
    }
}
