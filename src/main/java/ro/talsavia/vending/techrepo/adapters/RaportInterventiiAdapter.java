/*
 * Binds RaportInterventiiModel items to rows of item_interventii, showing the date, serial number,
 * observations and identifier of each entry. getView inflates a row only when the list offers no
 * recycled view, and caches the four TextViews in a ViewHolder on the view's tag. Every call then
 * overwrites all four texts, so a reused row never keeps values from the item it showed before.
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
import ro.talsavia.vending.techrepo.database.RaportInterventiiModel;

public class RaportInterventiiAdapter extends ArrayAdapter<RaportInterventiiModel> {
    /**
     * Ignores the passed context and uses the application context; the 0 resource id is never read
     * since getView is overridden.
     */
    public RaportInterventiiAdapter(Context context, ArrayList<RaportInterventiiModel> raportInterventii) {
        super(MainApplication.getContext(), 0, raportInterventii);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        RaportInterventiiModel raportInterventii = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Passing parent with false lets the inflater apply the list's layout parameters
            // without attaching the row, which the list then does itself.
            convertView = LayoutInflater.from(MainApplication.getContext()).inflate(R.layout.item_interventii, parent, false);
            viewHolder.dataInterventie = (TextView) convertView.findViewById(R.id.tvDataInterventie);
            viewHolder.SNInterventie = (TextView) convertView.findViewById(R.id.tvSNInterventie);
            viewHolder.observatiiInterventie = (TextView) convertView.findViewById(R.id.tvObservatiiInterventie);
            viewHolder.IDInterventie = (TextView) convertView.findViewById(R.id.tvIdInterventie);
            // The tag holds the lookups so later calls on a recycled view skip findViewById.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Populate the data into the template view using the data object
        viewHolder.dataInterventie.setText(raportInterventii.getDataInterventie());
        viewHolder.SNInterventie.setText(raportInterventii.getSNInterventie());
        viewHolder.observatiiInterventie.setText(raportInterventii.getObservatiiInterventie());
        viewHolder.IDInterventie.setText(raportInterventii.getIDInterventie());
        // Return the completed view to render on screen
        return convertView;
    }

    private class ViewHolder {
        TextView dataInterventie;
        TextView SNInterventie;
        TextView observatiiInterventie;
        TextView IDInterventie;
    }
}
