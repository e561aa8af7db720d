/*
 * Shows the static instruction screen, applying the user's saved color theme before its layout is
 * inflated.
 */
package ru.talvezo.workreststar;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class InstructionActivity extends AppCompatActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity.setNewTheme(this);
        setContentView(R.layout.activity_instruction);
    }
}
