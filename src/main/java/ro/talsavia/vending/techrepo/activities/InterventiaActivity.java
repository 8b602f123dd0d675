/*
 * Displays one recorded intervention without offering edits. The id passed by the launching intent
 * selects the intervention, whose fields fill five text views, and the operations performed on it
 * fill a list. The data come from InterventiiController.getInterventia and
 * RaportDetaliiInterventieModel.getOperatiuniEfectuate, both keyed by the same numeric id. The
 * edit and operations buttons are hidden, so the screen offers no actions.
 */
package ro.talsavia.vending.techrepo.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import ro.talsavia.vending.techrepo.MainApplication;
import ro.talsavia.vending.techrepo.R;
import ro.talsavia.vending.techrepo.adapters.RaportDetaliiInterventieAdapter;
import ro.talsavia.vending.techrepo.database.InterventiiController;
import ro.talsavia.vending.techrepo.database.RaportDetaliiInterventieModel;

public class InterventiaActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set content view - specificam layout-ul !
        setContentView(R.layout.activity_interventia);

        //Receive data
        String IDInterventie = null;

        Bundle b = getIntent().getExtras();
        // The intent must carry IDInterventie as a numeric string. If the extras or the key are
        // missing, the id stays null and Integer.parseInt below throws NumberFormatException, as
        // it also does for non-numeric text.
        if(b != null) { IDInterventie = b.getString("IDInterventie"); }

        // instantiere texte si butoane

        // instantiere view pt serie aparat
        TextView textAparat = (TextView) findViewById(R.id.tvSNAparatInterventia);
        TextView textGeolocatie = (TextView) findViewById(R.id.tvGeoLocInterventia);
        TextView textDataOra = (TextView) findViewById(R.id.tvDataOraInterventia);
        TextView textObs = (TextView) findViewById(R.id.tvObservatiiInterventia);
        TextView textContor = (TextView) findViewById(R.id.tvContorInterventia);

        Button btnEditInterventia = (Button) findViewById(R.id.btnEditeazaInterventia);
        Button btnOprInterventia = (Button) findViewById(R.id.btnOperatiuniInterventia);

        // Both buttons are hidden rather than removed, so they keep their place in the layout but
        // cannot be tapped.
        btnOprInterventia.setVisibility(View.INVISIBLE);
        btnEditInterventia.setVisibility(View.INVISIBLE);


        // Preluare informatii raport interventie - lista detalii interventie - preluate ca si lista
        InterventiiController infoInterventii = new InterventiiController();
        HashMap<String, String> interventia;

        // conversie string to int
        int ID = Integer.parseInt(IDInterventie);
        // The map is keyed by column names. A key that is absent yields null, which string
        // concatenation below prints as the text null.
        interventia = infoInterventii.getInterventia( ID );

        // afisare informatii
        String aparat = "Serie aparat: " + interventia.get("sn_aparat");
        // Latitude and longitude are shown as stored, without formatting or rounding.
        String geoloc = "Geolocație: lat. -> " + interventia.get("latitudine") + ", long. -> " + interventia.get("longitudine");
        String observatii = "Observații: " + interventia.get("observatii");
        String contor = "Contor general aparat: " + interventia.get("contor");
        // Date and time are separate fields joined into one line.
        String moment = "Data intervenție: " + interventia.get("data_interventie") + " ora intervenție: " + interventia.get("ora_interventie");

        // afisare informatii din interventie
        textAparat.setText( aparat );
        textGeolocatie.setText( geoloc );
        textDataOra.setText( moment );
        textObs.setText( observatii      );
        textContor.setText( contor   );


        /** CONFIGURARE LISTE ACTUALIZARI - pe baza de setari predefinite */

        // adapter detalii interventie
        ArrayList<RaportDetaliiInterventieModel> detalii = new ArrayList<>();
        // The detail list is loaded with the same id used for the header, so the header and the
        // operations always describe one intervention.
        RaportDetaliiInterventieAdapter adapterDetalii = new RaportDetaliiInterventieAdapter(MainApplication.getContext(), detalii);
        ListView listaDetalii = (ListView) findViewById(R.id.listDetaliiInterventia);
        listaDetalii.setAdapter(adapterDetalii);

        /** Configurare corespondenta intre lista de detalii, si adaptorul de affisare si controller */
        ArrayList<RaportDetaliiInterventieModel> detaliiDePopulat = RaportDetaliiInterventieModel.getOperatiuniEfectuate(ID);

        // A null or empty result leaves the list empty. Otherwise each row is added separately, so
        // a failure on one row is printed and reported by a toast while the remaining rows still
        // load.
        if(detaliiDePopulat != null && (detaliiDePopulat.size() > 0)) {
            adapterDetalii.clear();
            for (int i = 0; i < detaliiDePopulat.size(); i++) {
                try {
                    adapterDetalii.add(detaliiDePopulat.get(i));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(MainApplication.getContext(), "Eroare populare listă detalii! ", Toast.LENGTH_LONG).show();
                }
            }
        }


    }
}
