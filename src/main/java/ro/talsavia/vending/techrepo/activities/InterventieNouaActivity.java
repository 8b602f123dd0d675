/*
 * Records a new intervention on a machine, then lets the technician attach operations to it.
 * onCreate writes the date and time label, asks for location permission if needed, and keeps
 * latitudine and longitudine current, first from the last known fix and then from live updates.
 * The intervention button copies serial, counter and notes into fields and, after confirmation,
 * inserts a row whose returned id is kept in idInterventieInserat. Only after that is the
 * operations button shown. Its dialog uses codOP and numeOP, set by the spinner listener, to add,
 * update or delete a detail of that intervention, and then redraws the list of its details.
 */
package ro.talsavia.vending.techrepo.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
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
import java.util.List;

import ro.talsavia.vending.techrepo.MainApplication;
import ro.talsavia.vending.techrepo.R;
import ro.talsavia.vending.techrepo.adapters.RaportDetaliiInterventieAdapter;
import ro.talsavia.vending.techrepo.database.DetaliiInterventiiController;
import ro.talsavia.vending.techrepo.database.InterventiiController;
import ro.talsavia.vending.techrepo.database.InterventiiModel;
import ro.talsavia.vending.techrepo.database.OperatiuniController;
import ro.talsavia.vending.techrepo.database.RaportDetaliiInterventieModel;

