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
import ro.talsavia.vending.techrepo.database.RaportExpirateLocalitatiModel;

/**
 * One row per locality with its expirate value, shown in item_raport_expirate.
 */
public class RaportExpirateLocalitatiAdapter extends ArrayAdapter<RaportExpirateLocalitatiModel> {
    public RaportExpirateLocalitatiAdapter(Context context, ArrayList<RaportExpirateLocalitatiModel> raportExpirate) {
        // The context argument is not used; the application context comes from MainApplication.
        super(MainApplication.getContext(), 0, raportExpirate);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        RaportExpirateLocalitatiModel raportExpirate = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag
        // Only a null convertView is inflated; a reused view is expected to hold this adapter's
        // ViewHolder in its tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(MainApplication.getContext()).inflate(R.layout.item_raport_expirate, parent, false);
            viewHolder.localitatea = (TextView) convertView.findViewById(R.id.tvLocalitateaExpirate);
            viewHolder.expirate = (TextView) convertView.findViewById(R.id.tvExpirate);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Populate the data into the template view using the data object
        viewHolder.localitatea.setText(raportExpirate.getLocalitate());
        // Both fields are overwritten on each bind, so recycled rows carry nothing from an earlier
        // position.
        viewHolder.expirate.setText(raportExpirate.getExpirate());
        // Return the completed view to render on screen
        return convertView;
    }

    private class ViewHolder {
        TextView localitatea;
        TextView expirate;
    }

}
