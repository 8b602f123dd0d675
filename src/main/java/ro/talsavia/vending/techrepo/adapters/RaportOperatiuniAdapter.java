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
import ro.talsavia.vending.techrepo.database.RaportOperatiuniModel;

/**
 * Two-column list of operations, code and name, using item_operatiuni.
 */
public class RaportOperatiuniAdapter extends ArrayAdapter<RaportOperatiuniModel> {
    public RaportOperatiuniAdapter(Context context, ArrayList<RaportOperatiuniModel> operatiuni) {
        // The context argument is not used; ArrayAdapter gets the application context and a
        // resource id 0 that getView never inflates.
        super(MainApplication.getContext(), 0, operatiuni);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        RaportOperatiuniModel operatiuni = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag
        // A row is inflated only when the list has none to recycle; otherwise its cached holder is
        // reused.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(MainApplication.getContext()).inflate(R.layout.item_operatiuni, parent, false);
            viewHolder.cod = (TextView) convertView.findViewById(R.id.tvCodOP);
            viewHolder.nume = (TextView) convertView.findViewById(R.id.tvNumeOP);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Populate the data into the template view using the data object
        viewHolder.cod.setText(operatiuni.getCod());
        // Both columns are set every time, so reused rows never keep stale text.
        viewHolder.nume.setText(operatiuni.getNume());
        // Return the completed view to render on screen
        return convertView;
    }

    private class ViewHolder {
        TextView cod;
        TextView nume;
    }

}
