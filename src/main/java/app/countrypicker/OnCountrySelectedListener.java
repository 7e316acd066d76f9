package app.countrypicker;

/**
 * Receives the country picked in a {@link CountryPickerDialog}.
 */
public interface OnCountrySelectedListener {
    /**
     * Called once per tapped row, with that country's fields.
     */
    void onCountrySelected(String name, String code, String dialCode, int flagResId);
}
