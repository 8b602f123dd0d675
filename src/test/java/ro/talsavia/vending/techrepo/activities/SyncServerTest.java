/*
 * Robolectric tests of the Sync screen against a Node web service process launched for each test
 * on a free loopback port. The app_url parameter is pointed at that port. Downloads tick one table
 * in the sync dialog and wait for its completion toast. Uploads wait for a toast holding the JSON
 * array the service returns, which the tests parse to check what was stored. The tests cover full
 * downloads, round trips of maintenances and interventions, repeated downloads, and a stopped
 * service.
 */
package ro.talsavia.vending.techrepo.activities;

import android.widget.ListView;
import android.widget.Spinner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;

import ro.talsavia.vending.techrepo.AppTest;
import ro.talsavia.vending.techrepo.R;
import ro.talsavia.vending.techrepo.database.AparateController;
import ro.talsavia.vending.techrepo.database.DetaliiController;
import ro.talsavia.vending.techrepo.database.DetaliiInterventiiController;
import ro.talsavia.vending.techrepo.database.LocatiiController;
import ro.talsavia.vending.techrepo.database.MentenanteController;
import ro.talsavia.vending.techrepo.database.OperatiuniController;
import ro.talsavia.vending.techrepo.database.ParametriiController;
import ro.talsavia.vending.techrepo.database.RaportDetaliiMentenantaModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The Sync screen against the web service stand-in (stubs/vending-server.js), started on a free
 * loopback port; the app is pointed at it through its app_url setting.
 */
public class SyncServerTest extends AppTest {

    private Process standIn;
    private SyncActivity sync;

    @Before
    public void startStandIn() throws Exception {
        int port;
        // Port 0 lets the OS pick a free port; the socket is closed again so the Node process can
        // bind that port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        standIn = new ProcessBuilder("node", "stubs/vending-server.js", String.valueOf(port))
                .redirectErrorStream(true).start();
        // Blocks until the process prints its first line, so no request goes out before the
        // service accepts connections; the merged error stream means an early crash message also
        // ends the wait.
        new BufferedReader(new InputStreamReader(standIn.getInputStream())).readLine(); // listening
        ParametriiController parametrii = new ParametriiController();
        parametrii.insertBulkSampleDataFromJSON(); // app_dir
        parametrii.updateParametru("app_url", "http://127.0.0.1:" + port, "URL bază de date Vending");
        sync = start(SyncActivity.class);
    }

    @After
    public void stopStandIn() throws Exception {
        standIn.destroy();
        // Waits for the process to exit so it is gone before the next test starts another.
        standIn.waitFor();
    }

    /** "Sincronizare" for one table (its position in the dialog), until the app says it is done. */
    void download(int table, String done) throws Exception {
        // Clearing earlier toasts keeps one from a previous step from satisfying this wait.
        ShadowToast.reset();
        choose(sync, R.id.buttonSync, table);
        waitFor(() -> ShadowToast.showedToast(done));
    }

    /**
     * Presses an upload button and waits until the newest toast starts with '[', the opening of
     * the JSON array reply.
     */
    void upload(int button) throws Exception {
        ShadowToast.reset();
        choose(sync, button);
        waitFor(() -> toast() != null && toast().startsWith("["));
    }

    @Test
    public void downloadsFillTheTablesWithTheTechniciansRecords() throws Exception {
        // Each download waits for its own toast, so the tables fill one at a time in dialog order.
        download(0, "Locații inserate în baza de date locală!");
        download(1, "Există 4 aparate în baza de date locală");
        download(2, "Contoarele din baza de date locală au fost actualizate!");
        download(3, "Operațiuni nomenclator inserate în baza de date locală ");
        download(4, "Mentenanțe inserate în baza de date locală");
        download(5, "Detalii mentenanțe inserate în baza de date locală");
        assertEquals("Tabelă sincronizată: \nDetalii operațiuni mentenanță\n", text(sync, R.id.textViewInfoSync));

        // the newest counter that a filler reported, above the last maintenance's
        assertEquals(5480, new MentenanteController().ultimulContor(2001));
        // Maintenance 101 has two operations in the downloaded details.
        assertEquals(2, RaportDetaliiMentenantaModel.getOperatiuniEfectuate(101).size());
        MainActivity main = start(MainActivity.class);
        Spinner localitati = main.findViewById(R.id.spinnerLocalitate);
        assertEquals(2, localitati.getCount());
        assertEquals("Cluj-Napoca", localitati.getItemAtPosition(0));
        assertEquals("Turda", localitati.getItemAtPosition(1));
        assertEquals(2, ((ListView) main.findViewById(R.id.listLocatiiZile)).getCount());

        // Sync with nothing ticked leaves every table as it was and toasts that nothing was
        // synced.
        choose(sync, R.id.buttonSync); // no table picked
        assertEquals("Nici o sincronizare", toast());
        assertEquals("Tabelă sincronizată: \n\n", text(sync, R.id.textViewInfoSync));
        assertEquals(4, new AparateController().getCountAparate());
        assertEquals(2, new LocatiiController().getDistintictLocalitati().size());
    }

