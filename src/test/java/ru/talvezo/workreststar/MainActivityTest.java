/*
 * Checks the start screen's buttons and settings menu, the instruction screen and the
 * colour-scheme setting. The scheme is stored under "colorScheme" in the default shared
 * preferences and applied by MainActivity.setNewTheme when a screen is built, so a change shows on
 * screens opened after it. Palettes are compared by the colour resource that the theme's
 * colorPrimary attribute resolves to.
 */
package ru.talvezo.workreststar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static int colorPrimary(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        // resourceId is 0 when the attribute resolves to no resource, and the palette loop below
        // rejects that value.
        return value.resourceId;
    }

    static String nextStarted(Activity activity) {
        // Takes the next started intent off the queue, so each call sees one start.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void startScreenOpensEveryJob() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // With nothing stored, the blue palette applies.
        assertEquals(R.color.bluePrimary, colorPrimary(activity));

        activity.findViewById(R.id.btn_loadList).performClick();
        assertEquals(LoadTaskListActivity.class.getName(), nextStarted(activity));
        activity.findViewById(R.id.btn_showInstriction).performClick();
        assertEquals(InstructionActivity.class.getName(), nextStarted(activity));

        activity.findViewById(R.id.btn_WithoutList).performClick();
        ShadowLooper.idleMainLooper();
        AddTaskDialog dialog = (AddTaskDialog) activity.getFragmentManager().findFragmentByTag("dlgTime");
        // The timer-only dialog is opened with Type 6 and has its description field hidden.
        assertEquals(6, dialog.getArguments().getInt("Type"));
        assertEquals(View.GONE, dialog.etDescription.getVisibility());
        dialog.dismiss();

        shadowOf(activity).clickMenuItem(R.id.main_menu_settings);
        // The menu item's fragment transaction runs only after executePendingTransactions.
        activity.getFragmentManager().executePendingTransactions();
        // The fragment is found by its container id, not by a tag.
        SettingsFragment settings = (SettingsFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        ListPreference colorScheme = (ListPreference) settings.findPreference("colorScheme");
        assertEquals("blue", colorScheme.getValue());
        // The setting offers nine schemes and defaults to "blue".
        assertEquals(9, colorScheme.getEntries().length);
        // The background is set in onViewCreated from the theme's background colour.
        assertTrue(settings.getView().getBackground() != null);

        // Home, then back to the app: the settings are still shown.
        controller.pause().stop().restart().start().resume();
        // After leaving and returning to the app, the fragment's view is still a child of the
        // content frame.
        assertEquals(activity.findViewById(android.R.id.content), settings.getView().getParent());
    }

    @Test
    public void instructionScreenShowsItsText() {
        InstructionActivity activity = Robolectric.buildActivity(InstructionActivity.class).setup().get();
        // The content's first child is a scroll container, whose first child holds the instruction
        // text.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(activity.getString(R.string.instruction), ((TextView) scroll.getChildAt(0)).getText().toString());
    }

    @Test
    public void colorSchemeThemesTheScreensOpenedAfterIt() {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        // commit() writes before returning, so the screen built next reads the new value.
        preferences.edit().putString("colorScheme", "green").commit();
        assertEquals(R.color.greenPrimary, colorPrimary(Robolectric.buildActivity(InstructionActivity.class).setup().get()));

        preferences.edit().putString("colorScheme", "purple").commit();
        // A stored "purple" resolves to bluePrimary here, not to a palette of its own.
        assertEquals(R.color.bluePrimary, colorPrimary(Robolectric.buildActivity(InstructionActivity.class).setup().get()));

        // Each value the setting offers is one that setNewTheme knows, and each has its own palette.
        Set<Integer> palettes = new HashSet<>();
        for (String value : app.getResources().getStringArray(R.array.colorSchemeValues)) {
            preferences.edit().putString("colorScheme", value).commit();
            // A bare wrapper with theme 0 lets setNewTheme set a theme without building an
            // activity.
            ContextThemeWrapper screen = new ContextThemeWrapper(app, 0);
            MainActivity.setNewTheme(screen);
            int primary = colorPrimary(screen);
            // add returns false on a repeat, so two values sharing a palette fail the test, with
            // the value as the message.
            assertTrue(value, primary != 0 && palettes.add(primary));
        }
    }
}
