/*
 * Shows one maintenance record, chosen by the "idMentenanta" intent extra, and the operations
 * recorded for it. The age of the last maintenance is compared with the "mentenante_zile"
 * parameter, and that choice sets which controls appear: overdue records offer a new maintenance
 * with a counter reading, and records done today offer the operations dialog. The spinner listener
 * stores the chosen operation's name and code in the fields codOP and numeOP, and the dialog's
 * confirm button reads them from there. After a database change, refreshMentenanta finishes this
 * screen and starts it again with the same id, so every view is rebuilt from the stored data.
 */
package ro.talsavia.vending.techrepo.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import ro.talsavia.vending.techrepo.MainApplication;
import ro.talsavia.vending.techrepo.R;
import ro.talsavia.vending.techrepo.adapters.RaportDetaliiMentenantaAdapter;
import ro.talsavia.vending.techrepo.database.DetaliiController;
import ro.talsavia.vending.techrepo.database.MentenanteController;
import ro.talsavia.vending.techrepo.database.OperatiuniController;
import ro.talsavia.vending.techrepo.database.ParametriiController;
import ro.talsavia.vending.techrepo.database.RaportDetaliiMentenantaModel;

public class MentenantaActivity extends AppCompatActivity {

    /**
     * New counter reading, parsed when the maintenance button is clicked. It is a field so the
     * confirmation dialog's listener can read it later.
     */
    private int contor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mentenanta);

        Bundle extras = getIntent().getExtras();
        // Stays -1 when the intent carries no extras, and is passed to the controllers unchanged.
        int idMentenanta = -1;
        if (extras != null) {
            idMentenanta = extras.getInt("idMentenanta");
        }

        // activity_mentenanta
        Button btnDoMent = (Button) findViewById(R.id.btnDoMentenanta);
        Button btnOps = (Button) findViewById(R.id.btnOperatiuni);
        TextView textAparat = (TextView) findViewById(R.id.tvAparat);
        TextView textLoc = (TextView) findViewById(R.id.tvLoc);
        TextView textData = (TextView) findViewById(R.id.tvData);
        final EditText editContorNou = (EditText) findViewById(R.id.etContorNou);
        TextView textContorNou = (TextView) findViewById(R.id.tvContorNou);

        // Hidden unless the "done today" branch below shows it.
        btnOps.setVisibility(View.INVISIBLE);  // default

        MentenanteController info = new MentenanteController();
        HashMap<String,String> mentenanta = info.getMentenanta(idMentenanta);

        // Age in days of the last maintenance. It is compared below with the threshold read from
        // the parameters.
        int zileMentenanta = Integer.parseInt(mentenanta.get("zile_mentenanta"));
        String aparat = "Serie aparat : " + mentenanta.get("sn_aparat") + "    Cod aparat : " + mentenanta.get("cod_aparat");
        String loc = "Locație : " + mentenanta.get("locatia") + ", " + mentenanta.get("localitate");
        String dataM = "Ultima mentenanță : " + mentenanta.get("data_mentenanta") + " ora " + mentenanta.get("ora_mentenanta") +
                " (" + mentenanta.get("zile_mentenanta") + " zile)";

        // Final copies so the anonymous click listeners below can capture them.
        final int id = idMentenanta;
        final String locatie = loc;

        // Falls back to 0 when the parameter is missing or not numeric. With 0, any record older
        // than today counts as overdue.
        int zile = 0;
        try {
            ParametriiController parametru = new ParametriiController();
            String p = parametru.getValoare("mentenante_zile");
            zile = Integer.valueOf(p);
        }
        catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(MainApplication.getContext(), "Parametru mentanate_zile inexistent", Toast.LENGTH_LONG).show();
        }

        textAparat.setText(aparat);
        textLoc.setText(loc);
        textData.setText(dataM);

        // The serial is stored as a string and converted to a number for the counter lookup. A
        // non-numeric serial makes Long.valueOf throw.
        long aparatSN = Long.valueOf(mentenanta.get("sn_aparat")); // cast SN string to long
        // Last counter reported for this machine, read once when the screen is created. A new
        // reading must be strictly greater.
        final int ultimulContor = info.ultimulContor(aparatSN); // pt verificarea contor cu valoare ultimă mentenanţă

        // Example with a threshold of 30: an age of 45 days turns the date red and shows the
        // maintenance button and counter field. An age of 0 takes the next branch. An age of 10
        // matches neither branch, so the layout's own visibility applies and the operations button
        // stays hidden.
        if (zileMentenanta > zile) {  // mentenanta restanta
            textData.setTextColor(Color.RED);
            btnDoMent.setVisibility(View.VISIBLE);
            textContorNou.setVisibility(View.VISIBLE);
            editContorNou.setVisibility(View.VISIBLE);
        }
        else if (zileMentenanta == 0) { // mentenanta facuta astazi
            btnOps.setVisibility(View.VISIBLE);  // butonul operatiuni
            btnDoMent.setVisibility(View.INVISIBLE);  // butonul de mentenanta
            textData.setTextColor(Color.parseColor("#00A86B"));
            textContorNou.setVisibility(View.INVISIBLE);
            editContorNou.setVisibility(View.INVISIBLE);
        }

        // Lista curenta pentru efectuarea mentenantei
        ArrayList<RaportDetaliiMentenantaModel> detalii = new ArrayList<RaportDetaliiMentenantaModel>();
        // The adapter starts on an empty list and is filled through add() below.
        RaportDetaliiMentenantaAdapter adapterDetalii = new RaportDetaliiMentenantaAdapter(this, detalii); // Functie adapter
        final ListView listaDetalii = (ListView) findViewById(R.id.listDetaliiMentenanta);
        listaDetalii.setAdapter(adapterDetalii);

        // Operations already recorded for this maintenance. A null or empty result leaves the list
        // blank.
        ArrayList<RaportDetaliiMentenantaModel> detaliiDePopulat = RaportDetaliiMentenantaModel.getOperatiuniEfectuate(idMentenanta);
        if (detaliiDePopulat != null && detaliiDePopulat.size()>0) {
            adapterDetalii.clear();
            for (int i = 0; i < detaliiDePopulat.size(); i++) {
                try {
                    // A failing item only shows a toast; the loop goes on with the remaining
                    // items.
                    adapterDetalii.add(detaliiDePopulat.get(i));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(MainApplication.getContext(), "Eroare populare listă detalii! ", Toast.LENGTH_LONG).show();
                }
            }
        }

        btnDoMent.setOnClickListener(new View.OnClickListener() {  // buton Efectuează mentenanță
            @Override
            public void onClick(View v) {
                try {
                    String inputContor = editContorNou.getText().toString();
                    // Empty or non-numeric input makes Integer.valueOf throw. The catch below then
                    // shows a toast, and no dialog appears.
                    contor = Integer.valueOf(inputContor);

                    AlertDialog.Builder dialogOPBuilder = new AlertDialog.Builder(MentenantaActivity.this)
                            .setTitle("Mentenanță")
                            .setMessage("Confirm actualizare mentenanța la " + Integer.toString(id) + " din locația " + locatie + "?")
                            .setPositiveButton("DA", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    // Strict comparison: with a last counter of 1200, a reading of
                                    // 1200 is rejected and 1201 is accepted.
                                    if (contor > ultimulContor) {
                                        // Date as yyyy-MM-dd and time as 24-hour HH:mm, both taken
                                        // from the device clock.
                                        SimpleDateFormat dateNow = new SimpleDateFormat("yyyy-MM-dd");
                                        SimpleDateFormat timeNow = new SimpleDateFormat("HH:mm");
                                        String currentDate = dateNow.format(new Date());
                                        String currentTime = timeNow.format(new Date());

                                        // Three separate updates on the same record: type 0 with a
                                        // fixed note, then date and time, then the counter.
                                        MentenanteController mentenantaController = new MentenanteController();  // UPDATE TIP / DATA / ORA / CONTOR
                                        String obs = "mentenanțe din TechRepo";
                                        int tip = 0;
                                        mentenantaController.updateTipMentenanta(id, tip, obs);  // TIP / OBS
                                        mentenantaController.updateToNow(id, currentDate, currentTime);
                                        mentenantaController.updateContor(id, contor);

                                        DetaliiController detaliiController = new DetaliiController();  // clear ops list
                                        // Removes the operations recorded under this maintenance
                                        // id, so the new maintenance starts with an empty
                                        // operations list.
                                        detaliiController.deleteByIdMentenanta(id);

                                        // The age is written as 0 days, matching the "done today"
                                        // state that the refresh below rebuilds.
                                        String txtUltimaMentenanta = "Ultima mentenanță : " + currentDate + " ora " + currentTime + " (" + 0 + " zile)";  // UPDATE
                                        textData.setText(txtUltimaMentenanta);  // data mentenanta

                                        textData.setTextColor(Color.parseColor("#00A86B"));

                                        // Restarts the screen so the operations button and list
                                        // reflect today's maintenance.
                                        refreshMentenanta(id);
                                    }
                                    else {
                                        Toast.makeText(MentenantaActivity.this, "Contorul introdus are valoare mai mică decât ultimul contor raportat! ", Toast.LENGTH_LONG).show();
                                    }
                                }
                            })
                            .setNegativeButton("Renunț", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog dialogOperatiune = dialogOPBuilder.create();
                    dialogOperatiune.show();
                }
                catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(MentenantaActivity.this, "Mentenanță neinițializată! ", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Dialog pentru operatiuni

        final int idMent = id;
        // The operations dialog is only reachable when the maintenance was done today, because
        // only that branch makes this button visible.
        btnOps.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                final Dialog dialogOP = new Dialog(MentenantaActivity.this);

                // Include detalii_dialog layout
                dialogOP.setContentView(R.layout.detalii_dialog);
                dialogOP.setCancelable(true);

                final EditText editDescriere = (EditText) dialogOP.findViewById(R.id.editDescriere);
                final Button btnConfOp = (Button) dialogOP.findViewById(R.id.buttonConfOp);
                final RadioGroup grAction = (RadioGroup) dialogOP.findViewById(R.id.groupActionOp);

                // operatiuni Spinner
                Spinner spinnerOp = (Spinner) dialogOP.findViewById(R.id.spinnerOp);
                // The listener writes the selected operation into codOP and numeOP, which the
                // confirm handler below reads.
                spinnerOp.setOnItemSelectedListener(new OnSpinnerItemClicked());
                // Spinner Drop down elements
                OperatiuniController opsController = new OperatiuniController();
                // Display names only. The matching code is looked up by name when an item is
                // selected.
                List<String> ops = opsController.getNumeOperatiuni();

                // Creating adapter for spinner
                ArrayAdapter<String> opsAdapter = new ArrayAdapter<String>(MentenantaActivity.this,
                        R.layout.support_simple_spinner_dropdown_item,
                        ops);

                // Drop down layout style - list view with radio button
                opsAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);

                // attaching data adapter to spinner
                spinnerOp.setAdapter(opsAdapter);

                btnConfOp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stays -1 when the checked button's text matches none of the four labels,
                        // which falls through to the default case.
                        int tipOperatiune = -1;  // luam codul din textul butonului selectat
                        // get selected radio button from radioGroup
                        int selectedId = grAction.getCheckedRadioButtonId();

                        // With nothing checked, no database change happens, but the dialog is
                        // still dismissed and the screen refreshed.
                        if (selectedId != -1) {
                            int selected = grAction.getCheckedRadioButtonId();

                            // find the radiobutton by returned id
                            View radioButton = grAction.findViewById(selected);
                            // Finds the view's position among the group's children and fetches the
                            // same view as a RadioButton to read its label.
                            int radioId = grAction.indexOfChild(radioButton);
                            RadioButton btnSelOp = (RadioButton) grAction.getChildAt(radioId);
                            String descriere = editDescriere.getText().toString();

                            String act = (String) btnSelOp.getText();
                            DetaliiController detC = new DetaliiController();

                            // The action is chosen by the button's visible text, so these labels
                            // must match the layout's texts exactly, diacritics included.
                            switch (act) {
                                case "Adaugă":
                                    tipOperatiune = 0;
                                    break;
                                case "Șterge":
                                    tipOperatiune = 1;
                                    break;
                                case "Modifică":
                                    tipOperatiune = 2;
                                    break;
                                case "Renunță":
                                    tipOperatiune = 3;
                                    break;
                            }

                            switch (tipOperatiune) {
                                case 1: //STERGERE
                                    // Delete runs only for an operation already recorded on this
                                    // maintenance. Otherwise nothing happens and no message is
                                    // shown.
                                    if (detC.existDetaliu(codOP, idMent)) {
                                        detC.deleteOperatiunea(codOP, idMent);
                                        Toast.makeText(MainApplication.getContext(), "Am șters operațiunea " + numeOP, Toast.LENGTH_LONG).show();
                                    }
                                    break;

                                case 2: //MODIFICARE
                                    if (detC.existDetaliu(codOP, idMent)) {
                                        detC.updateOperatiunea(idMent, codOP, descriere);
                                        Toast.makeText(MainApplication.getContext(), "Am actualizat operațiunea " + numeOP, Toast.LENGTH_LONG).show();
                                    }
                                    // Shown whether or not the update ran, so it appears even when
                                    // the operation was not recorded.
                                    Toast.makeText(MainApplication.getContext(), "Mod " + act + " " + codOP, Toast.LENGTH_LONG).show();
                                    break;

                                case 0: //ADAUGARE
                                    // Add never inserts a duplicate: an existing code for this
                                    // maintenance is updated instead. Each operation code
                                    // therefore appears at most once per maintenance.
                                    if (!detC.existDetaliu(codOP, idMent)) {
                                        detC.addOperatiunea(idMent, codOP, descriere);
                                        Toast.makeText(MainApplication.getContext(), "Am adăugat operațiunea " + numeOP, Toast.LENGTH_LONG).show();
                                    }
                                    else {  // daca exist detaliu, in loc de INSERT facem UPDATE (din ADD)
                                        detC.updateOperatiunea(idMent, codOP, descriere);
                                        Toast.makeText(MainApplication.getContext(), "Am actualizat operațiunea " + numeOP, Toast.LENGTH_LONG).show();
                                    }
                                    break;

                                case 3: //RENUNTA
                                    break;
                                default:
                                    break;
                            } // switch
                        }
                        // Reached for every confirm click, including "Renunță" and an empty
                        // selection.
                        dialogOP.dismiss();
                        refreshMentenanta(idMent);
                    }
                });
                String titluDialog = "Operațiunea:";
                dialogOP.setTitle(titluDialog);

                dialogOP.show();
            }
        });
    }

    /**
     * Shared between the spinner listener and the confirm handler. Both stay empty strings until
     * the spinner reports a selection.
     */
    private String codOP = "";
    private String numeOP = "";

    public class OnSpinnerItemClicked implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            //Getting the selected Spinner item
            OperatiuniController opC = new OperatiuniController();
            numeOP = parent.getItemAtPosition(pos).toString();
            // Translates the chosen display name back into its operation code through the
            // database.
            codOP = opC.getCodOperatiune(numeOP);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Iesit fara selectie

        }
    }

    /**
     * Finishes the current instance and starts a new one with the same id. The new onCreate
     * reloads the record, counters and operations list.
     */
    private void refreshMentenanta(int id) {
        finish();
        Intent intent = new Intent(MainApplication.getContext(), MentenantaActivity.class);
        Bundle extras = new Bundle();
        extras.putInt("idMentenanta", id);
        intent.putExtras(extras);
        startActivity(intent);
    }
}
