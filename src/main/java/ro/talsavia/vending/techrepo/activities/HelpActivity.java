/*
 * Only inflates the help layout. The screen has no logic beyond the activity lifecycle.
 */
package ro.talsavia.vending.techrepo.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import ro.talsavia.vending.techrepo.R;

/**
 * Short help on the app's screens (menu Ajutor).
 */
public class HelpActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }
}
