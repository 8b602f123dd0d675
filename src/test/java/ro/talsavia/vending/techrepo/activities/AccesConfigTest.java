/*
 * Checks two screens. AccesActivity opens a password dialog that sets MainApplication's admin
 * flag, and ConfigActivity lists the parameters and lets only an admin edit one. login fills and
 * confirms the dialog the access screen opens when it starts. Results are read back through
 * ParametriiController, so the tests check what was stored and not only what the screen shows.
 */
package ro.talsavia.vending.techrepo.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import ro.talsavia.vending.techrepo.AppTest;
import ro.talsavia.vending.techrepo.MainApplication;
import ro.talsavia.vending.techrepo.R;
import ro.talsavia.vending.techrepo.database.ParametriiController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AccesConfigTest extends AppTest {

    static void login(String parola) {
        start(AccesActivity.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editPass)).setText(parola);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void theRightPasswordGrantsAdminForTheRunningApp() {
        new ParametriiController().insertBulkSampleDataFromJSON();
        // The password is typed with spaces around it and is expected to be accepted, so the
        // screen must trim the input before comparing.
        login(" TechRepo2026 ");
        assertEquals(" Drept acces admin acordat!", toast());
        assertTrue(MainApplication.isAdminAcces());

        // A second start while admin is granted must only show a toast. The latest dialog staying
        // the same object shows that no new password dialog appeared.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        start(AccesActivity.class);
        assertEquals(" Acces admin este deja acordat!", toast());
        assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aWrongPasswordGrantsNothing() {
        new ParametriiController().insertBulkSampleDataFromJSON();
        // Differs from the accepted password only in letter case, so the comparison is expected to
        // be case-sensitive.
        login("techrepo2026");
        assertEquals(" Parola incorectă!", toast());
        assertFalse(MainApplication.isAdminAcces());
    }

    @Test
    public void parametersAreListedAndAnAdminEditsOne() {
        ConfigActivity config = start(ConfigActivity.class);
        // Nine rows come from the defaults inserted when the application first starts, since this
        // test adds no parameters. Without admin, the edit button stays invisible.
        assertEquals(9, ((ListView) config.findViewById(R.id.listParametrii)).getCount());
        assertEquals(View.INVISIBLE, config.findViewById(R.id.btnEditParam).getVisibility());

        MainApplication.setAdminAcces(true);
        // Started again because the button's visibility is expected to be set when the screen is
        // created, not when the flag changes.
        config = start(ConfigActivity.class);
        assertEquals(View.VISIBLE, config.findViewById(R.id.btnEditParam).getVisibility());
        ParametriiController parametrii = new ParametriiController();
        config.findViewById(R.id.btnEditParam).performClick();
        idle();
        Dialog dialog = dialog();
        // codes in order: app_data, app_url, mentenante_zile, ...
        ((Spinner) dialog.findViewById(R.id.spinnerParam)).setSelection(2);
        idle();
        // Selecting the code fills the value field with the stored default, 54. Confirming without
        // edits must keep both the value and the description.
        assertEquals("54", text(dialog.getWindow().getDecorView(), R.id.editValParam));
        dialog.findViewById(R.id.buttonConfParam).performClick();
        idle();
        assertEquals("54", parametrii.getValoare("mentenante_zile"));
        assertEquals("număr zile până la următoarea mentenanță", parametrii.getDescriereParametru("mentenante_zile"));

        // opened again, the fields show the code that the spinner starts on
        config.findViewById(R.id.btnEditParam).performClick();
        idle();
        dialog = dialog();
        assertEquals("getDateTehncian.php", text(dialog.getWindow().getDecorView(), R.id.editValParam));
        ((Spinner) dialog.findViewById(R.id.spinnerParam)).setSelection(2);
        idle();
        ((EditText) dialog.findViewById(R.id.editValParam)).setText("30");
        ((EditText) dialog.findViewById(R.id.editDescParam)).setText("zile între mentenanțe");
        dialog.findViewById(R.id.buttonConfParam).performClick();
        idle();

        // The dialog closes on confirm, and only the chosen code changes: tehnician_nume keeps its
        // default value.
        assertFalse(dialog.isShowing());
        assertEquals("30", parametrii.getValoare("mentenante_zile"));
        assertEquals("zile între mentenanțe", parametrii.getDescriereParametru("mentenante_zile"));
        assertEquals("Mihai", parametrii.getValoare("tehnician_nume"));
        ListView lista = config.findViewById(R.id.listParametrii);
        boolean afisat = false;
        // Each row view is built from the adapter, so the check does not depend on which rows are
        // laid out on screen.
        for (int i = 0; i < lista.getCount(); i++) {
            View rand = lista.getAdapter().getView(i, null, lista);
            afisat |= ((TextView) rand.findViewById(R.id.tvCodParametru)).getText().toString().equals("mentenante_zile")
                    && ((TextView) rand.findViewById(R.id.tvValoareParametru)).getText().toString().equals("30");
        }
        assertTrue(afisat);
    }
}
