package br.com.torrenor.android.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.torrenor.android.R;
import br.com.torrenor.android.data.place.type.Prediction;

import java.util.List;

/**
 * Rows of Places autocomplete predictions, each showing its description.
 */
public class PlaceSearchAdapter extends ArrayAdapter<Prediction> {

    public PlaceSearchAdapter(Context context, List<Prediction> predictions) {
        super(context, R.layout.item_place_search, predictions);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_place_search, parent, false);
        }

        TextView description = (TextView) convertView.findViewById(R.id.placeName);
        description.setText(getItem(position).getDescription());

        return convertView;
    }

}
