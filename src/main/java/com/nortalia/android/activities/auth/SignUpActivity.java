/*
 * Collects the profile details for a new account (email, display name, country, birthdate, gender,
 * mass, height and acceptance of the terms) and passes them to SubmitClickListener for validation
 * and submission. The picker fields cannot be typed into; each picker writes both the shown text
 * and a canonical value into public fields (birthdateMillis, countryCode, genderIndex, massKg,
 * heightCm and the unit choices), which the listeners read directly. The email comes from the
 * launching intent or the signed-in user, and it is editable only when that user has no email.
 * Account-creation outcomes arrive as local broadcasts, which a receiver registered in onCreate
 * and removed in onDestroy turns into navigation or an error toast.
 */
package com.nortalia.android.activities.auth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;


import app.countrypicker.CountryCode;
import app.countrypicker.CountryPickerDialog;
import app.countrypicker.OnCountrySelectedListener;
import app.ui.dialog.HeightPickerDialogFragment;
import app.ui.dialog.MassPickerDialog;
import app.util2.AppUtils;
import app.util2.AuthHelper;
import app.util2.DoneEditorActionListener;
import app.util2.FocusKeyboardListener;

import com.nortalia.android.R;
import com.nortalia.android.activities.SplashScreenActivity;
import com.nortalia.android.services.CreateAccountJobIntentService;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;

import java.lang.ref.WeakReference;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Locale;
import java.util.Objects;

import com.google.firebase.auth.FirebaseUser;


import filters.DisplayNameFilter;

public class SignUpActivity extends AppCompatActivity {

    /**
     * Intent extra keys are prefixed with the class name so they cannot clash with other extras;
     * the password is forwarded unchanged to the account job.
     */
    public static final String EMAIL_EXTRA = SignUpActivity.class.getName() + ".EXTRA_EMAIL";
    public static final String PASSWORD_EXTRA = SignUpActivity.class.getName() + ".EXTRA_PASSWORD";

    public androidx.localbroadcastmanager.content.LocalBroadcastManager localBroadcastManager;
    public TextInputEditText emailInput;
    public TextInputEditText displayNameInput;
    public TextInputEditText countryInput;
    public TextInputEditText birthdateInput;
    public TextInputEditText genderInput;
    public TextInputEditText massInput;
    public TextInputEditText heightInput;
    public TextInputLayout emailLayout;
    public TextInputLayout displayNameLayout;
    public TextInputLayout countryLayout;
    public TextInputLayout birthdateLayout;
    public TextInputLayout genderLayout;
    public TextInputLayout massLayout;
    public TextInputLayout heightLayout;
    public CheckBox tosCheckBox;
    public TextView tosTextView;
    public ProgressBar progressBar;
    public MaterialButton submitButton;

    /**
     * Email from EMAIL_EXTRA; when the email is editable, SubmitClickListener overwrites it with
     * the typed, trimmed address before sending.
     */
    public String prefilledEmail;
    /**
     * Birthdate in epoch milliseconds as given by the date picker; 0 means none has been picked
     * yet.
     */
    public long birthdateMillis;
    /**
     * Mass is held in kilograms whatever unit was chosen; massUnit only records the unit to show.
     */
    public double massKg;
    public long massUnit = 1; // 1 = kg, 2 = lb
    public String countryCode;
    /**
     * 1-based gender choice, 0 while unset; see GenderDialogClickListener.
     */
    public int genderIndex;
    /**
     * Height is held in centimetres whatever heightUnit says.
     */
    public double heightCm;
    public long heightUnit = 1; // 1 = cm, 2 = feet and inches

    /**
     * hasPrefilledEmail is set when the activity is launched with EMAIL_EXTRA, and submitting is
     * set once a submission starts. emailEditable is true only when the signed-in user has no
     * email; it enables the email field and routes the submission through the availability check.
     */
    public boolean hasPrefilledEmail = false;
    public boolean submitting = false;
    public boolean emailEditable = false;
    /**
     * Pattern read from remote config; it is used both as the typing filter and for the match at
     * submit time.
     */
    public String displayNameRegex;

    /**
     * A clickable span that opens its URL in a custom tab tinted with the theme's primary colour.
     * It holds the context weakly so that a span kept by a TextView does not keep the activity
     * alive.
     */
    public static final class LinkSpan extends ClickableSpan {

        public final WeakReference<Context> contextRef;
        public final String url;
        public final app.webview.CustomTabsLauncher customTabsIntent;

