package app.countrypicker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the country picker: the flag (when there is one) and the country name. It shows the
 * list object it was given, so the picker can refill that list and notify.
 */
public class CountryAdapter extends ArrayAdapter<CountryCode> {

    public CountryAdapter(Context context, List<CountryCode> countries) {
        super(context, android.R.layout.simple_list_item_1, countries);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        CountryCode country = getItem(position);
        row.setText(country.name);
        row.setCompoundDrawablesRelativeWithIntrinsicBounds(country.flagResId, 0, 0, 0);
        return row;
    }
}
