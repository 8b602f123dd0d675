/*
 * Drives MentenantaActivity, opened directly by maintenance id. It covers doing a maintenance with
 * a new counter, rejecting a counter that is not higher or is empty, and editing the operations of
 * a maintenance done today. The screen is expected to start a fresh copy of itself after a
 * maintenance and after each operations dialog, even a cancelled one. For that reason the tests
 * fetch the new instance with opened before acting again. Locations, machines and operations come
 * from the sample JSON before each test.
 */
package ro.talsavia.vending.techrepo.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import ro.talsavia.vending.techrepo.AppTest;
import ro.talsavia.vending.techrepo.R;
import ro.talsavia.vending.techrepo.database.AparateController;
import ro.talsavia.vending.techrepo.database.DetaliiController;
import ro.talsavia.vending.techrepo.database.LocatiiController;
import ro.talsavia.vending.techrepo.database.MentenanteController;
import ro.talsavia.vending.techrepo.database.OperatiuniController;
import ro.talsavia.vending.techrepo.database.RaportDetaliiMentenantaModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MentenantaActivityTest extends AppTest {

    @Before
    public void machines() {
        new LocatiiController().insertBulkSampleDataFromJSON();
        new AparateController().insertBulkSampleDataFromJSON(); // 1001: contor_filler 12400
        new OperatiuniController().insertBulkSampleDataFromJSON();
    }

    /**
     * Passes the id as an int extra under idMentenanta, the same key and type SearchActivity uses.
     */
    static MentenantaActivity open(int idMentenanta) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MentenantaActivity.class);
        intent.putExtra("idMentenanta", idMentenanta);
        return start(MentenantaActivity.class, intent);
    }

    static void doMaintenance(MentenantaActivity screen, String contor) {
        ((EditText) screen.findViewById(R.id.etContorNou)).setText(contor);
        screen.findViewById(R.id.btnDoMentenanta).performClick();
        idle();
    }

    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void overdueMaintenanceIsDoneWithANewCounter() {
        // Dated 60 days back, past the 54-day default, so the date shows in red and operations are
        // not offered yet.
        maintenance(1, 1001, 60, 12600);
        // This detail of the old maintenance is expected to be dropped once the new maintenance is
        // recorded.
        new DetaliiController().addOperatiunea(1, "CUR", "curățare");
        MentenantaActivity screen = open(1);
        assertEquals(Color.RED, ((TextView) screen.findViewById(R.id.tvData)).getCurrentTextColor());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.btnOperatiuni).getVisibility());

        // 12700 is above the last counter of 12600, so confirming stores today's date and the new
        // counter.
        doMaintenance(screen, "12700");
        confirm();

        HashMap<String, String> mentenanta = new MentenanteController().getMentenanta(1);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), mentenanta.get("data_mentenanta"));
        assertEquals("12700", mentenanta.get("contor"));
        assertTrue(RaportDetaliiMentenantaModel.getOperatiuniEfectuate(1).isEmpty());
        // The finished screen is replaced by a fresh copy, where operations become available and
        // the maintenance button is hidden.
        assertTrue(screen.isFinishing());
        MentenantaActivity reloaded = opened(MentenantaActivity.class);
        assertEquals(View.VISIBLE, reloaded.findViewById(R.id.btnOperatiuni).getVisibility());
        assertEquals(View.INVISIBLE, reloaded.findViewById(R.id.btnDoMentenanta).getVisibility());
    }

    @Test
    public void aCounterNotAboveTheLastOrEmptyChangesNothing() {
        maintenance(1, 1001, 60, 12600);
        MentenantaActivity screen = open(1);

        // Equal to the last counter, so after confirmation it is refused and neither the counter
        // nor the date changes.
        doMaintenance(screen, "12600");
        confirm();
        assertEquals("Contorul introdus are valoare mai mică decât ultimul contor raportat! ", toast());
        assertEquals("12600", new MentenanteController().getMentenanta(1).get("contor"));
        assertEquals(daysAgo(60), new MentenanteController().getMentenanta(1).get("data_mentenanta"));

        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // An empty counter fails before any dialog appears, so the latest dialog is still the one
        // from the previous attempt.
        doMaintenance(screen, "");
        assertEquals("Mentenanță neinițializată! ", toast());
        assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void operationsOfAMaintenanceDoneTodayAreAddedChangedAndRemoved() {
        // Dated 0 days back, that is today, so operations are allowed at once.
        maintenance(1, 1001, 0, 12600);
        // spinner, by name: Alimentare, Curățare, Detartrare, Reparație, Schimbare filtru, ...
        operation(open(1), R.id.btnOperatiuni, 1, 0, "mixer");
        MentenantaActivity screen = opened(MentenantaActivity.class);
        assertEquals(1, ((ListView) screen.findViewById(R.id.listDetaliiMentenanta)).getCount());
        assertEquals("mixer", RaportDetaliiMentenantaModel.getOperatiuniEfectuate(1).get(0).getDescriere());

        // Adding Curățare again with action 0 is expected to replace its description rather than
        // add a second row.
        operation(screen, R.id.btnOperatiuni, 1, 0, "mixer și boiler");
        assertEquals("mixer și boiler", RaportDetaliiMentenantaModel.getOperatiuniEfectuate(1).get(0).getDescriere());
        operation(opened(MentenantaActivity.class), R.id.btnOperatiuni, 1, 2, "boiler");
        assertEquals("Curățare", RaportDetaliiMentenantaModel.getOperatiuniEfectuate(1).get(0).getOperatiunea());
        assertEquals("boiler", RaportDetaliiMentenantaModel.getOperatiuniEfectuate(1).get(0).getDescriere());
        // Action 3 cancels, so the description stays boiler.
        operation(opened(MentenantaActivity.class), R.id.btnOperatiuni, 1, 3, "nimic");
        assertEquals("boiler", RaportDetaliiMentenantaModel.getOperatiuniEfectuate(1).get(0).getDescriere());
        // Action 1 removes the only row, which leaves both the list and the table empty.
        operation(opened(MentenantaActivity.class), R.id.btnOperatiuni, 1, 1, "");

        screen = opened(MentenantaActivity.class);
        assertEquals(0, ((ListView) screen.findViewById(R.id.listDetaliiMentenanta)).getCount());
        assertTrue(RaportDetaliiMentenantaModel.getOperatiuniEfectuate(1).isEmpty());
    }
}
