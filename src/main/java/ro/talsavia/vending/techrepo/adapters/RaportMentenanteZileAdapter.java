/*
 * Fills rows of item_mentenante_zile from RaportMentenanteZileModel items, one row per day showing
 * the date, maintenance done, maintenance remaining and a realized value. The first getView call
 * for a row inflates the layout and keeps its four TextViews in a ViewHolder tagged on the view.
 * Recycled views return that holder through getTag and only receive new texts.
 */
package ro.talsavia.vending.techrepo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ro.talsavia.vending.techrepo.MainApplication;
import ro.talsavia.vending.techrepo.R;
import ro.talsavia.vending.techrepo.database.RaportMentenanteZileModel;

public class RaportMentenanteZileAdapter extends ArrayAdapter<RaportMentenanteZileModel> {
    /**
     * The context parameter is ignored in favour of the application context, and resource id 0 is
     * unused because getView supplies each row.
     */
    public RaportMentenanteZileAdapter(Context context, ArrayList<RaportMentenanteZileModel> mentenante_zile) {
        super(MainApplication.getContext(), 0, mentenante_zile);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        RaportMentenanteZileModel mentenante_zile = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(MainApplication.getContext()).inflate(R.layout.item_mentenante_zile, parent, false);
            viewHolder.data_mentenanta = (TextView) convertView.findViewById(R.id.tvZiua);
            viewHolder.mentenante_efectuate = (TextView) convertView.findViewById(R.id.tvMentenanteEfectuate);
            viewHolder.mentenante_ramase = (TextView) convertView.findViewById(R.id.tvMentenanteRamase);
            viewHolder.realizat = (TextView) convertView.findViewById(R.id.tvRealizat);

            convertView.setTag(viewHolder);
        } else {
            // The tag is only ever set to a ViewHolder in the branch above, so the cast holds for
            // views this adapter created.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Populate the data into the template view using the data object
        viewHolder.data_mentenanta.setText(mentenante_zile.getData_mentenanta());
        viewHolder.mentenante_efectuate.setText(mentenante_zile.getMentenante_efectuate());
        viewHolder.mentenante_ramase.setText(mentenante_zile.getMentenante_ramase());
        viewHolder.realizat.setText(mentenante_zile.getRealizat());
        // Return the completed view to render on screen
        return convertView;
    }


    /**
     * Holds the row's four TextViews, found once at inflation; getView writes all four on every
     * call, so no text from a previous day survives recycling.
     */
    public class ViewHolder {
        TextView data_mentenanta;
        TextView mentenante_efectuate;
        TextView mentenante_ramase;
        TextView realizat;
    }
}
