/*
 * Shows maintenance status: a summary line with the number of machines whose maintenance is
 * overdue and the share done on time, followed by a list of overdue items per locality. The counts
 * come from AparateController and MentenanteController, and the list comes from
 * RaportExpirateLocalitatiModel. Everything is loaded once, when the activity is created.
 */
package ro.talsavia.vending.techrepo.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import ro.talsavia.vending.techrepo.R;
import ro.talsavia.vending.techrepo.adapters.RaportExpirateLocalitatiAdapter;
import ro.talsavia.vending.techrepo.database.AparateController;
import ro.talsavia.vending.techrepo.database.MentenanteController;
import ro.talsavia.vending.techrepo.database.RaportExpirateLocalitatiModel;

public class ExpirateActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set content view - specificam layout-ul !
        setContentView(R.layout.activity_expirate);

        // text rezumat expirate
        TextView textExp = (TextView) findViewById(R.id.editExpirateRealizat);

        /** Configurare rezumat date */

        // preluare numar mentenante
        AparateController aparate = new AparateController();
        MentenanteController ment = new MentenanteController();

        int totInTermen = ment.getTotalMentenanteInTermen();
        int totAparate = aparate.getCountAparate();
        // Every machine not counted as within term is treated as expired, so 40 machines with 30
        // in term gives 10 expired. The percentage below uses integer division and truncates: 29
        // of 40 gives 2900/40 = 72%, not 72.5%.
        int totExpirate = totAparate - totInTermen;
        // calcul grad indeplinire mentenante (0 daca nu exista aparate)
        int gradReal = totAparate > 0 ? (totInTermen*100) / totAparate : 0;

        // text rezumat
        String exp = "Mentenațe expirate: " + totExpirate + " din " + totAparate + " aparate. Realizat: " + gradReal + "%.";
        // afisare
        textExp.setText(exp);


        /** CONFIGURARE LISTE ACTUALIZARI - pe baza de setari predefinite */

        // adapter expirate localitati
        ArrayList<RaportExpirateLocalitatiModel> expirateLocalitate = new ArrayList<>();
        // The adapter starts over an empty list and is filled below; with no data the list view
        // simply stays empty.
        RaportExpirateLocalitatiAdapter adapterExpirate = new RaportExpirateLocalitatiAdapter(this, expirateLocalitate);
        ListView listaExpirate = (ListView) findViewById(R.id.listExpirateLocalitate);
        listaExpirate.setAdapter(adapterExpirate);

        /** Configurare corespondenta intre lista de expirate, si adaptorul de affisare si controller */
        ArrayList<RaportExpirateLocalitatiModel> expirateDePopulat = RaportExpirateLocalitatiModel.getExpirateLocalitati();

        // A null or empty result leaves the adapter untouched. Items are added one by one, so a
        // failure on one row is printed and the remaining rows still load.
        if(expirateDePopulat != null && (expirateDePopulat.size() > 0)) {
            adapterExpirate.clear();
            for (int i = 0; i < expirateDePopulat.size(); i++) {
                try {
                    adapterExpirate.add(expirateDePopulat.get(i));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
