/*
 * Robolectric tests for the Sync screen's local actions: inserting sample data into the tables
 * ticked in its dialog, emptying tables, and copying the database file to external storage. choose
 * presses a button and ticks the given dialog positions, which follow the status lines: locations,
 * machines, operations, maintenances, details, parameters. After each action the status text, the
 * report models and the main screen are checked.
 */
package ro.talsavia.vending.techrepo.activities;

import android.os.Environment;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import ro.talsavia.vending.techrepo.AppTest;
import ro.talsavia.vending.techrepo.R;
import ro.talsavia.vending.techrepo.database.AparateController;
import ro.talsavia.vending.techrepo.database.DetaliiController;
import ro.talsavia.vending.techrepo.database.LocatiiController;
import ro.talsavia.vending.techrepo.database.MentenanteController;
import ro.talsavia.vending.techrepo.database.OperatiuniController;
import ro.talsavia.vending.techrepo.database.ParametriiController;
import ro.talsavia.vending.techrepo.database.RaportDetaliiMentenantaModel;
import ro.talsavia.vending.techrepo.database.RaportExpirateLocalitatiModel;
import ro.talsavia.vending.techrepo.database.RaportMentenanteZileModel;
import ro.talsavia.vending.techrepo.database.RaportZileModel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SyncLocalTest extends AppTest {

    /**
     * Fills all six tables in the same order the dialog lists them.
     */
    static void insertAllSampleData() {
        new LocatiiController().insertBulkSampleDataFromJSON();
        new AparateController().insertBulkSampleDataFromJSON();
        new OperatiuniController().insertBulkSampleDataFromJSON();
        new MentenanteController().insertBulkSampleDataFromJSON();
        new DetaliiController().insertBulkSampleDataFromJSON();
        new ParametriiController().insertBulkSampleDataFromJSON();
    }

    static String status(SyncActivity sync) {
        return ((TextView) sync.findViewById(R.id.textViewInfoSync)).getText().toString();
    }

    @Test
    public void insertSampleDataFillsTheTickedTablesAndTheScreensShowThem() {
        SyncActivity sync = start(SyncActivity.class);
        // With nothing ticked the status holds only its heading and no table receives rows.
        choose(sync, R.id.buttonInsertSampleData);
        assertEquals("Tabele cu date eșantion: \n", status(sync));
        assertEquals(0, new AparateController().getCountAparate());

        choose(sync, R.id.buttonInsertSampleData, 0, 1, 2, 3, 4, 5);
        assertEquals("Tabele cu date eșantion: \nLocații\nAparate\nOperațiuni\nMentenanțe\nDetalii\nParametrii\n", status(sync));
        // The eight machines and the tehnician_norma value of 8 come from the sample JSON.
        assertEquals(8, new AparateController().getCountAparate());
        assertEquals("8", new ParametriiController().getValoare("tehnician_norma"));
        // the details belong to the maintenances as they are numbered on insert
        assertEquals(2, RaportDetaliiMentenantaModel.getOperatiuniEfectuate(1).size());
        // The maintenance table was empty before, so machine 1001's first maintenance received id
        // 1.
        assertEquals("1001", RaportZileModel.getMentenanteAparat("1001").get(0).getSn());
        assertEquals("1", RaportZileModel.getMentenanteAparat("1001").get(0).getIdMentenanta());
        assertFalse(RaportExpirateLocalitatiModel.getExpirateLocalitati().isEmpty());
        assertFalse(RaportMentenanteZileModel.getMentenanteZile().isEmpty());

        MainActivity main = start(MainActivity.class);
        Spinner localitati = main.findViewById(R.id.spinnerLocalitate);
        // The main screen reads the same tables: two localities in the spinner and four rows in
        // the location list.
        assertEquals(2, localitati.getCount());
        assertEquals(4, ((ListView) main.findViewById(R.id.listLocatiiZile)).getCount());
    }

    @Test
    public void sampleMaintenancesTakeTheIdsAfterTheLastOne() {
        insertAllSampleData();
        // Emptying maintenances and adding one with id 5 makes the next sample batch number after
        // it, so machine 1001's first sample maintenance gets id 6.
        new MentenanteController().delete();
        machine(2000, 600, 1);
        maintenance(5, 2000, 1, 100);
        new MentenanteController().insertBulkSampleDataFromJSON();
        assertEquals("6", RaportZileModel.getMentenanteAparat("1001").get(0).getIdMentenanta());
    }

    @Test
    public void emptyTablesEmptiesOnlyTheTickedOnesAndWhatCascades() {
        insertAllSampleData();
        SyncActivity sync = start(SyncActivity.class);
        // Position 3 is Mentenanțe; emptying it must also clear the per-locality rows and
        // maintenance 1's operations while machines, localities and operations stay.
        choose(sync, R.id.buttonDeleteTables, 3);

        assertEquals("Tabele golite: \nMentenanțe\n", status(sync));
        assertEquals(0, new MentenanteController().getTotalMentenanteInTermen());
        assertTrue(RaportZileModel.getLocatii("Brașov").isEmpty());
        assertTrue(RaportDetaliiMentenantaModel.getOperatiuniEfectuate(1).isEmpty());
        assertEquals(8, new AparateController().getCountAparate());
        assertEquals(2, new LocatiiController().getDistintictLocalitati().size());
        assertEquals(6, new OperatiuniController().getNumeOperatiuni().size());
    }

    @Test
    public void backupCopiesTheDatabaseToExternalStorage() throws Exception {
        SyncActivity sync = start(SyncActivity.class);
        // The backup action looks for the database at this path, as its error toast shows, so the
        // test copies Robolectric's database file there itself.
        File db = new File("/data/data/ro.talsavia.vending.techrepo/databases/TechRepo.db");
        File backupDir = new File(Environment.getExternalStorageDirectory(), "backups/apps");
        // Finds the deepest ancestor that already exists so the finally block removes only
        // directories this test created.
        File existing = db.getParentFile();
        while (!existing.exists()) {
            existing = existing.getParentFile();
        }
        try {
            sync.findViewById(R.id.buttonBkupSD).performClick();
            // First press: no file at that path, so the toast names the missing database.
            assertEquals("Baza de date " + db.getPath() + " nu există ! ", toast());

            db.getParentFile().mkdirs();
            Files.copy(RuntimeEnvironment.getApplication().getDatabasePath("TechRepo.db").toPath(), db.toPath());
            sync.findViewById(R.id.buttonBkupSD).performClick();
            // Second press: the file exists but the backups/apps folder does not, so the copy
            // fails.
            assertEquals("Eroare backup pe card SD", toast());

            backupDir.mkdirs();
            sync.findViewById(R.id.buttonBkupSD).performClick();
            // Third press: with the folder in place the copy succeeds and must match the source
            // byte for byte.
            assertEquals("Baza de date salvată pe cardul SD în folderul /backups/apps/TechRepo.db", toast());
            assertArrayEquals(Files.readAllBytes(db.toPath()),
                    Files.readAllBytes(new File(backupDir, "TechRepo.db").toPath()));
        } finally {
            // The file and the created directories are removed even when an assertion fails, so
            // the next run again starts with no file at that path.
            db.delete();
            for (File dir = db.getParentFile(); !dir.equals(existing); dir = dir.getParentFile()) {
                dir.delete();
            }
        }
    }
}
