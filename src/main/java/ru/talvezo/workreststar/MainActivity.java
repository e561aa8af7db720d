/*
 * Acts as the start screen. It opens the saved-list loader, the instruction screen or the settings
 * fragment; for a session without a list, it shows AddTaskDialog and passes the work and rest
 * times on to WorkRestActivity. setNewTheme is shared with the other activities so every screen
 * follows the colorScheme preference.
 */
package ru.talvezo.workreststar;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

public class MainActivity extends AppCompatActivity implements AddTaskDialog.SetTimeDialogListener {
    private static final int WITHOUT_LIST = 1;

    private int workTime;
    private int restTime;
    String colorScheme;

    /**
     * Reads "colorScheme", with "blue" as the default, and sets the matching style; an
     * unrecognized value leaves the current theme as it is. Callers run it before setContentView,
     * since a theme only affects views inflated after it is set.
     */
    public static void setNewTheme(Context mContext) {//вызывается из других классов
        String colorScheme = PreferenceManager.getDefaultSharedPreferences(mContext).getString("colorScheme", "blue");
        if (colorScheme.equals("blue")) {
            mContext.setTheme(R.style.AppTheme);
        } else if (colorScheme.equals("green")) {
            mContext.setTheme(R.style.GreenTheme);
        } else if (colorScheme.equals("teal")) {
            mContext.setTheme(R.style.TealTheme);
        } else if (colorScheme.equals("amber")) {
            mContext.setTheme(R.style.AmberTheme);
        } else if (colorScheme.equals("black")) {
            mContext.setTheme(R.style.BlackTheme);
        } else if (colorScheme.equals("indigo")) {
            mContext.setTheme(R.style.IndigoTheme);
        } else if (colorScheme.equals("autumn")) {
            mContext.setTheme(R.style.AutumnTheme);
        } else if (colorScheme.equals("orange")) {
            mContext.setTheme(R.style.OrangeTheme);
        } else if (colorScheme.equals("red")) {
            mContext.setTheme(R.style.RedTheme);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the theme is in place when the window is set up.
        setNewTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    protected void onResume() {
        super.onResume();
        // Inflating the layout again after reapplying the theme lets a color chosen in settings
        // show on return. While the settings are open, their view is kept.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            setNewTheme(this);
            setContentView(R.layout.activity_main);
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_loadList:
                Intent intentLoad = new Intent(this, LoadTaskListActivity.class);
                startActivity(intentLoad);
                break;
            case R.id.btn_WithoutList:
                AddTaskDialog dialog = new AddTaskDialog();
                Bundle args = new Bundle();
                args.putInt("Type", CreateTaskListActivity.WITHOUT_TASKLIST);
                dialog.setArguments(args);
                dialog.show(getFragmentManager(), "dlgTime");
                break;
            case R.id.btn_showInstriction:
                Intent intentInstruction = new Intent(this, InstructionActivity.class);
                startActivity(intentInstruction);
                break;
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.main_menu_settings:
                FragmentManager manager = getFragmentManager();
                FragmentTransaction ft = manager.beginTransaction();
                // The settings fragment replaces the whole content area and goes on the back
                // stack, so Back returns to the main layout.
                ft.replace(android.R.id.content, new SettingsFragment());
                ft.addToBackStack(null);
                ft.commit();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFinishEditDialog(int workTime, int restTime, int qntCycles, String description, boolean editTask) {
        // qntCycles and description are ignored here; WITHOUT_LIST is passed to WorkRestActivity
        // as the state, along with the two times.
        this.workTime = workTime;
        this.restTime = restTime;
        Intent intent = new Intent(this, WorkRestActivity.class);
        intent.putExtra("workTime", workTime);
        intent.putExtra("restTime", restTime);
        intent.putExtra("state", WITHOUT_LIST);
        startActivity(intent);
    }
}
