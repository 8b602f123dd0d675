/*
 * Lists saved interventions, opens one when its row is tapped, and starts the new-intervention
 * screen from a button. The list is filled once in onCreate from
 * RaportInterventiiModel.getInterventii(), and onRestart rebuilds the screen so that it loads
 * again.
 */
package ro.talsavia.vending.techrepo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import ro.talsavia.vending.techrepo.MainApplication;
import ro.talsavia.vending.techrepo.R;
import ro.talsavia.vending.techrepo.adapters.RaportInterventiiAdapter;
import ro.talsavia.vending.techrepo.database.RaportInterventiiModel;

public class InterventiiActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interventii);

        ArrayList<RaportInterventiiModel> interventii = new ArrayList<>();
        final RaportInterventiiAdapter adapterInterventii = new RaportInterventiiAdapter(this, interventii);

        ListView listaInterventii = (ListView) findViewById(R.id.listInterventii);
        Button btnInterventieNoua = (Button) findViewById(R.id.buttonInterventieNoua);
        listaInterventii.setAdapter(adapterInterventii);
        // A null or empty result leaves the adapter empty. A row whose add throws is logged and
        // skipped, so the remaining rows are still added.
        ArrayList<RaportInterventiiModel> interventiiDePopulat = RaportInterventiiModel.getInterventii();
        if (interventiiDePopulat != null &&
                interventiiDePopulat.size() > 0) {

            adapterInterventii.clear();
            for (int idx = 0; idx < interventiiDePopulat.size(); idx++) {
                try {
                    adapterInterventii.add(interventiiDePopulat.get(idx));

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }


        }
        listaInterventii.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id is read from the tapped row's text view, not from its position. A row
                // with empty id text opens nothing.
                String IdInterventie = ((TextView) view.findViewById(R.id.tvIdInterventie)).getText().toString();
                if (!IdInterventie.equals("")) {
                    viewInterventia(IdInterventie);
                }
            }
        });
        btnInterventieNoua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;

                intent = new Intent(MainApplication.getContext(), InterventieNouaActivity.class);

                startActivity(intent);
            }
        });
    }

    /**
     * Back from a new intervention or an intervention's details, the screen is built again, so the
     * list shows the interventions as they are now.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        recreate();
    }

    /**
     * The id travels as a string extra under the key IDInterventie, so the receiving screen must
     * read it with that key and type.
     */
    public void viewInterventia(String ID) {

        Intent intent = new Intent(MainApplication.getContext(), InterventiaActivity.class);
        Bundle b = new Bundle();
        b.putString("IDInterventie", ID); //Your id
        intent.putExtras(b); //Put your id to your next Intent
        startActivity(intent);

    }
}
