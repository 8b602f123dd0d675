package ro.talsavia.vending.techrepo.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import ro.talsavia.vending.techrepo.MainApplication;
import ro.talsavia.vending.techrepo.R;
import ro.talsavia.vending.techrepo.adapters.RaportParametriiAdapter;
import ro.talsavia.vending.techrepo.database.ParametriiController;
import ro.talsavia.vending.techrepo.database.RaportParametriiModel;

/**
 * Lists all parameters. Admins also get a button that opens a dialog to pick a parameter code from
 * a spinner.
 */
public class ConfigActivity extends AppCompatActivity {

    // campuri necesare pentru parametrii
    private String codParametru = "";
    /**
     * These three fields start empty. OnSpinnerItemClicked sets them and shows the value and
     * description in the dialog fields.
     */
    private String valoareParametru = "";
    private String descriereParametru = "";

    private Boolean acces = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setare content
        setContentView(R.layout.activity_config);

        // incarcare buton - editare parametri
        Button btnParam = (Button) findViewById(R.id.btnEditParam);

        /** CONFIGURARE LISTE ACTUALIZARI - pe baza de setari predefinite */

        // adapter parametri
        ArrayList<RaportParametriiModel> parametrii = new ArrayList<>();
        // The ListView is bound to an empty list first and filled later through the adapter, so
        // add() refreshes the view.
        final RaportParametriiAdapter adapterParametrii = new RaportParametriiAdapter(this, parametrii);
        ListView listaParametrii = (ListView) findViewById(R.id.listParametrii);
        listaParametrii.setAdapter(adapterParametrii);

        /** Configurare corespondenta intre lista de parametrii, adaptorul de affisare si controller */
        ArrayList<RaportParametriiModel> paramDePopulat = RaportParametriiModel.getParametrii();

        // A null or empty result leaves the list empty.
        if(paramDePopulat != null && (paramDePopulat.size() > 0)) {
            adapterParametrii.clear();
            for (int i = 0; i < paramDePopulat.size(); i++) {
                try {
                    // Each item is added in its own try, so one failing item does not stop the
                    // rest from being added.
                    adapterParametrii.add(paramDePopulat.get(i));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Configurare vizibilitate btnEditParam - in functie de acces - nu va fi vizibil daca userul nu are acces
         */
        if( MainApplication.isAdminAcces() ) { btnParam.setVisibility(View.VISIBLE);  }
        else { btnParam.setVisibility(View.INVISIBLE); }




        /*************************************************************************************************************/
        /** btnEditParam - dialog de modificare a parametrilor */

        btnParam.setOnClickListener(new View.OnClickListener() {

            // Builds a new dialog on every click. The button is visible only when admin access was
            // granted before this screen was created.
            @Override
            public void onClick(View arg0) {
                // display dialog - pentru editarea parametrilor
                final Dialog dialogParam = new Dialog(ConfigActivity.this);
                dialogParam.setContentView(R.layout.parametrii_dialog);
                dialogParam.setCancelable( true );

                final EditText editValParam = (EditText) dialogParam.findViewById(R.id.editValParam);
                final EditText editDescParam = (EditText) dialogParam.findViewById(R.id.editDescParam);
                final Button button = (Button) dialogParam.findViewById(R.id.buttonConfParam);

                // salvare parametru selectat, apoi lista reafisata cu modificarea
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new ParametriiController().updateParametru(codParametru,
                                editValParam.getText().toString(), editDescParam.getText().toString());
                        dialogParam.dismiss();
                        adapterParametrii.clear();
                        adapterParametrii.addAll(RaportParametriiModel.getParametrii());
                    }
                });

                final Spinner spinnerParam = (Spinner) dialogParam.findViewById(R.id.spinnerParam);
                // The listener is attached before the adapter. Once a non-empty adapter is set,
                // the spinner reports its initial selection, which updates the fields to the first
                // code.
                spinnerParam.setOnItemSelectedListener( new OnSpinnerItemClicked());

                // Shows the code from the last spinner selection, which is empty before any
                // selection.
                Toast.makeText(ConfigActivity.this, codParametru, Toast.LENGTH_LONG).show();

                // preluare toate coduri parametri
                ParametriiController paramController = new ParametriiController();

                // incarcare in view-ul spinnerParam, lista cu coduri de parametri
                final List<String> params = paramController.getAllCodParametrii();

                // creare adaptor listParam
                final ArrayAdapter<String> paramAdapter = new ArrayAdapter<String>(ConfigActivity.this, R.layout.support_simple_spinner_dropdown_item, params);
                // The same simple layout is used for both the closed spinner and its dropdown
                // rows.
                paramAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);

                // atasare adaptor spinner
                spinnerParam.setAdapter(paramAdapter);


                // title dialog param
                String t = "Editare parametru ";

                // display title dialog param
                dialogParam.setTitle( t  );

                // display dialog
                dialogParam.show();
            }
        });
        /*************************************************************************************************************/
    }

    /** Metoda necesara pentru spinnerul principal - spinner setari */

    public class OnSpinnerItemClicked implements AdapterView.OnItemSelectedListener {

        /**
         * Takes the code from the selected item's text and loads that parameter's value and
         * description into the activity fields.
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

            /** Instantiere controller */
            ParametriiController paramCtrl = new ParametriiController();

            //preluare din textview-ul selectat
            codParametru = parent.getItemAtPosition(pos).toString();

            //memorare valoare si descriere parametru selectat
            valoareParametru = paramCtrl.getValoareParametru(codParametru);
            descriereParametru = paramCtrl.getDescriereParametru(codParametru);

            // Shows the value and description just read, to confirm the selection.
            Toast.makeText(parent.getContext(), valoareParametru + " " + descriereParametru, Toast.LENGTH_LONG).show();
            ((EditText) parent.getRootView().findViewById(R.id.editValParam)).setText(valoareParametru);
            ((EditText) parent.getRootView().findViewById(R.id.editDescParam)).setText(descriereParametru);
        }

        /**
         * When nothing is selected, the previous code, value and description are kept.
         */
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

}
