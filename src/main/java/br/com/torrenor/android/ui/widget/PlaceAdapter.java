package br.com.torrenor.android.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.torrenor.android.R;
import br.com.torrenor.android.data.api.type.PlaceJson;

import java.util.List;

/**
 * Rows of places found near a location: the name and the street of each one.
 */
public class PlaceAdapter extends ArrayAdapter<PlaceJson> {

    public PlaceAdapter(Context context, List<PlaceJson> places) {
        super(context, R.layout.item_place, places);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_place, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        PlaceJson place = getItem(position);
        holder.placeName.setText(place.getName());
        holder.placeAddress.setText(place.getAddress().getStreet());

        return convertView;
    }

    static class ViewHolder {

        TextView placeName;
        TextView placeAddress;

        ViewHolder(View view) {
            placeName = (TextView) view.findViewById(R.id.placeName);
            placeAddress = (TextView) view.findViewById(R.id.placeAddress);
        }
    }

}