    @Test
    public void uploadedMaintenancesComeBackFromTheService() throws Exception {
        download(0, "Locații inserate în baza de date locală!");
        download(1, "Există 4 aparate în baza de date locală");
        download(3, "Operațiuni nomenclator inserate în baza de date locală ");
        download(4, "Mentenanțe inserate în baza de date locală");
        MentenanteController mentenante = new MentenanteController();
        // Maintenance 102 is marked done with a new date, time and counter 8200, and one operation
        // is added, so the upload has new data to send.
        mentenante.updateToNow(102, "2026-12-17", "10:20");
        mentenante.updateContor(102, 8200);
        new DetaliiController().addOperatiunea(102, "CUR", "curățare mixer");

        upload(R.id.buttonUpload);
        JSONArray raspuns = new JSONArray(toast());
        // The reply holds three records; the loop keeps the next-maintenance date from the record
        // for machine 2002.
        assertEquals(3, raspuns.length());
        String urmatoarea = null;
        for (int i = 0; i < raspuns.length(); i++) {
            if (raspuns.getJSONObject(i).getInt("sn_aparat") == 2002) {
                urmatoarea = raspuns.getJSONObject(i).getString("data_urmatoarei_mentenante");
            }
        }
        assertEquals("2027-02-09", urmatoarea); // 2026-12-17 plus mentenante_zile 54

        // Downloading maintenances and details again must bring back the uploaded counter, date
        // and operation.
        download(4, "Mentenanțe inserate în baza de date locală");
        download(5, "Detalii mentenanțe inserate în baza de date locală");
        assertEquals("8200", mentenante.getMentenanta(102).get("contor"));
        assertEquals("2026-12-17", mentenante.getMentenanta(102).get("data_mentenanta"));
        assertEquals("curățare mixer", RaportDetaliiMentenantaModel.getOperatiuniEfectuate(102).get(0).getDescriere());
    }

    @Test
    public void uploadedInterventionsReachTheServiceWithTheirOperations() throws Exception {
        new OperatiuniController().insertBulkSampleDataFromJSON();
        // One intervention for machine 2001 with counter 5500, coordinates and a note, plus one
        // REP operation; the reply must carry these fields and nest the operation under detalii.
        intervention(1, "2001", "2026-12-16", "16:05", 5500, "46.768", "23.586", "ușă blocată");
        new DetaliiInterventiiController().addOperatiunea(1, "REP", "balama");

        upload(R.id.buttonUploadInterventii);

        assertEquals("Tabel intervenții de pe sever actualizată! \n", text(sync, R.id.textViewInfoSync));
        JSONArray raspuns = new JSONArray(toast());
        assertEquals(1, raspuns.length());
        JSONObject stocata = raspuns.getJSONObject(0);
        assertEquals("2001", stocata.getString("sn_aparat"));
        assertEquals(5500, stocata.getInt("contor_general"));
        assertEquals("46.768", stocata.getString("latitudine"));
        assertEquals("ușă blocată", stocata.getString("observatii"));
        assertEquals("REP", stocata.getJSONArray("detalii").getJSONObject(0).getString("cod_operatiune"));
    }

    @Test
    public void aSecondDownloadOfRecordsAlreadyHereSaysItFailedAndKeepsThem() throws Exception {
        download(0, "Locații inserate în baza de date locală!");
        download(1, "Există 4 aparate în baza de date locală");
        download(3, "Operațiuni nomenclator inserate în baza de date locală ");
        download(4, "Mentenanțe inserate în baza de date locală");
        // The controllers are called directly, without the dialog. A second download of operations
        // and maintenances already stored toasts an insert failure, and the stored counter and the
        // six operations stay unchanged.
        ShadowToast.reset();
        new OperatiuniController().getOperatiuniFromServer();
        waitFor(() -> ShadowToast.showedToast("Nu am putut insera operațiunile de pe Server !"));
        assertFalse(ShadowToast.showedToast("Operațiuni nomenclator inserate în baza de date locală "));
        new MentenanteController().getMentenanteFromServer();
        waitFor(() -> ShadowToast.showedToast("Nu am putut insera mentenanțele de pe Server !"));
        assertEquals("5100", new MentenanteController().getMentenanta(101).get("contor"));
        assertEquals(6, new OperatiuniController().getNumeOperatiuni().size());
    }

    @Test
    public void withTheServiceDownADownloadInsertsNothingAndUploadsSayTheyFailed() throws Exception {
        // With the process stopped, every request fails: the locations download toasts an error
        // and no locations or machines are written.
        stopStandIn();
        download(0, "Eroare preluare locații de pe Server");
        assertTrue(new LocatiiController().getDistintictLocalitati().isEmpty());
        assertEquals(0, new AparateController().getCountAparate());

        // The upload buttons are pressed with choose rather than upload(), because no JSON reply
        // arrives and only their error toasts can end the wait.
        choose(sync, R.id.buttonUpload);
        waitFor(() -> ShadowToast.showedToast("Eroare încărcare mentenanțe pe Server"));
        choose(sync, R.id.buttonUploadInterventii);
        waitFor(() -> ShadowToast.showedToast("Eroare încărcare intervenții pe Server"));
    }
}
