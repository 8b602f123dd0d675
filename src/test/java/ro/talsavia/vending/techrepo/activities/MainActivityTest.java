/*
 * Checks the main screen against four machines with maintenances aged 10, 90 and 54 days, under
 * the default of 54 days between maintenances. The figures and colours asserted follow from that
 * default, so the first assertion fixes its value before anything else.
 */
package ro.talsavia.vending.techrepo.activities;

import android.graphics.Color;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

import ro.talsavia.vending.techrepo.AppTest;
import ro.talsavia.vending.techrepo.R;
import ro.talsavia.vending.techrepo.database.ParametriiController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    @Test
    public void startShowsFiguresAndLocalitiesAndOpensAMaintenance() {
        assertEquals("54", new ParametriiController().getValoare("mentenante_zile"));
        machinesInBrasovAndSibiu();
        maintenance(1, 1001, 10, 100);
        maintenance(2, 1002, 90, 200);
        maintenance(3, 1003, 54, 300);

        MainActivity main = start(MainActivity.class);

        // 1001 at 10 days and 1003 at exactly 54 days count as in term. 1002 at 90 days is overdue
        // and 1004 has no maintenance, giving 2 of 4, which is 50%.
        assertEquals("Mentenațe în termen 2 din 4 aparate (50%)",
                ((TextView) main.findViewById(R.id.textRealMain)).getText().toString());
        Spinner localitati = main.findViewById(R.id.spinnerLocalitate);
        // One entry per locality, even though five locations exist.
        assertEquals(2, localitati.getCount());
        assertEquals("Brașov", localitati.getItemAtPosition(0));
        assertEquals("Sibiu", localitati.getItemAtPosition(1));

        ListView lista = main.findViewById(R.id.listLocatiiZile);
        shadowOf(lista).populateItems();
        // With Brașov selected, both of its machines are listed. The 90-day one comes first and is
        // red because it is overdue.
        assertEquals(2, lista.getCount());
        TextView zile = lista.getChildAt(0).findViewById(R.id.tvZile);
        assertEquals("90", zile.getText().toString());
        assertEquals("1002", ((TextView) lista.getChildAt(0).findViewById(R.id.tvSN)).getText().toString());
        assertEquals(Color.RED, zile.getCurrentTextColor());
        assertEquals("10", ((TextView) lista.getChildAt(1).findViewById(R.id.tvZile)).getText().toString());

        localitati.setSelection(1);
        idle();
        shadowOf(lista).populateItems();
        // Sibiu shows only 1003, because 1004 has no maintenance.
        assertEquals(1, lista.getCount());

        shadowOf(lista).performItemClick(0);
        MentenantaActivity mentenanta = opened(MentenantaActivity.class);
        assertEquals("Serie aparat : 1003    Cod aparat : 503",
                ((TextView) mentenanta.findViewById(R.id.tvAparat)).getText().toString());
    }
}
