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
import ro.talsavia.vending.techrepo.database.RaportDetaliiMentenantaModel;

/**
 * Same row layout and ViewHolder shape as RaportDetaliiInterventieAdapter, bound to
 * RaportDetaliiMentenantaModel.
 */
public class RaportDetaliiMentenantaAdapter extends ArrayAdapter<RaportDetaliiMentenantaModel> {
    public RaportDetaliiMentenantaAdapter(Context context, ArrayList<RaportDetaliiMentenantaModel> RaportDetaliiMentenanta) {
        // The context argument is not used; rows are inflated from the application context, and
        // the 0 resource id is never read since getView builds each row.
        super(MainApplication.getContext(), 0, RaportDetaliiMentenanta);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        RaportDetaliiMentenantaModel RaportDetaliiMentenanta = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag
        // The three views are looked up once per inflated row and cached in the tag, so reused
        // rows skip findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(MainApplication.getContext()).inflate(R.layout.item_raport_detalii, parent, false);
            viewHolder.id = (TextView) convertView.findViewById(R.id.tvIdDetalii);
            viewHolder.operatiunea = (TextView) convertView.findViewById(R.id.tvOperatiunea);
            viewHolder.descriere = (TextView) convertView.findViewById(R.id.tvDescriere);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Populate the data into the template view using the data object
        viewHolder.id.setText(RaportDetaliiMentenanta.getId());
        // Every field is set on every call, so a recycled row never shows text left over from its
        // previous item.
        viewHolder.operatiunea.setText(RaportDetaliiMentenanta.getOperatiunea());
        viewHolder.descriere.setText(RaportDetaliiMentenanta.getDescriere());
        // Return the completed view to render on screen
        return convertView;
    }

    private class ViewHolder {
        TextView id;
        TextView operatiunea;
        TextView descriere;
    }
}
