/*
 * Covers the interventions flow: the list, the detail screen a tap opens, and the new-intervention
 * screen. The new-intervention screen stores the form with the device's location and then lets
 * operations be added, changed and removed. fixAt feeds locations through Robolectric's shadow
 * LocationManager, and permissions come from the shadow application. newIntervention keeps the
 * list's ActivityController in a field. That lets a test stop the list while the new screen is
 * open and resume it afterwards, as the system does on going back.
 */
package ro.talsavia.vending.techrepo.activities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import ro.talsavia.vending.techrepo.AppTest;
import ro.talsavia.vending.techrepo.R;
import ro.talsavia.vending.techrepo.database.DetaliiInterventiiController;
import ro.talsavia.vending.techrepo.database.InterventiiController;
import ro.talsavia.vending.techrepo.database.OperatiuniController;
import ro.talsavia.vending.techrepo.database.RaportDetaliiInterventieModel;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class InterventiiTest extends AppTest {

    @Before
    public void operations() {
        // Loaded before each test, because the operations dialog chooses among these rows and
        // details refer to them by code, as MON does below.
        new OperatiuniController().insertBulkSampleDataFromJSON();
    }

    @Test
    public void aTappedInterventionOpensWithItsDetails() {
        intervention(3, "1005", "2026-12-01", "09:30", 9950, "45.79", "24.15", "monetar blocat");
        // Adds one detail with code MON to intervention 3. This is the single row the detail
        // screen is expected to list.
        new DetaliiInterventiiController().addOperatiunea(3, "MON", "deblocat");

        InterventiiActivity lista = start(InterventiiActivity.class);
        ListView interventii = lista.findViewById(R.id.listInterventii);
        // Robolectric creates no list children until populateItems lays them out, so getChildAt
        // would return null without it.
        shadowOf(interventii).populateItems();
        assertEquals("1005", text(interventii.getChildAt(0), R.id.tvSNInterventie));
        shadowOf(interventii).performItemClick(0);

        InterventiaActivity screen = opened(InterventiaActivity.class);
        assertEquals("Serie aparat: 1005", text(screen, R.id.tvSNAparatInterventia));
        assertEquals("Geolocație: lat. -> 45.79, long. -> 24.15", text(screen, R.id.tvGeoLocInterventia));
        assertEquals("Data intervenție: 2026-12-01 ora intervenție: 09:30", text(screen, R.id.tvDataOraInterventia));
        assertEquals("Observații: monetar blocat", text(screen, R.id.tvObservatiiInterventia));
        assertEquals("Contor general aparat: 9950", text(screen, R.id.tvContorInterventia));
        assertEquals(1, ((ListView) screen.findViewById(R.id.listDetaliiInterventia)).getCount());
    }

    /**
     * Set by newIntervention, so a test can bring the list back after leaving the new screen.
     */
    private ActivityController<InterventiiActivity> lista;

    InterventieNouaActivity newIntervention() {
        // Granted up front so the new screen goes straight to reading the location instead of
        // requesting the permission, unlike the last test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        lista = Robolectric.buildActivity(InterventiiActivity.class).setup();
        lista.get().findViewById(R.id.buttonInterventieNoua).performClick();
        // Pausing and stopping the list matches what the system does when another screen covers
        // it, so the later restart runs the same callbacks as a real return.
        lista.pause().stop();
        return opened(InterventieNouaActivity.class);
    }

    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Pushes a GPS fix into the shadow LocationManager. It becomes the last known location and is
     * delivered to listeners already registered.
     */
    static void fixAt(double latitudine, double longitudine) {
        Location aici = new Location(LocationManager.GPS_PROVIDER);
        aici.setLatitude(latitudine);
        aici.setLongitude(longitudine);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(aici);
        idle();
    }

    static void fill(InterventieNouaActivity screen, String sn, String contor, String observatii) {
        ((EditText) screen.findViewById(R.id.etSNInterventieNoua)).setText(sn);
        ((EditText) screen.findViewById(R.id.etContorInterventieNoua)).setText(contor);
        ((EditText) screen.findViewById(R.id.etObservatiiInterventieNou)).setText(observatii);
        screen.findViewById(R.id.btnDoInterventie).performClick();
        idle();
    }

    @Test
    public void aNewInterventionIsStoredWhereTheDeviceIsAndGetsItsOperations() {
        fixAt(45.65, 25.6); // the last known location, before the screen opens
        InterventieNouaActivity screen = newIntervention();
        // The label joins the two doubles as Java prints them, so 25.6 appears with no trailing
        // zeros.
        assertEquals("Latitudine :45.65 longitudine: 25.6", text(screen, R.id.tvGeolocatieInterventie));

        fill(screen, "1001", "5000", "ușa blocată");
        // The row is stored only after the confirmation dialog. In the empty table it is expected
        // to get id 1.
        confirm();

        HashMap<String, String> interventia = new InterventiiController().getInterventia(1);
        assertEquals("1001", interventia.get("sn_aparat"));
        assertEquals("5000", interventia.get("contor"));
        assertEquals("ușa blocată", interventia.get("observatii"));
        // Here the date uses the device's default time zone, unlike daysAgo, which uses UTC.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), interventia.get("data_interventie"));
        assertEquals("45.65", interventia.get("latitudine"));
        assertEquals("25.6", interventia.get("longitudine"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnOperatiuniInterventie).getVisibility());

        ListView detalii = screen.findViewById(R.id.listDetaliiInterventie);
        // spinner, by name: Alimentare, Curățare, Detartrare, Reparație, ...
        operation(screen, R.id.btnOperatiuniInterventie, 3, 0, "balama");
        operation(screen, R.id.btnOperatiuniInterventie, 0, 0, "pahare");
        assertEquals(2, detalii.getCount());
        // Action 2 changes the Reparație row's description. That row is read at index 1 because
        // the Alimentare row comes ahead of it in the returned list.
        operation(screen, R.id.btnOperatiuniInterventie, 3, 2, "balama nouă");
        assertEquals("balama nouă", RaportDetaliiInterventieModel.getOperatiuniEfectuate(1).get(1).getDescriere());
        // Action 1 removes the Alimentare row, which leaves only the Reparație detail.
        operation(screen, R.id.btnOperatiuniInterventie, 0, 1, "");
        assertEquals(1, detalii.getCount());
        assertEquals("Reparație", RaportDetaliiInterventieModel.getOperatiuniEfectuate(1).get(0).getOperatiunea());

        lista.restart().start().resume(); // back to the list
        idle();
        // On return, the list is expected to read the table again and show the single stored
        // intervention.
        assertEquals(1, ((ListView) lista.get().findViewById(R.id.listInterventii)).getCount());
    }

    @Test
    public void anInterventionWithoutCounterIsNotStoredAndAConfirmedOneTakesTheNewestFix() {
        InterventieNouaActivity screen = newIntervention();
        // An empty counter is expected to stop with a toast and store nothing, so getLastId stays
        // 0 on the empty table.
        fill(screen, "1001", "", "ușa blocată");
        assertEquals("Intervenție neinializată! ", toast());
        assertEquals(0, new InterventiiController().getLastId());

        // A fix that arrives while the screen is open must be the one stored, so the expected
        // latitude is the newer 46.77.
        fixAt(46.77, 23.59);
        fill(screen, "1001", "5000", "ușa blocată");
        confirm();
        assertEquals("46.77", new InterventiiController().getInterventia(1).get("latitudine"));
    }

    @Test
    public void withoutLocationPermissionTheScreenAsksForItAndOpensAgainOnceGranted() {
        InterventieNouaActivity screen = start(InterventieNouaActivity.class);
        ShadowActivity.PermissionsRequest cerere = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, cerere.requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The result reports fine location denied and coarse granted. Coarse is also granted on
        // the shadow, and the screen is expected to start itself again.
        screen.onRequestPermissionsResult(cerere.requestCode, cerere.requestedPermissions, new int[]{PERMISSION_DENIED, PERMISSION_GRANTED});
        // The restarted screen is read from the started-intents queue as a fresh instance of the
        // same activity.
        screen = opened(InterventieNouaActivity.class);
        fill(screen, "1001", "5000", "ușa blocată");
        confirm();
        assertEquals("1001", new InterventiiController().getInterventia(1).get("sn_aparat"));
    }
}
