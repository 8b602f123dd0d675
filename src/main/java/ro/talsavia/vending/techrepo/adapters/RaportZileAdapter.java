/*
 * Shows RaportZileModel items as rows of item_raport_zile with location, serial number, day count
 * and maintenance id. A row turns red when its day count exceeds the mentenante_zile parameter
 * read through ParametriiController. getView inflates a row only when no recycled view is offered,
 * storing the TextViews and their original text colours in a tagged ViewHolder. Each call rewrites
 * the texts, reads the threshold, and either paints three fields red or restores the stored
 * colours.
 */
package ro.talsavia.vending.techrepo.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ro.talsavia.vending.techrepo.MainApplication;
import ro.talsavia.vending.techrepo.R;
import ro.talsavia.vending.techrepo.database.ParametriiController;
import ro.talsavia.vending.techrepo.database.RaportZileModel;

public class RaportZileAdapter extends ArrayAdapter<RaportZileModel> {
    public RaportZileAdapter(Context context, ArrayList<RaportZileModel> raportZile) {
        super(MainApplication.getContext(), 0, raportZile);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        RaportZileModel raportZile = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(MainApplication.getContext()).inflate(R.layout.item_raport_zile, parent, false);
            viewHolder.locatia = (TextView) convertView.findViewById(R.id.tvLocatia);
            viewHolder.sn = (TextView) convertView.findViewById(R.id.tvSN);
            viewHolder.zile = (TextView) convertView.findViewById(R.id.tvZile);
            viewHolder.idMentenanta = (TextView) convertView.findViewById(R.id.tvIdMentenanta);
            // remember the layout colors so recycled rows can be reset
            viewHolder.culoareLocatia = viewHolder.locatia.getTextColors();
            viewHolder.culoareSn = viewHolder.sn.getTextColors();
            viewHolder.culoareZile = viewHolder.zile.getTextColors();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Populate the data into the template view using the data object
        viewHolder.locatia.setText(raportZile.getLocatia());
        viewHolder.sn.setText(raportZile.getSn());
        viewHolder.zile.setText(raportZile.getZile());
        viewHolder.idMentenanta.setText(raportZile.getIdMentenanta());

        // The threshold starts at 0 and keeps that value if the parameter read or its parse
        // throws, so in that case any row with more than zero days turns red.
        int zile = 0;
        // The day count is parsed from the same string just displayed, for the comparison below.
        int z = Integer.valueOf(raportZile.getZile());

        try {
            // The parameter is read again on every getView call, so a changed value shows once
            // rows are redrawn.
            ParametriiController parametriiController = new ParametriiController();
            String parametruZile = parametriiController.getValoare("mentenante_zile");
            zile = Integer.valueOf(parametruZile);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // highlight rows over the configured maintenance interval in red
        if (z > zile) {
            // Example: parameter "30" and zile "45" gives 45 > 30, so the row is red; zile "30" is
            // not greater and falls to the else branch.
            viewHolder.locatia.setTextColor(Color.RED);
            viewHolder.zile.setTextColor(Color.RED);
            viewHolder.sn.setTextColor(Color.RED);
        } else {
            // Restoring the colours saved at inflation is needed because a recycled view may still
            // be red from the row it showed before.
            viewHolder.locatia.setTextColor(viewHolder.culoareLocatia);
            viewHolder.zile.setTextColor(viewHolder.culoareZile);
            viewHolder.sn.setTextColor(viewHolder.culoareSn);
        }
        return convertView;
    }

    private class ViewHolder {
        TextView locatia;
        TextView sn;
        TextView zile;
        TextView idMentenanta;
        ColorStateList culoareLocatia;
        ColorStateList culoareSn;
        ColorStateList culoareZile;
    }
}
