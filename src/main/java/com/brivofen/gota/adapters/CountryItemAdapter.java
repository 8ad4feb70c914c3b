package com.brivofen.gota.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brivofen.gota.vo.client.CountryDescriptor;

import java.util.List;

/**
 * Spinner rows of countries. The row resource is a TextView: it shows the country's name with its
 * flag on the left, in the closed spinner and in its list alike.
 */
public class CountryItemAdapter extends ArrayAdapter<CountryDescriptor> {

    public CountryItemAdapter(Context context, int resource, List<CountryDescriptor> countries) {
        super(context, resource, countries);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return withFlag(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return withFlag(super.getDropDownView(position, convertView, parent), position);
    }

    private View withFlag(View row, int position) {
        ((TextView) row).setCompoundDrawablesWithIntrinsicBounds(getItem(position).getFlag(), 0, 0, 0);
        return row;
    }
}
