/*
 * Lists RaportParametriiModel entries as rows of item_parametrii showing code, value and
 * description. getView inflates the row and caches its three TextViews in a tagged ViewHolder only
 * when the list hands over no recycled view. It then writes all three texts on every call.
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
import ro.talsavia.vending.techrepo.database.RaportParametriiModel;

public class RaportParametriiAdapter extends ArrayAdapter<RaportParametriiModel> {
    /**
     * The context argument is not used; rows are inflated from the application context, and id 0
     * is never read by the overridden getView.
     */
    public RaportParametriiAdapter(Context context, ArrayList<RaportParametriiModel> parametrii) {
        super(MainApplication.getContext(), 0, parametrii);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        RaportParametriiModel parametrii = getItem(position);

        ViewHolder viewHolder; // view lookup cache stored in tag
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(MainApplication.getContext()).inflate(R.layout.item_parametrii, parent, false);
            viewHolder.cod = (TextView) convertView.findViewById(R.id.tvCodParametru);
            viewHolder.valoare = (TextView) convertView.findViewById(R.id.tvValoareParametru);
            viewHolder.descriere = (TextView) convertView.findViewById(R.id.tvDescriereParametru);

            convertView.setTag(viewHolder);
        } else {
            // A recycled row already holds its TextViews in the tag, so only the texts below
            // change.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Populate the data into the template view using the data object
        viewHolder.cod.setText(parametrii.getCod());
        viewHolder.valoare.setText(parametrii.getValoare());
        viewHolder.descriere.setText(parametrii.getDescriere());
        // Return the completed view to render on screen
        return convertView;
    }

    private class ViewHolder {
        TextView cod;
        TextView valoare;
        TextView descriere;
    }
}
