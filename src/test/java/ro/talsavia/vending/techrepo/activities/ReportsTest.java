/*
 * Robolectric tests for three list reports: expired maintenances by locality, maintenances per day
 * against the technician norm, and the operations catalogue. Each test seeds the tables through
 * AppTest helpers or sample JSON, starts the activity directly and reads rows by asking the
 * adapter for their views.
 */
package ro.talsavia.vending.techrepo.activities;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import ro.talsavia.vending.techrepo.AppTest;
import ro.talsavia.vending.techrepo.R;
import ro.talsavia.vending.techrepo.database.OperatiuniController;
import ro.talsavia.vending.techrepo.database.ParametriiController;

import static org.junit.Assert.assertEquals;

public class ReportsTest extends AppTest {

    /**
     * Builds the row through the adapter rather than reading ListView children, so rows exist
     * without a layout pass; the null convertView forces a new view each time.
     */
    static View row(ListView lista, int position) {
        return lista.getAdapter().getView(position, null, lista);
    }

    @Test
    public void expiredMaintenancesAreSummedUpAndCountedByLocality() {
        machinesInBrasovAndSibiu();
        // Three of the four maintenances count as expired and one does not, so the header reads 3
        // of 4 and realized is 1 of 4, which is 25%; Brașov holds two of the expired machines and
        // Sibiu one.
        maintenance(1, 1001, 100, 10);
        maintenance(2, 1002, 55, 10);
        maintenance(3, 1003, 70, 10);
        maintenance(4, 1004, 54, 10);

        ExpirateActivity screen = start(ExpirateActivity.class);

        assertEquals("Mentenațe expirate: 3 din 4 aparate. Realizat: 25%.", text(screen, R.id.editExpirateRealizat));
        ListView lista = screen.findViewById(R.id.listExpirateLocalitate);
        assertEquals(2, lista.getCount());
        assertEquals("Brașov", text(row(lista, 0), R.id.tvLocalitateaExpirate));
        assertEquals("2", text(row(lista, 0), R.id.tvExpirate));
        assertEquals("Sibiu", text(row(lista, 1), R.id.tvLocalitateaExpirate));
        assertEquals("1", text(row(lista, 1), R.id.tvExpirate));
    }

    @Test
    public void maintenancesPerDayAreMeasuredAgainstTheNorm() {
        new ParametriiController().insertBulkSampleDataFromJSON(); // tehnician_norma 8
        machinesInBrasovAndSibiu();
        // Two maintenances fall on the day three days back and one on the day ten days back. The
        // first day gives 2 done, 8 - 2 = 6 remaining and 2 / 8 = 25 percent, and the newer day is
        // listed first.
        maintenance(1, 1001, 3, 10);
        maintenance(2, 1002, 3, 10);
        maintenance(3, 1003, 10, 10);

        MentenanteZileActivity screen = start(MentenanteZileActivity.class);

        assertEquals("Norma pentru mentenanțe: 8 aparate/zi", text(screen, R.id.editNormaZile));
        ListView lista = screen.findViewById(R.id.listMentenanteZilnice);
        assertEquals(2, lista.getCount());
        View zi = row(lista, 0);
        assertEquals(daysAgo(3), text(zi, R.id.tvZiua));
        assertEquals("2", text(zi, R.id.tvMentenanteEfectuate));
        assertEquals("6", text(zi, R.id.tvMentenanteRamase));
        assertEquals("25", text(zi, R.id.tvRealizat));
        assertEquals(daysAgo(10), text(row(lista, 1), R.id.tvZiua));
    }

    @Test
    public void operationsAreListedByName() {
        new OperatiuniController().insertBulkSampleDataFromJSON();
        OperatiuniActivity screen = start(OperatiuniActivity.class);
        ListView lista = screen.findViewById(R.id.listOperatiuni);
        // The six sample operations come back sorted by name, so Alimentare is first and
        // Verificare monetar last.
        assertEquals(6, lista.getCount());
        assertEquals("ALI", text(row(lista, 0), R.id.tvCodOP));
        assertEquals("Alimentare", text(row(lista, 0), R.id.tvNumeOP));
        assertEquals("Verificare monetar", text(row(lista, 5), R.id.tvNumeOP));
    }
}
