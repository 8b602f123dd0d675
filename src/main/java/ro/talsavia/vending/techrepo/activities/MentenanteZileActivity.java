/*
 * Shows the technician's daily maintenance norm, read from the "tehnician_norma" parameter, above
 * a list of per-day maintenance report rows loaded from the database.
 */
package ro.talsavia.vending.techrepo.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import ro.talsavia.vending.techrepo.R;
import ro.talsavia.vending.techrepo.adapters.RaportMentenanteZileAdapter;
import ro.talsavia.vending.techrepo.database.ParametriiController;
import ro.talsavia.vending.techrepo.database.RaportMentenanteZileModel;

public class MentenanteZileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mentenante_zile);


        TextView  textNorma = (TextView) findViewById(R.id.editNormaZile);
        ParametriiController pc = new ParametriiController();
        // The raw parameter text is inserted into the label. If no value is returned, Java string
        // concatenation prints "null".
        String norma = pc.getValoare("tehnician_norma");
        String continutNorma = "Norma pentru mentenanțe: " + norma + " aparate/zi";
        textNorma.setText(continutNorma);

        ArrayList<RaportMentenanteZileModel> mentenanteZile = new ArrayList<RaportMentenanteZileModel>();
        RaportMentenanteZileAdapter adapterMentenanteZile = new RaportMentenanteZileAdapter(this, mentenanteZile);
        ListView listaMentenanteZile = (ListView) findViewById(R.id.listMentenanteZilnice);
        listaMentenanteZile.setAdapter(adapterMentenanteZile);

        ArrayList<RaportMentenanteZileModel> mDePopulat = RaportMentenanteZileModel.getMentenanteZile();
        // A null or empty result leaves the list blank. An item that fails to add is only logged,
        // and the loop goes on.
        if (mDePopulat != null && mDePopulat.size()>0) {
            adapterMentenanteZile.clear();

            for (int i = 0; i < mDePopulat.size(); i++) {
                try {
                    adapterMentenanteZile.add(mDePopulat.get(i));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
