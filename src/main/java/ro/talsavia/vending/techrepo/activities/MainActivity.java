/*
 * Home screen that shows how many machines have their maintenance within term, as a count and a
 * percentage. It also lists maintenance entries for the locality chosen in a spinner. The activity
 * is its own spinner listener: each selection rebuilds the list adapter from
 * RaportZileModel.getLocatii for that locality. Tapping a row opens its maintenance by numeric id,
 * and the options menu starts the other screens.
 */
package ro.talsavia.vending.techrepo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import ro.talsavia.vending.techrepo.MainApplication;
import ro.talsavia.vending.techrepo.R;
import ro.talsavia.vending.techrepo.adapters.RaportZileAdapter;
import ro.talsavia.vending.techrepo.database.AparateController;
import ro.talsavia.vending.techrepo.database.LocatiiController;
import ro.talsavia.vending.techrepo.database.MentenanteController;
import ro.talsavia.vending.techrepo.database.RaportZileModel;

public class MainActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    private Spinner spinnerLocalitate;
    private boolean access = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        TextView textRealMain = (TextView) findViewById(R.id.textRealMain);
        AparateController aparate = new AparateController();
        MentenanteController mentenanteC = new MentenanteController();
        int totInTermen = mentenanteC.getTotalMentenanteInTermen();
        int totAparate = aparate.getCountAparate();
        int gradReal = 0;
        // The check avoids division by zero when no machines are stored. Integer division
        // truncates: 7 in term out of 9 machines gives 700/9 = 77%.
        if (totAparate > 0) {
            gradReal = totInTermen*100/totAparate;
        }
        String realMain = "Mentenațe în termen " +totInTermen+ " din "+ totAparate+ " aparate (" + gradReal+ "%)";
        textRealMain.setText(realMain);
        spinnerLocalitate = (Spinner) findViewById(R.id.spinnerLocalitate);

        // The listener is registered before loadSpinnerData, so selections among the loaded
        // localities reach onItemSelected.
        spinnerLocalitate.setOnItemSelectedListener(this);

        loadSpinnerData();

    }

    private void loadSpinnerData() {

        LocatiiController locatiiController = new LocatiiController();
        // The distinct localities fill the spinner, and its selection drives the list below.
        List<String> localitati = locatiiController.getDistintictLocalitati();

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, localitati);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerLocalitate.setAdapter(dataAdapter);
    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        LocatiiController locatiiController = new LocatiiController();
        String loc = parent.getItemAtPosition(position).toString();
        // A fresh adapter is set on every selection, so the list shows only the entries of the
        // chosen locality. An exception while building it shows an error toast instead.
        try {
            ArrayList<RaportZileModel> locatii = new ArrayList<>();
            final RaportZileAdapter adapter = new RaportZileAdapter(this, locatii);

            ListView listaLocatiiZile = (ListView) findViewById(R.id.listLocatiiZile);
            listaLocatiiZile.setAdapter(adapter);
            ArrayList<RaportZileModel> locatiiDePopulat = RaportZileModel.getLocatii(loc);
            // A null or empty result leaves the new adapter empty, so the list shows no rows for
            // that locality. A row whose add throws is logged and skipped.
            if (locatiiDePopulat != null &&
                    locatiiDePopulat.size() > 0) {

                adapter.clear();
                for (int idx = 0; idx < locatiiDePopulat.size(); idx++) {
                    try {
                        adapter.add(locatiiDePopulat.get(idx));

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }


            }
            listaLocatiiZile.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The id comes from the row's text, not its position. Empty text opens
                    // nothing; otherwise the text is parsed as an int and passed on.
                    String idM = ((TextView) view.findViewById(R.id.tvIdMentenanta)).getText().toString();
                    if (!idM.equals("")) {
                        int idMentenanta = Integer.parseInt(idM);
                        viewMentenanta(idMentenanta);
                    }
                }
            });
        } catch (Exception e) {
            Toast.makeText(parent.getContext(), "Eroare lista locații", Toast.LENGTH_LONG).show();

        }
    }


    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {

            case R.id.actionAcces: {
                Intent intentAcces = new Intent(MainApplication.getContext(), AccesActivity.class);
                startActivity(intentAcces);
                break;
            }
            case R.id.actionAjutor: {
                Intent intentAjutor = new Intent(MainApplication.getContext(), HelpActivity.class);
                startActivity(intentAjutor);
                break;
            }
            case R.id.actionCautare: {
                Intent intentCautare = new Intent(MainApplication.getContext(), SearchActivity.class);
                startActivity(intentCautare);
                break;
            }
            case R.id.actionDespre: {
                Intent intentDespre = new Intent(MainApplication.getContext(), AboutActivity.class);
                startActivity(intentDespre);
                break;
            }
            case R.id.actionExpirateLocalitati: {
                Intent intentExpirate = new Intent(MainApplication.getContext(), ExpirateActivity.class);
                startActivity(intentExpirate);
                break;
            }
            case R.id.actionInterventii: {
                Intent intentInterventii = new Intent(MainApplication.getContext(), InterventiiActivity.class);
                startActivity(intentInterventii);
                break;
            }
            case R.id.actionMentenanteZile: {
                Intent intentMentenanteZile = new Intent(MainApplication.getContext(), MentenanteZileActivity.class);
                startActivity(intentMentenanteZile);
                break;
            }
            case R.id.actionOperatiuni: {
                Intent intentOp = new Intent(MainApplication.getContext(), OperatiuniActivity.class);
                startActivity(intentOp);
                break;
            }
            case R.id.actionParametrii: {
                Intent intentParametrii = new Intent(MainApplication.getContext(), ConfigActivity.class);
                startActivity(intentParametrii);
                break;
            }
            case R.id.actionSincronizare: {
                Intent intentSincronizare = new Intent(MainApplication.getContext(), SyncActivity.class);
                startActivity(intentSincronizare);
                break;
            }

            default: {
                return super.onOptionsItemSelected(item);
            }
        }
        return true;
    }

    /**
     * The id is passed as an int extra under the key idMentenanta, so the maintenance screen must
     * read it with that key and type.
     */
    public void viewMentenanta(int idMentenanta) {

        Intent intent = new Intent(MainApplication.getContext(), MentenantaActivity.class);
        Bundle b = new Bundle();
        b.putInt("idMentenanta", idMentenanta); //Your id
        intent.putExtras(b); //Put your id to your next Intent
        startActivity(intent);

    }

}
