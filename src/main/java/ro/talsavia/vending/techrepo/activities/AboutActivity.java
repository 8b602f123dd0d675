/*
 * Shows one line: the app's name followed by the installed package's version name, which is read
 * from the package manager when the screen is created.
 */
package ro.talsavia.vending.techrepo.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import ro.talsavia.vending.techrepo.R;

/**
 * The app's name and version (menu Despre).
 */
public class AboutActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // Starts empty, so if the package lookup throws, the line still shows the name and the
        // word versiunea.
        String versiune = "";
        try {
            versiune = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        TextView textDespre = (TextView) findViewById(R.id.tvDespre);
        textDespre.setText(getString(R.string.app_name) + " versiunea " + versiune);
    }
}