public class InterventieNouaActivity extends AppCompatActivity {
    /**
     * Coordinates saved with the intervention. They stay 0 until a last known location or a
     * listener update arrives, and every update overwrites them.
     */
    double latitudine = 0;
    double longitudine = 0;
    /**
     * Id returned by the insert. Every operation added, updated or deleted later is keyed on it.
     * Before the insert it holds the int default 0.
     */
    int idInterventieInserat;
    /**
     * SN, contor and obs are copied from the form when the intervention button is pressed. The
     * confirmation callback reads these fields, not the EditTexts.
     */
    String SN = "";
    int contor;
    String obs;
    /**
     * Code and display name of the operation chosen in the dialog spinner, written by
     * OnSpinnerItemClicked. They stay empty until a spinner item is selected.
     */
    private String codOP = "";
    private String numeOP = "";
    private LocationManager locationManager;
    private String provider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interventie_noua);

        // These values feed only the label. The saved intervention gets its own date and time when
        // it is confirmed.
        SimpleDateFormat dateNow = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat timeNow = new SimpleDateFormat("HH:mm");
        String currentDate = dateNow.format(new Date());
        String currentTime = timeNow.format(new Date());
        String dataora = "Data și ora: " + currentDate + " " + currentTime;
        final Button btnDoInt = (Button) findViewById(R.id.btnDoInterventie);
        final Button btnOpInt = (Button) findViewById(R.id.btnOperatiuniInterventie);
        TextView textGeoLocatie = (TextView) findViewById(R.id.tvGeolocatieInterventie);
        TextView textDataOra = (TextView) findViewById(R.id.tvDataOraInterventie);
        final EditText editSN = (EditText) findViewById(R.id.etSNInterventieNoua);
        final EditText editContor = (EditText) findViewById(R.id.etContorInterventieNoua);
        final EditText editObs = (EditText) findViewById(R.id.etObservatiiInterventieNou);
        //Check service for location (gps) enabled
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        boolean enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // With GPS off, the system location settings screen is opened on top of this one, and
        // setup below carries on without waiting for the user.
        if (!enabled) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);
        }

        //criteria for location
        Criteria criteria = new Criteria();
        // Asks for fine accuracy at low power with cost allowed. getBestProvider with enabledOnly
        // false may return a provider that is currently switched off.
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        provider = locationManager.getBestProvider(criteria, false);

        // getLastKnownLocation needs one of the two location permissions. If neither is granted,
        // they are asked for and onCreate ends here, before the labels and button listeners below
        // are set up; once one is granted, onRequestPermissionsResult opens the screen again.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            return;
        }

        // The last known location, when there is one, gives the coordinates until the next update.
        Location location = locationManager.getLastKnownLocation(provider);

        // A null last location leaves both coordinates at 0, so the label below shows 0 for both
        // until the user reopens the screen.
        if (location != null) {
            latitudine = location.getLatitude();
            longitudine = location.getLongitude();
            Toast.makeText(MainApplication.getContext(), "Provider " + provider + " selectat.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(MainApplication.getContext(), "Geolocație indisponibilă ", Toast.LENGTH_LONG).show();
        }

        // Each new fix overwrites both coordinates. The values saved are therefore those of the
        // latest update before the user confirms.
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {

                longitudine = location.getLongitude();
                latitudine = location.getLatitude();
                // The toast is posted through runOnUiThread so that it is shown on the main
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainApplication.getContext(), "geolocație: " + longitudine + " " + latitudine, Toast.LENGTH_SHORT).show();
                    }
                });

            }

            @Override
            public void onStatusChanged(String s, int i, Bundle bundle) {
            }

            @Override
            public void onProviderEnabled(String s) {
            }

            @Override
            public void onProviderDisabled(String s) {
            }
        };
        // A minimum time of 0 and a minimum distance of 0 ask for every update the provider
        // delivers.
        locationManager.requestLocationUpdates(provider, 0, 0, listener);
        // The label shows the coordinates known at this point and is not rewritten by later
        // updates.
        String geolocatie = "Latitudine :" + latitudine + " longitudine: " + longitudine;
        textDataOra.setText(dataora);
        textGeoLocatie.setText(geolocatie);
        btnDoInt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Integer.parseInt throws on an empty or non-numeric counter, for example "12a".
                // That lands in the catch below, so no dialog appears and nothing is saved.
                try {
                    SN = editSN.getText().toString();
                    contor = Integer.parseInt(editContor.getText().toString());
                    obs = editObs.getText().toString();

                    // The message shows the serial just read. Nothing is written until DA is
                    // pressed.
                    AlertDialog.Builder dialogIntBuilder = new AlertDialog.Builder(InterventieNouaActivity.this).setTitle("Intervenție").setMessage("Confirm adăugarea unei interveții noi la aparatul cu seria " + SN + "?").setPositiveButton("DA", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Date and time are taken at confirmation, in the same yyyy-MM-dd and
                            // HH:mm formats as the label.
                            SimpleDateFormat dateNow = new SimpleDateFormat("yyyy-MM-dd");
                            SimpleDateFormat timeNow = new SimpleDateFormat("HH:mm");
                            String currentDate = dateNow.format(new Date());
                            String currentTime = timeNow.format(new Date());

                            InterventiiModel interventia = new InterventiiModel();
                            InterventiiController interventieController = new InterventiiController();
                            // The new id is the highest stored id plus one; for example, a last id
                            // of 41 gives 42. Later operations use the id returned by insert, not
                            // this one.
                            int newId = interventieController.getLastId() + 1;
                            interventia.setID(newId);
                            interventia.setSn_aparat(SN);
                            interventia.setData_interventie(currentDate);
                            interventia.setOra_interventie(currentTime);
                            interventia.setContor_general(contor);
                            // Coordinates are stored as text through String.valueOf. With no fix
                            // yet they are saved as "0.0".
                            interventia.setLatitudine(String.valueOf(latitudine));
                            interventia.setLogitudine(String.valueOf(longitudine));
                            interventia.setObservatii(obs);
                            idInterventieInserat = interventieController.insert(interventia);
                            Toast.makeText(MainApplication.getContext(), "Intervenție efectuată ", Toast.LENGTH_LONG).show();
                            btnOpInt.setVisibility(View.VISIBLE); // Afiseaza butonul de adaugare operatiuni.
                            btnDoInt.setVisibility(View.INVISIBLE); // Butonul dispare, pentru a nu fi posibila reiterarea interventiei.
                        }

                    }).setNegativeButton("Renunț", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Cancelling only closes the dialog. Nothing is saved, and the
                            // intervention button stays visible for another try.
                            dialog.cancel();
                        }
                    });

                    AlertDialog dialogInterventie = dialogIntBuilder.create();
                    dialogInterventie.show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Toast.makeText(InterventieNouaActivity.this, "Intervenție neinializată! ", Toast.LENGTH_LONG).show();
                }
            }


        });
        btnOpInt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new dialog is built on every press, with its own spinner, adapter and
                // listeners.
                final Dialog dialogOP = new Dialog(InterventieNouaActivity.this);
                dialogOP.setContentView(R.layout.detalii_dialog);
                dialogOP.setCancelable(true);


                final EditText editDescriere = (EditText) dialogOP.findViewById(R.id.editDescriere);
                Button btnConfOp = (Button) dialogOP.findViewById(R.id.buttonConfOp);
                final RadioGroup grAction = (RadioGroup) dialogOP.findViewById(R.id.groupActionOp);


                final Spinner spinnerOp = (Spinner) dialogOP.findViewById(R.id.spinnerOp);
                // Each selection fills codOP and numeOP, which the confirm button reads when it is
                // pressed.
                spinnerOp.setOnItemSelectedListener(new InterventieNouaActivity.OnSpinnerItemClicked());
                OperatiuniController opsController = new OperatiuniController();
                // The spinner lists operation names only. Their codes are looked up by name when
                // an item is selected.
                List<String> ops = opsController.getNumeOperatiuni();

                ArrayAdapter<String> opsAdapter = new ArrayAdapter<>(InterventieNouaActivity.this, android.support.v7.appcompat.R.layout.support_simple_spinner_dropdown_item, ops);

                opsAdapter.setDropDownViewResource(android.support.v7.appcompat.R.layout.support_simple_spinner_dropdown_item);

                spinnerOp.setAdapter(opsAdapter);
                btnConfOp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no radio button checked, nothing is written, but the list is still
                        // refreshed and the dialog closed below.
                        if (grAction.getCheckedRadioButtonId() != -1) {
                            // The checked id is turned into a child index and back into the
                            // RadioButton so that its label can be read.
                            int idAction = grAction.getCheckedRadioButtonId();
                            View radioButton = grAction.findViewById(idAction);
                            int radioId = grAction.indexOfChild(radioButton);
                            RadioButton btnSelOp = (RadioButton) grAction.getChildAt(radioId);

                            String descriere = editDescriere.getText().toString();
                            String act = (String) btnSelOp.getText();
                            int tipActiuneMod = -1;
                            DetaliiInterventiiController detC = new DetaliiInterventiiController();
                            // The action is chosen by exact label text, so the layout's labels
                            // must match these strings. Any other label leaves -1, which matches
                            // no case below.
                            switch (act) {
                                case "Adaugă":
                                    tipActiuneMod = 0;
                                    break;
                                case "Șterge":
                                    tipActiuneMod = 1;
                                    break;
                                case "Modifică":
                                    tipActiuneMod = 2;
                                    break;
                                case "Renunță":
                                    tipActiuneMod = 3;
                                    break;
                            }
                            switch (tipActiuneMod) {
                                // Adding an operation that already exists for this intervention
                                // updates its description instead of inserting a second row.
                                case 0: {
                                    if (!detC.existDetaliu(codOP, idInterventieInserat)) {
                                        detC.addOperatiunea(idInterventieInserat, codOP, descriere);
                                        Toast.makeText(MainApplication.getContext(), "Am adăugat operațiunea " + numeOP, Toast.LENGTH_LONG).show();
                                    } else {
                                        detC.updateOperatiunea(idInterventieInserat, codOP, descriere);
                                        Toast.makeText(MainApplication.getContext(), "Am actualizat operațiunea " + numeOP, Toast.LENGTH_LONG).show();
                                    }
                                }
                                break;
                                // Delete acts only when the detail exists. Otherwise no toast is
                                // shown.
                                case 1: {
                                    if (detC.existDetaliu(codOP, idInterventieInserat)) {
                                        detC.deleteOperatiunea(codOP, idInterventieInserat);
                                        Toast.makeText(MainApplication.getContext(), "Am șters operațiunea " + numeOP, Toast.LENGTH_LONG).show();
                                    }
                                }
                                break;
                                case 2: {
                                    //modifică operațiunea
                                    if (detC.existDetaliu(codOP, idInterventieInserat)) {
                                        detC.updateOperatiunea(idInterventieInserat, codOP, descriere);
                                        Toast.makeText(MainApplication.getContext(), "Am actualizat operațiunea " + numeOP, Toast.LENGTH_LONG).show();
                                    }
                                    // This toast is shown whether or not the detail existed.
                                    Toast.makeText(MainApplication.getContext(), "Mod " + act + " " + codOP, Toast.LENGTH_LONG).show();
                                    break;
                                }
                                case 3: {
                                    //renunță la operațiune
                                    break;
                                }

                            }// switch acțiune
                        }// dacă este selectat

                        //refresh lista detalii efectuate
                        ArrayList<RaportDetaliiInterventieModel> detInt = new ArrayList<>();
                        // A fresh empty adapter is attached on every confirm and then filled from
                        // storage. The list therefore shows the saved details of this
                        // intervention, not entries added up across dialogs.
                        final RaportDetaliiInterventieAdapter adapterDetalii = new RaportDetaliiInterventieAdapter(MainApplication.getContext(), detInt);

                        // The list belongs to the activity layout, so it is looked up on the
                        // activity rather than on the dialog.
                        ListView listaDetalii = (ListView) findViewById(R.id.listDetaliiInterventie);

                        listaDetalii.setAdapter(adapterDetalii);
                        adapterDetalii.notifyDataSetChanged();
                        ArrayList<RaportDetaliiInterventieModel> detaliiDePopulat = RaportDetaliiInterventieModel.getOperatiuniEfectuate(idInterventieInserat);
                        // A null or empty result leaves the new adapter empty, so the list shows
                        // no rows. A row whose add fails is reported and skipped.
                        if (detaliiDePopulat != null && detaliiDePopulat.size() > 0) {
                            adapterDetalii.clear();
                            for (int idx = 0; idx < detaliiDePopulat.size(); idx++) {
                                try {
                                    adapterDetalii.add(detaliiDePopulat.get(idx));

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    Toast.makeText(MainApplication.getContext(), "Eroare populare listă detalii! ", Toast.LENGTH_LONG).show();
                                }
                            }
                        }


                        // The dialog closes after every confirm, whatever action was chosen.
                        dialogOP.dismiss();
                    }
                });

                String t = "Operațiunea:";
                dialogOP.setTitle(t);
                dialogOP.show();
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // With a location permission now granted, the screen is opened again and set up in full.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            refreshInterventia();
        }
    }

    /**
     * The current instance is finished and a new one started without extras. Anything typed into
     * the form is lost, and the new onCreate passes the permission check.
     */
    private void refreshInterventia() {
        finish();
        Intent intent;

        intent = new Intent(MainApplication.getContext(), InterventieNouaActivity.class);

        startActivity(intent);
    }

    /**
     * Spinner listener that looks up the code for the selected operation name through
     * OperatiuniController and stores both in the activity fields.
     */
    public class OnSpinnerItemClicked implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            OperatiuniController opC = new OperatiuniController();
            numeOP = parent.getItemAtPosition(pos).toString();
            codOP = opC.getCodOperatiune(numeOP);
        }

        @Override
        public void onNothingSelected(AdapterView parent) {
            // Do nothing.
        }
    }
}
