/*
 * Lists every operation returned by RaportOperatiuniModel.getToateOperatiunile in a ListView,
 * through an adapter that starts on an empty list and is filled once when the screen is created.
 */
package ro.talsavia.vending.techrepo.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import java.util.ArrayList;

import ro.talsavia.vending.techrepo.R;
import ro.talsavia.vending.techrepo.adapters.RaportOperatiuniAdapter;
import ro.talsavia.vending.techrepo.database.RaportOperatiuniModel;

public class OperatiuniActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operatiuni);

        ArrayList<RaportOperatiuniModel> operatiuni = new ArrayList<RaportOperatiuniModel>();
        RaportOperatiuniAdapter adapterOperatiuni = new RaportOperatiuniAdapter(this, operatiuni);
        ListView listaOperatiuni = (ListView) findViewById(R.id.listOperatiuni);
        listaOperatiuni.setAdapter(adapterOperatiuni);

        // A null or empty result leaves the list blank. An item that fails to add is logged and
        // skipped.
        ArrayList<RaportOperatiuniModel> opDePopulat = RaportOperatiuniModel.getToateOperatiunile();
        if (opDePopulat != null && opDePopulat.size()>0) {
            adapterOperatiuni.clear();

            for (int i = 0; i < opDePopulat.size(); i++) {
                try {
                    adapterOperatiuni.add(opDePopulat.get(i));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
