/*
 * Base of the app's Robolectric tests: a subclass builds a screen through its lifecycle with
 * start, drives it through views and dialogs, and reads results back with text, toast, dialog and
 * opened. The helpers that click call idle afterwards, because the screens post their work to the
 * main looper. waitFor repeats idle until a condition holds. The machine, intervention and
 * maintenance helpers write rows through the controllers, so a test sets up its data before it
 * starts the screen that reads it. resetStatics clears static state after each test so the next
 * one starts from an empty DatabaseManager.
 */
package ro.talsavia.vending.techrepo;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import ro.talsavia.vending.techrepo.activities.SyncActivity;
import ro.talsavia.vending.techrepo.database.AparateController;
import ro.talsavia.vending.techrepo.database.AparateModel;
import ro.talsavia.vending.techrepo.database.DatabaseManager;
import ro.talsavia.vending.techrepo.database.InterventiiController;
import ro.talsavia.vending.techrepo.database.InterventiiModel;
import ro.talsavia.vending.techrepo.database.LocatiiController;
import ro.talsavia.vending.techrepo.database.MentenanteController;
import ro.talsavia.vending.techrepo.database.MentenanteModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test in the app as Robolectric starts it (MainApplication, then the screens), and
 * resets what Robolectric's sandbox keeps from one test to the next: the DatabaseManager singleton
 * and the admin flag.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * The private static fields dbHelper and instance are cleared by reflection.
     */
    @After
    public void resetStatics() throws Exception {
        Field helper = DatabaseManager.class.getDeclaredField("dbHelper");
        Field instance = DatabaseManager.class.getDeclaredField("instance");
        helper.setAccessible(true);
        instance.setAccessible(true);
        // Guarded so that a field which is already null is not cast and closed.
        if (helper.get(null) != null) {
            ((SQLiteOpenHelper) helper.get(null)).close();
        }
        // The helper is closed before both fields are nulled, so the next test's application
        // initializes the manager again with a fresh helper.
        helper.set(null, null);
        instance.set(null, null);
        // The flag is a plain static, so without this a test that grants admin would carry it into
        // the next test.
        MainApplication.setAdminAcces(false);
    }

    /**
     * Runs every task already posted to the main looper, so later assertions see the settled
     * screen.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup drives create, start, post-create, resume and visible; idle then runs the work
        // those callbacks posted.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** The screen that the app opened last, started as the system would start it. */
    protected static <T extends Activity> T opened(Class<T> screen) {
        // Takes the next started intent from the application's queue, so each call moves past one
        // opening. A test that expects several openings calls it once per opening.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen opened", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The recorded intent is replayed, so the new screen receives exactly the extras the app
        // put in it.
        return start(screen, intent);
    }

    /** Presses a button of the Sync screen, ticks the given rows of its dialog and confirms. */
    protected static void choose(SyncActivity sync, int button, int... rows) {
        // The button is expected to open a list dialog. dialog() returns the most recent dialog,
        // so no other dialog may open in between.
        sync.findViewById(button).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) dialog();
        for (int row : rows) {
            // Each click toggles the row at that position. The index is passed as both position
            // and id, so a row named twice would toggle back.
            dialog.getListView().performItemClick(null, row, row);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Lets the main looper run (Volley hands its answers to it) until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for at most 15000 ms. The condition is checked first, so one that
        // already holds returns without idling.
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); Thread.sleep(20)) {
            // Fails the test instead of letting it hang when the responses never arrive.
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
        }
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * In the operations dialog that the button opens: chooses the operation at that position of
     * the spinner and the action (0 Adaugă, 1 Șterge, 2 Modifică, 3 Renunță), types the
     * description and confirms.
     */
    protected static void operation(Activity screen, int button, int op, int action, String descriere) {
        screen.findViewById(button).performClick();
        idle();
        Dialog dialog = dialog();
        ((Spinner) dialog.findViewById(R.id.spinnerOp)).setSelection(op);
        idle();
        ((RadioButton) ((RadioGroup) dialog.findViewById(R.id.groupActionOp)).getChildAt(action)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.editDescriere)).setText(descriere);
        dialog.findViewById(R.id.buttonConfOp).performClick();
        idle();
    }

    protected static String daysAgo(int days) {
        // UTC, as SQLite's julianday('now')
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The int days is widened to long before multiplying, so large values do not overflow. For
        // example, 60 gives the UTC date 60 × 86400000 ms before now, formatted yyyy-MM-dd.
        return format.format(new Date(System.currentTimeMillis() - days * 86400000L));
    }

    /**
     * Goes through AparateController.insert, the same insert path the app's own data takes.
     */
    protected static void machine(int sn, int cod, int idLocatie) {
        AparateModel aparat = new AparateModel();
        aparat.setSN(sn);
        aparat.setCod(cod);
        aparat.setId_locatie(idLocatie);
        new AparateController().insert(aparat);
    }

    /** The sample locations (Brașov 1-3, Sibiu 4-5) with machines 1001 and 1002 in Brașov, 1003 and 1004 in Sibiu. */
    protected static void machinesInBrasovAndSibiu() {
        // The location ids used below must match the ids these sample locations receive.
        new LocatiiController().insertBulkSampleDataFromJSON();
        machine(1001, 501, 1);
        machine(1002, 502, 2);
        machine(1003, 503, 4);
        machine(1004, 504, 5);
    }

    /**
     * The caller picks the id, so a test can refer to this intervention by that number afterwards.
     * Coordinates are kept as strings, as the model takes them.
     */
    protected static void intervention(int id, String sn, String data, String ora, int contor,
                                       String latitudine, String longitudine, String observatii) {
        InterventiiModel interventia = new InterventiiModel();
        interventia.setID(id);
        interventia.setSn_aparat(sn);
        interventia.setData_interventie(data);
        interventia.setOra_interventie(ora);
        interventia.setContor_general(contor);
        interventia.setLatitudine(latitudine);
        interventia.setLogitudine(longitudine);
        interventia.setObservatii(observatii);
        new InterventiiController().insert(interventia);
    }

    /**
     * The date is daysAgo(daysAgo) in UTC with a fixed time, so MainActivityTest can expect the
     * shown day count to equal the argument. For example, a maintenance dated 90 days back shows
     * 90.
     */
    protected static void maintenance(int id, int sn, int daysAgo, int contor) {
        MentenanteModel mentenanta = new MentenanteModel();
        mentenanta.setID(id);
        mentenanta.setSn_aparat(sn);
        mentenanta.setData_mentenanta(daysAgo(daysAgo));
        mentenanta.setOra_mentenanta("10:00");
        mentenanta.setContor_general(contor);
        new MentenanteController().insert(mentenanta);
    }
}
