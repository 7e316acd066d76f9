/*
 * A dialog that lists countries with a search box. allCountries is the full source.
 * filteredCountries is the list the adapter displays, and typing in the search box rebuilds it in
 * place. A click looks up its position in that filtered list and passes the country's fields to
 * the listener, if one is set.
 */
package app.countrypicker;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.nortalia.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CountryPickerDialog extends DialogFragment {

    public List<CountryCode> allCountries = new ArrayList<>();
    public List<CountryCode> filteredCountries = new ArrayList<>();
    public OnCountrySelectedListener listener;

    public ListView listView;
    public EditText searchField;
    public CountryAdapter adapter;

    /**
     * The default constructor preloads every known country, so the dialog works without
     * setCountries.
     */
    public CountryPickerDialog() {
        setCountries(CountryCode.getAll());
    }

    /**
     * Changes the source list only. What is shown changes at the next view creation or search
     * edit.
     */
    public void setCountries(List<CountryCode> countries) {
        allCountries.clear();
        allCountries.addAll(countries);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.country_picker, null);

        Bundle args = getArguments();
        // The title and the fixed window size are applied only when arguments were supplied.
        if (args != null) {
            String dialogTitle = args.getString("dialogTitle");
            getDialog().setTitle(dialogTitle);
            int width = getResources().getDimensionPixelSize(R.dimen.cp_dialog_width);
            int height = getResources().getDimensionPixelSize(R.dimen.cp_dialog_height);
            getDialog().getWindow().setLayout(width, height);
        }

        searchField = (EditText) view.findViewById(R.id.country_code_picker_search);
        listView = (ListView) view.findViewById(R.id.country_code_picker_listview);

        // A fresh copy is made for each view. The adapter holds this exact list, so the filter
        // below must clear and refill it rather than replace it.
        filteredCountries = new ArrayList<>(allCountries.size());
        filteredCountries.addAll(allCountries);

        adapter = new CountryAdapter(getActivity(), filteredCountries);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the filtered list, which is the same list the adapter shows.
                if (listener != null) {
                    CountryCode c = filteredCountries.get(position);
                    listener.onCountrySelected(c.name, c.code, c.dialCode, c.flagResId);
                }
            }
        });

        searchField.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                String filter = s.toString();
                filteredCountries.clear();
                for (CountryCode c : allCountries) {
                    // Matching is a case-insensitive substring test in the English locale. For
                    // example, "ger" keeps Algeria, Germany and Niger, and an empty filter keeps
                    // every country.
                    if (c.name.toLowerCase(Locale.ENGLISH).contains(filter.toLowerCase(Locale.ENGLISH))) {
                        filteredCountries.add(c);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        return view;
    }
}
