package app.countrypicker;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * One country of the picker: display name, ISO 3166 alpha-2 code, calling code and flag drawable.
 * The list comes from the platform's ISO country list, named in the device language.
 */
public class CountryCode {
    public final String name;
    public final String code;
    /** Not tracked by the platform list; always "". */
    public final String dialCode;
    /** No flag drawables ship with the app; always 0. */
    public final int flagResId;

    public CountryCode(String name, String code, String dialCode, int flagResId) {
        this.name = name;
        this.code = code;
        this.dialCode = dialCode;
        this.flagResId = flagResId;
    }

    /** Every country, sorted by display name. A new list on each call. */
    public static List<CountryCode> getAll() {
        List<CountryCode> countries = new ArrayList<>();
        for (String iso : Locale.getISOCountries()) {
            String name = new Locale("", iso).getDisplayCountry();
            countries.add(new CountryCode(name, iso, "", 0));
        }
        final Collator collator = Collator.getInstance();
        Collections.sort(countries, (a, b) -> collator.compare(a.name, b.name));
        return countries;
    }
}