        public LinkSpan(Context c, String url) {
            this.contextRef = new WeakReference<>(c);
            this.url = url;

            TypedValue colorTypedValue = new TypedValue();
            c.getTheme().resolveAttribute(R.attr.colorPrimary, colorTypedValue, true);
            // With resolveRefs true, data holds the resolved colour value rather than a reference.
            int color = colorTypedValue.data;

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Forces full alpha so the toolbar colour is opaque; for example, 0x3366CC becomes
            // 0xFF3366CC.
            Integer colorInt = (color | 0xFF000000);
            // Sets by hand the custom-tabs extras: the title is shown, a session key with a null
            // binder is added, instant apps are allowed, and the toolbar colour and share state
            // are set.
            intent.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 1);
            if (!intent.hasExtra("android.support.customtabs.extra.SESSION")) {
                Bundle b = new Bundle();
                b.putBinder("android.support.customtabs.extra.SESSION", null);
                intent.putExtras(b);
            }
            intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);
            Bundle b = new Bundle();
            if (colorInt != null) {
                b.putInt("android.support.customtabs.extra.TOOLBAR_COLOR", colorInt);
            }
            intent.putExtras(b);
            intent.putExtra("androidx.browser.customtabs.extra.SHARE_STATE", 0);

            // The intent is built once per span and reused; each click only replaces its data URI.
            customTabsIntent = new app.webview.CustomTabsLauncher(intent, null);
        }

        @Override
        public void onClick(View view) {
            Context context = contextRef.get();
            // If the context has already been collected, the click does nothing.
            if (context != null) {
                // open the url in a custom tab
                Uri uri = Uri.parse(url);
                customTabsIntent.intent.setData(uri);
                androidx.core.content.ContextCompat.startActivity(context, customTabsIntent.intent, null);
            }
        }

    }

    /**
     * Reacts to the account job's broadcasts. After success it goes to the splash screen as a
     * first install only when the email came neither from the intent nor from manual entry and the
     * current user's email is verified; in every other case it goes to email verification. Both
     * targets clear the task, so back cannot return to sign-up.
     */
    public BroadcastReceiver accountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (CreateAccountJobIntentService.ACTION_ACCOUNT_CREATED.equals(intent.getAction())) {
                Intent nextIntent;
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                boolean isVerified = user != null && user.isEmailVerified();
                if (!hasPrefilledEmail && !emailEditable && isVerified) {
                    nextIntent = new Intent(SignUpActivity.this, SplashScreenActivity.class);
                    nextIntent.putExtra(SplashScreenActivity.FIRST_INSTALL_EXTRA, true);
                } else {
                    nextIntent = new Intent(SignUpActivity.this, VerifyEmailActivity.class);
                }
                nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(nextIntent);
            } else if (CreateAccountJobIntentService.ACTION_ACCOUNT_CREATION_ERROR.equals(intent.getAction())) {
                progressBar.setVisibility(View.INVISIBLE);
                Toast.makeText(SignUpActivity.this, R.string.g_msg_unexpected_error, Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Turns every input and the submit button on or off together, locking the form while a request
     * is pending. The email field is changed only when it is editable, so a fixed email stays
     * disabled after the form is re-enabled.
     */
    public static void setFormEnabled(SignUpActivity activity, boolean isEnabled){
        if (activity.emailEditable) {
            activity.emailInput.setEnabled(isEnabled);
        }
        activity.displayNameInput.setEnabled(isEnabled);
        activity.countryInput.setEnabled(isEnabled);
        activity.birthdateInput.setEnabled(isEnabled);
        activity.genderInput.setEnabled(isEnabled);
        activity.massInput.setEnabled(isEnabled);
        activity.heightInput.setEnabled(isEnabled);
        activity.tosCheckBox.setEnabled(isEnabled);
        activity.submitButton.setEnabled(isEnabled);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // The current configuration is copied and its fontScale pinned to 1, so the user's system
        // text size does not resize this screen's text.
        Configuration overrideConfiguration = new Configuration(newBase.getResources().getConfiguration());
        overrideConfiguration.fontScale = 1.0f; // disable font scaling
        applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A touch outside a focused field clears its focus before normal dispatch.
        AppUtils.clearFocusOnOutsideTouch(this, event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        // Backing out before a submission starts signs out any signed-in user; once submitting is
        // set, the session is kept.
        if (!submitting) {
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                AuthHelper.signOutAndNavigate(this, true);
            }
        }
        // Runs after the sign-out call whatever that call does, so the activity still closes.
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        com.google.firebase.remoteconfig.FirebaseRemoteConfig config = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();
        // The display-name pattern read here feeds both DisplayNameFilter and
        // SubmitClickListener's check at submit time.
        displayNameRegex = config.e("regex_display_name");

        Toolbar toolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(R.string.g_create_account);
        }

        // One receiver handles both account outcomes; onDestroy unregisters it.
        localBroadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this);
        IntentFilter accountFilter = new IntentFilter(CreateAccountJobIntentService.ACTION_ACCOUNT_CREATED);
        accountFilter.addAction(CreateAccountJobIntentService.ACTION_ACCOUNT_CREATION_ERROR);
        localBroadcastManager.registerReceiver(accountReceiver, accountFilter);

        emailInput = findViewById(R.id.tiet_email);
        displayNameInput = findViewById(R.id.tiet_display_name);
        countryInput = findViewById(R.id.tiet_country);
        birthdateInput = findViewById(R.id.tiet_birthdate);
        genderInput = findViewById(R.id.tiet_gender);
        massInput = findViewById(R.id.tiet_mass);
        heightInput = findViewById(R.id.tiet_height);
        emailLayout = findViewById(R.id.til_email);
        displayNameLayout = findViewById(R.id.til_display_name);
        countryLayout = findViewById(R.id.til_country);
        birthdateLayout = findViewById(R.id.til_birthdate);
        genderLayout = findViewById(R.id.til_gender);
        massLayout = findViewById(R.id.til_mass);
        heightLayout = findViewById(R.id.til_height);
        tosCheckBox = findViewById(R.id.cb_tos_and_pp);
        tosTextView = findViewById(R.id.tv_tos_and_pp);
        progressBar = findViewById(R.id.pb_main);
        progressBar.setVisibility(View.INVISIBLE);
        submitButton = findViewById(R.id.mbtn_create_account);

        displayNameInput.setOnEditorActionListener(new DoneEditorActionListener());
        DisplayNameFilter displayNameFilter = new DisplayNameFilter(displayNameRegex);
        // setFilters replaces any filters the field already had, such as a maximum length set in
        // the layout.
        displayNameInput.setFilters(new InputFilter[]{displayNameFilter});

        // There are three launch cases: an email from the intent; a signed-in user, whose email is
        // shown if present and otherwise made editable; or neither, which finishes the activity.
        // finish() does not end onCreate, so the rest of the setup still runs.
        prefilledEmail = getIntent().getStringExtra(EMAIL_EXTRA);
        String password = getIntent().getStringExtra(PASSWORD_EXTRA);
        FocusKeyboardListener focusKeyboardListener = new FocusKeyboardListener();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        if (prefilledEmail != null) {
            hasPrefilledEmail = true;
            emailInput.setText(prefilledEmail);
        } else if (user != null) {
            // A null or empty value makes the email editable; otherwise it is shown read-only.
            if (user.K() == null || user.K().length() == 0) {
                 emailEditable = true;
            } else {
                emailInput.setText(user.K());
            }
            displayNameInput.setText(user.J());
        } else {
            finish();
        }
        // Disabled unless emailEditable, and SubmitClickListener skips email validation when the
        // field is disabled.
        emailInput.setEnabled(emailEditable);
        // A null key listener stops typing but keeps clicks, and the soft keyboard is suppressed,
        // so the picker dialog is the only way to set this field. Birthdate, gender, mass and
        // height use the same setup.
        countryInput.setKeyListener(null);
        countryInput.setShowSoftInputOnFocus(false);
        countryInput.setOnFocusChangeListener(focusKeyboardListener);
        countryInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String dialogTitle = getString(R.string.g_select_country);
                CountryPickerDialog picker = new CountryPickerDialog();
                Bundle dialogArgs = new Bundle();
                dialogArgs.putString("dialogTitle", dialogTitle);
                picker.setArguments(dialogArgs);
                picker.setCountries(CountryCode.getAll());
                picker.listener = new OnCountrySelectedListener() {

                    @Override
                    public void onCountrySelected(String countryName, String countryCode, String dialCode, int flagDrawableResId) {
                        // A Locale built from the region code alone gives the country name in the
                        // device language; the code itself is stored for submission.
                        Locale locale = new Locale("", countryCode);
                        countryInput.setText(locale.getDisplayCountry());
                        SignUpActivity.this.countryCode = countryCode;
                        picker.dismiss();
                    }

                };
                picker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
            }
        });
        birthdateInput.setKeyListener(null);
        birthdateInput.setShowSoftInputOnFocus(false);
        birthdateInput.setOnFocusChangeListener(focusKeyboardListener);
        // Captured once in onCreate, so a picker opened with no prior selection opens at the time
        // the screen was created.
        final long todayMillis = Instant.now().toEpochMilli();
        birthdateInput.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // DateValidatorPointBackward.now() disables dates after now, so future birthdates
                // cannot be picked; the age limit is checked only at submit.
                com.google.android.material.datepicker.CalendarConstraints.DateValidator constraints = com.google.android.material.datepicker.DateValidatorPointBackward.now();
                long openAtMillis = SignUpActivity.this.birthdateMillis;
                // 0 means no birthdate has been picked yet, so the picker opens on today rather
                // than at the epoch.
                if (SignUpActivity.this.birthdateMillis == 0) {
                    openAtMillis = todayMillis;
                }
                com.google.android.material.datepicker.CalendarConstraints.Builder constraintsBuilder = new com.google.android.material.datepicker.CalendarConstraints.Builder();
                constraintsBuilder.setOpenAt(openAtMillis);
                constraintsBuilder.setValidator(constraints);
                MaterialDatePicker.Builder materialDatePickerBuilder = MaterialDatePicker.Builder.datePicker();
                materialDatePickerBuilder.setSelection(openAtMillis);
                materialDatePickerBuilder.setCalendarConstraints(constraintsBuilder.build());
                CharSequence hint = birthdateInput.getHint();
                // Throws if the layout gives the field no hint, since the hint doubles as the
                // picker title.
                Objects.requireNonNull(hint);
                materialDatePickerBuilder.setTitleText(hint.toString());

                MaterialDatePicker materialDatePicker = materialDatePickerBuilder.build();

                materialDatePicker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener() {
                    @Override
                    public void onPositiveButtonClick(Object selection) {
                        // The selection is UTC midnight of the chosen day, so formatting in UTC
                        // with a fixed US locale shows that same day; for example, 946684800000
                        // shows as 1/1/00.
                        birthdateMillis = (Long) selection;
                        Instant instant = Instant.ofEpochMilli(birthdateMillis);
                        DateTimeFormatter formatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT)
                                .withLocale(Locale.US)
                                .withZone(ZoneId.of("UTC"));
                        String dateText = formatter.format(instant);
                        birthdateInput.setText(dateText);
                    }
                });

                // Show the date picker dialog (MaterialDatePicker) using FragmentManager
                materialDatePicker.show(SignUpActivity.this.getSupportFragmentManager(), materialDatePicker.toString());
            }
        });
        // The order fixes the meaning of genderIndex: 1 is male, 2 is female and 3 is other.
        final String[] genders = {getString(R.string.g_male), getString(R.string.g_female), getString(R.string.g_other)};
        genderInput.setKeyListener(null);
        genderInput.setShowSoftInputOnFocus(false);
        genderInput.setOnFocusChangeListener(focusKeyboardListener);
        genderInput.setOnClickListener(new GenderClickListener(this, genders));
        massInput.setKeyListener(null);
        massInput.setShowSoftInputOnFocus(false);
        massInput.setOnFocusChangeListener(focusKeyboardListener);
        massInput.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog opens in the last chosen unit, with the stored kilograms turned into
                // pounds rounded to one decimal; for example, 70 kg opens as 154.3 lb. With no
                // mass yet, it opens at 0.
                long initialMassUnit = massUnit;
                double initialMass = 0;
                if (massUnit == 1) {
                    initialMass = massKg;
                } else if (massUnit == 2) {
                    initialMass = AppUtils.roundTo(massKg * 2.2046226, 1);
                }

                MassPickerDialog.MassPickerListener listener = new MassPickerDialog.MassPickerListener() {
                    @Override
                    public void onMassSelected(long unit, double mass) {
                        // Kilograms are stored as given; pounds are converted with four decimals,
                        // so 154.3 lb stores 69.9893 kg.
                        massUnit = unit;

                        if (unit == 1) { // Kilograms
                            String formattedMass = String.format(Locale.US, "%.1f", mass) + " " + getString(R.string.unit_mass_kilograms);
                            massInput.setText(formattedMass);
                            massKg = mass;
                         } else if (unit == 2) { // Pounds
                            String formattedMass = String.format(Locale.US, "%.1f", mass) + " " + getString(R.string.unit_mass_pounds);
                            massInput.setText(formattedMass);
                            massKg = AppUtils.roundTo(mass / 2.2046226, 4);
                        }
                    }
                };

                MassPickerDialog dialog = new MassPickerDialog();
                dialog.listener = listener;
                dialog.unit = initialMassUnit;
                dialog.value = initialMass;
                dialog.show(getSupportFragmentManager(), "TAG_MASS_PICKER");
            }
        });
        heightInput.setKeyListener(null);
        heightInput.setShowSoftInputOnFocus(false);
        heightInput.setOnFocusChangeListener(focusKeyboardListener);
        heightInput.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int initialFeetOrCentimeters = 0;
                int initialInches = 0;

                // Splits the stored centimetres for the dialog. In centimetres the value is
                // truncated. In feet, the whole 30.48 cm steps give the feet and the remainder,
                // rounded, gives the inches; for example, 180 cm gives 5 ft (152.4 cm), and 27.6 /
                // 2.54 = 10.87 rounds to 11 in.
                if (heightUnit == 1){
                    initialFeetOrCentimeters = (int) heightCm;
                } else if (heightUnit == 2) {
                    initialFeetOrCentimeters = (int) (heightCm / 30.48D);
                    initialInches = (int) AppUtils.roundTo( (heightCm - initialFeetOrCentimeters * 30.48D) / 2.54D, 0);
                }

                HeightPickerDialogFragment.HeightListener listener = new HeightPickerDialogFragment.HeightListener() {
                    @Override
                    public void onHeightSelected(long unit, int firstValue, int secondValue) {
                        // Whatever the unit, heightCm is stored in centimetres; for example, 5 ft
                        // 11 in gives 152.4 + 27.94 = 180.34 cm.
                        heightUnit = unit;
                        if (unit == 1) { // Centimeters
                            String formattedFeetOrCentimeters = String.valueOf(firstValue) + " " + getString(R.string.unit_height_cm);
                            heightInput.setText(formattedFeetOrCentimeters);
                            heightCm = (double) firstValue;
                        } else if (unit == 2) { // Feet and Inches
                            String formattedFeetOrCentimeters = String.valueOf(firstValue) + " " + getString(R.string.unit_height_feet) + " ";
                            String formattedInches = String.valueOf(secondValue) + " " + getString(R.string.unit_height_inches);
                            heightInput.setText(formattedFeetOrCentimeters + formattedInches);
                            heightCm = firstValue * 30.48D + secondValue * 2.54D;
                        }
                    }
                };

                // The dialog's fields are set directly before it is shown, so it opens with the
                // split values computed above.
                long initialUnit = heightUnit;
                HeightPickerDialogFragment dialog = new HeightPickerDialogFragment();
                dialog.listener = listener;
                dialog.unit = initialUnit;
                dialog.initialFirst = initialFeetOrCentimeters;
                dialog.initialSecond = initialInches;
                dialog.show(getSupportFragmentManager(), "TAG_HEIGHT_PICKER");
            }
        });
        // The password from the intent goes to the submit listener, which forwards it to the
        // account job.
        submitButton.setOnClickListener(new SubmitClickListener(this, password));

        // Each link label is wrapped in a LinkSpan whose URL comes from a string resource and the
        // host string. expandTemplate then puts both labels into the template's ^1 and ^2
        // placeholders. LinkMovementMethod is what lets the spans receive clicks.
        CharSequence tosText = new SpannableStringBuilder(getString(R.string.g_terms_of_service));
        CharSequence ppText = new SpannableStringBuilder(getString(R.string.g_privacy_policy));
        ((SpannableStringBuilder) tosText).setSpan(new LinkSpan(this, getString(R.string.url_terms_of_service, getString(R.string.host))), 0, tosText.length(), 0);
        ((SpannableStringBuilder) ppText).setSpan(new LinkSpan(this, getString(R.string.url_privacy_policy, getString(R.string.host))), 0, ppText.length(), 0);
        CharSequence template = getString(R.string.g_msg_sign_up_accept_tos_and_pp);
        CharSequence result = TextUtils.expandTemplate(template, tosText, ppText);
        tosTextView.setMovementMethod(LinkMovementMethod.getInstance());
        tosTextView.setText(result);
    }

    @Override
    public void onDestroy() {
        // Guarded in case the manager was never set.
        if (localBroadcastManager != null) localBroadcastManager.unregisterReceiver(accountReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow takes the same path as back, including the sign-out before a
        // submission.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
