/*
 * Keeps one adapter over a list that starts empty. Each search replaces the adapter's rows with
 * the maintenances returned for the trimmed serial. A tap starts MentenantaActivity with the row's
 * maintenance id as an int extra under the key idMentenanta, the same key and type the tests use
 * to open that screen.
 */
package ro.talsavia.vending.techrepo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import ro.talsavia.vending.techrepo.MainApplication;
import ro.talsavia.vending.techrepo.R;
import ro.talsavia.vending.techrepo.adapters.RaportZileAdapter;
import ro.talsavia.vending.techrepo.database.RaportZileModel;

/**
 * Finds the local maintenances of a machine by its serial number (menu Căutare). Tapping a row
 * opens that maintenance, as on the main screen.
 */
public class SearchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        final EditText editSN = (EditText) findViewById(R.id.etSNCautare);
        Button btnCautare = (Button) findViewById(R.id.btnCautare);
        ListView listaRezultate = (ListView) findViewById(R.id.listCautare);
        final RaportZileAdapter adapter = new RaportZileAdapter(this, new ArrayList<RaportZileModel>());
        listaRezultate.setAdapter(adapter);

        btnCautare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so a serial typed with spaces around it still matches, and a field
                // holding only spaces counts as empty.
                String sn = editSN.getText().toString().trim();
                if (sn.equals("")) {
                    Toast.makeText(SearchActivity.this, "Introduceți seria aparatului!", Toast.LENGTH_LONG).show();
                    return;
                }
                // Cleared first so rows from an earlier search never stay next to the new results.
                adapter.clear();
                adapter.addAll(RaportZileModel.getMentenanteAparat(sn));
            }
        });

        listaRezultate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MainApplication.getContext(), MentenantaActivity.class);
                // The model keeps the id as text, so it is parsed back to an int here. A
                // non-numeric id would throw NumberFormatException at this point.
                intent.putExtra("idMentenanta", Integer.parseInt(adapter.getItem(position).getIdMentenanta()));
                startActivity(intent);
            }
        });
    }
}
