/*
 * Robolectric tests that drive the main screen's options menu. They click each menu id and check
 * that the intent it starts names the expected activity, read the help and about texts, and run a
 * serial-number search over sample locations, machines and maintenances. The helpers start,
 * opened, toast, machine and maintenance come from the AppTest base.
 */
package ro.talsavia.vending.techrepo.activities;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;

import ro.talsavia.vending.techrepo.AppTest;
import ro.talsavia.vending.techrepo.R;
import ro.talsavia.vending.techrepo.database.LocatiiController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MenuScreensTest extends AppTest {

    @Test
    public void everyMenuItemOpensItsScreen() {
        MainActivity main = start(MainActivity.class);
        // The popup only supplies a Menu for onCreateOptionsMenu to fill; it is anchored to an
        // arbitrary view and never shown.
        PopupMenu popup = new PopupMenu(main, main.findViewById(R.id.textRealMain));
        main.onCreateOptionsMenu(popup.getMenu());
        // Ten items must match the ten rows of the table below, so a menu entry added without a
        // row fails here.
        assertEquals(10, popup.getMenu().size());

        // Each row pairs a menu item id with the activity class it must start; Object[] lets ids
        // and classes share one table, hence the casts in the loop.
        Object[][] ecrane = {
                {R.id.actionAcces, AccesActivity.class}, {R.id.actionAjutor, HelpActivity.class},
                {R.id.actionCautare, SearchActivity.class}, {R.id.actionDespre, AboutActivity.class},
                {R.id.actionExpirateLocalitati, ExpirateActivity.class},
                {R.id.actionInterventii, InterventiiActivity.class},
                {R.id.actionMentenanteZile, MentenanteZileActivity.class},
                {R.id.actionOperatiuni, OperatiuniActivity.class},
                {R.id.actionParametrii, ConfigActivity.class}, {R.id.actionSincronizare, SyncActivity.class}};
        for (Object[] ecran : ecrane) {
            assertTrue(popup.getMenu().findItem((Integer) ecran[0]).getTitle().length() > 0);
            // clickMenuItem returns true only when the activity handled the item, and
            // getNextStartedActivity takes that intent off the queue so each pass sees only its
            // own.
            assertTrue(shadowOf(main).clickMenuItem((Integer) ecran[0]));
            Intent deschis = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) ecran[1]).getName(), deschis.getComponent().getClassName());
        }
    }

    @Test
    public void helpAndAboutShowTheirContent() {
        MainActivity main = start(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.actionAjutor);
        HelpActivity help = opened(HelpActivity.class);
        ViewGroup continut = help.findViewById(android.R.id.content);
        // The help text is read as the first child of the first child of the content view, so
        // changing the nesting of the help layout breaks this lookup.
        TextView text = (TextView) ((ViewGroup) continut.getChildAt(0)).getChildAt(0);
        assertTrue(text.getText().toString().contains("Sincronizare: preluarea datelor de pe Server"));
        shadowOf(main).clickMenuItem(R.id.actionDespre);
        AboutActivity about = opened(AboutActivity.class);
        assertEquals("TechRepo versiunea 1.0", ((TextView) about.findViewById(R.id.tvDespre)).getText().toString());
    }

    @Test
    public void searchFindsAMaintenanceBySerialNumberAndOpensIt() {
        new LocatiiController().insertBulkSampleDataFromJSON();
        // Two machines with one maintenance each; only serial 1002 should match the search below.
        machine(1001, 501, 1);
        machine(1002, 502, 4);
        maintenance(7, 1001, 3, 100);
        maintenance(8, 1002, 80, 200);
        MainActivity main = start(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.actionCautare);
        SearchActivity search = opened(SearchActivity.class);
        ListView lista = search.findViewById(R.id.listCautare);

        // Searching with an empty serial field must toast a prompt and leave the list empty.
        search.findViewById(R.id.btnCautare).performClick();
        assertEquals("Introduceți seria aparatului!", toast());
        assertEquals(0, lista.getCount());

        ((EditText) search.findViewById(R.id.etSNCautare)).setText("1002");
        search.findViewById(R.id.btnCautare).performClick();
        // populateItems makes the ListView create its row views, so getChildAt(0) below has a view
        // to read.
        shadowOf(lista).populateItems();
        assertEquals(1, lista.getCount());
        // The location name shown comes from the sample locations inserted at the start.
        assertEquals("Primăria Sibiu", ((TextView) lista.getChildAt(0).findViewById(R.id.tvLocatia)).getText().toString());

        shadowOf(lista).performItemClick(0);
        MentenantaActivity mentenanta = opened(MentenantaActivity.class);
        // Tapping the row must pass maintenance id 8, the one recorded for machine 1002, in the
        // idMentenanta extra.
        assertEquals(8, mentenanta.getIntent().getIntExtra("idMentenanta", -1));
    }
}
