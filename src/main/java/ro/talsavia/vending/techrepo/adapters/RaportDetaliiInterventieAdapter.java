/*
 * Shows each RaportDetaliiInterventieModel as a list row from item_raport_detalii with three text
 * fields: identifier, operation and description. The list calls getView for each visible position.
 * The first call for a row inflates the layout and caches its TextViews in a ViewHolder stored as
 * the view's tag. Later calls on a recycled view reuse that cache and only rewrite the texts.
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
import ro.talsavia.vending.techrepo.database.RaportDetaliiInterventieModel;

public class RaportDetaliiInterventieAdapter extends ArrayAdapter<RaportDetaliiInterventieModel> {
    /**
     * The context argument is not used; the adapter is bound to the application context, which
     * getContext later returns for inflation. Resource id 0 is passed because getView below builds
     * every row itself.
     */
    public RaportDetaliiInterventieAdapter(Context context, ArrayList<RaportDetaliiInterventieModel> RaportDetaliiInterventie) {
        super(MainApplication.getContext(), 0, RaportDetaliiInterventie);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RaportDetaliiInterventieModel RaportDetaliiInterventie = getItem(position);
        ViewHolder viewHolder; // view lookup cache stored in tag
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_raport_detalii, parent, false);
            viewHolder.id = (TextView) convertView.findViewById(R.id.tvIdDetalii);
            viewHolder.operatiunea = (TextView) convertView.findViewById(R.id.tvOperatiunea);
            viewHolder.descriere = (TextView) convertView.findViewById(R.id.tvDescriere);

            // Keeping the holder in the tag means findViewById runs only once per inflated row,
            // not once per bind.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Populate the data into the template view using the data object
        viewHolder.id.setText(RaportDetaliiInterventie.getId());
        viewHolder.operatiunea.setText(RaportDetaliiInterventie.getOperatiunea());
        viewHolder.descriere.setText(RaportDetaliiInterventie.getDescriere());
        // Return the completed view to render on screen
        return convertView;
    }

    private class ViewHolder {
        TextView id;
        TextView operatiunea;
        TextView descriere;
    }
}
