/*
 * Adapts the caller's CityModel list for the city search box and shows each entry as "city , state
 * , country". Count and items are read from values, the same list the activity refills, so the
 * dropdown lists every entry in it. One view builder serves both the field and the dropdown.
 */
package com.velrero.salahnearby.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velrero.salahnearby.R;
import com.velrero.salahnearby.models.CityModel;

import java.util.ArrayList;

public class CityAutoCompleteAdapter extends ArrayAdapter<CityModel> {
    private ArrayList<CityModel> values;
    private Context context;
    private final LayoutInflater inflater;


    public CityAutoCompleteAdapter(Context context, int resource, ArrayList<CityModel> list) {
        super(context, resource, list);
        this.context = context;
        this.values = list;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public CityModel getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call; convertView is not reused.
        View view = inflater.inflate(R.layout.custom_spinner, parent, false);
        // For example, city Pune, state Maharashtra and country India display as "Pune ,
        // Maharashtra , India".
        CityModel model = values.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(model.getCity().concat(" , ").concat(model.getState()).concat(" , ").concat(model.getCountry()));
        return view;
    }
}
