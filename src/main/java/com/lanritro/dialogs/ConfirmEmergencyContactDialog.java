/*
 * Shows a dialog that collects an emergency contact's name and mobile number, prefilled from the
 * constructor, with a country-code spinner beside the number. On create it inflates the layout,
 * applies one custom typeface to every text view, wires the buttons and a watcher that strips
 * leading zeros, then fills the spinner. Add validates the fields in a fixed order, joins the
 * selected country code to the whitespace-free number and hands both to the
 * ContactConfirmationInterface. Cancel reports two empty strings and dismisses, which sets it
 * apart from a save, where the validated name is never empty.
 */
package com.lanritro.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lanritro.R;
import com.lanritro.adapter.CountryCodeEmergencyAdapter;
import com.lanritro.delegate.ContactConfirmationInterface;
import com.lanritro.ui.ActivityHelper;
import com.lanritro.ui.ActivityHelperImpl;
import com.lanritro.utils.CommonUtils;
import com.lanritro.utils.ValidationRule;

import java.util.Locale;

public class ConfirmEmergencyContactDialog extends Dialog {
    private EditText etName, etMobile;
    public Button btnCancel;
    public Button btnAdd;
    private Spinner spnCountryId;
    private RelativeLayout rltLayoutRoot;
    private Typeface typeFaceMyriad;
    private Activity activity;

    /**
     * Start as the prefill values given to the constructor and are overwritten with the final name
     * and full number when Add passes validation.
     */
    private String mobile, name;
    private ActivityHelper ah;
    private ContactConfirmationInterface contactConfirmationInterface;
    private String localeCode = "";

    public ConfirmEmergencyContactDialog(Activity activity, String name, String mobile,
                                         ContactConfirmationInterface contactConfirmationInterface) {
        super(activity);
        this.activity = activity;
        this.mobile = mobile;
        this.name = name;
        this.contactConfirmationInterface = contactConfirmationInterface;
        // The ActivityHelper built here creates the typeface in onCreate, so it must exist before
        // the dialog is shown.
        ah = new ActivityHelperImpl(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set and the typeface created before iniUI, because iniUI looks views up by
        // id and setAllTypeface applies typeFaceMyriad to them; reversing the order would find no
        // views or apply a null typeface.
        setContentView(R.layout.dialog_confirm_emergency_contact);
        getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        typeFaceMyriad = ah.createTypeFace("VarelaRound-Regular.ttf");
        iniUI();
        super.onCreate(savedInstanceState);
    }

    private void iniUI() {
        rltLayoutRoot = (RelativeLayout) findViewById(R.id.rlt_layout_root);
        btnAdd = (Button) findViewById(R.id.btn_add);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        spnCountryId = (Spinner) findViewById(R.id.spn_country_id);
        etMobile = (EditText) findViewById(R.id.et_mobile);
        etName = (EditText) findViewById(R.id.et_name);

        // Only non-empty prefill values are copied; null or empty leaves the field as the layout
        // defines it.
        if (!TextUtils.isEmpty(name))
            etName.setText(name);
        if (!TextUtils.isEmpty(mobile))
            etMobile.setText(mobile);
        setAllTypeface(rltLayoutRoot);
        // Listeners are attached after the prefill, so a passed-in number that starts with 0 keeps
        // its zero until the field is next edited, when the watcher checks the whole text.
        setListeners();
        setCountryCodeToSpinner();
    }

    private void setListeners() {
        btnCancel.setOnClickListener(new CancelClickListener());
        btnAdd.setOnClickListener(new AddClickListener());
        etMobile.addTextChangedListener(new MobileNumberTextWatcher());
    }

    /**
     * Walks the view tree depth first: a ViewGroup with children recurses into each child, and any
     * other TextView gets typeFaceMyriad. Button and EditText extend TextView, so they are
     * restyled too, while an empty ViewGroup or a non-text view is left alone.
     */
    private void setAllTypeface(View view) {
        if ((view instanceof ViewGroup)
                && (((ViewGroup) view).getChildCount() != 0)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setAllTypeface(((ViewGroup) view).getChildAt(i));

            }
        } else if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeFaceMyriad);
        }
    }

    /**
     * Reads the country code array from resources and, when the device language is "ar", swaps in
     * the Arabic list from CommonUtils before building the adapter. The initial selection is
     * whatever position CommonUtils reports for "+255".
     */
    private void setCountryCodeToSpinner() {
        String[] countryList = activity.getResources().getStringArray(
                R.array.array_country_code);
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("ar")) {
            countryList = CommonUtils.getInstance().getCountryListInArabic(
                    countryList);
        }
        CountryCodeEmergencyAdapter countryCodeAdapter = new CountryCodeEmergencyAdapter(
                activity, countryList);
        spnCountryId.setAdapter(countryCodeAdapter);
        spnCountryId.setSelection(CommonUtils.getInstance().getCountryCodePosition(
                "+255", activity));
    }

    public class DialogDelegate implements
            ContactConfirmationInterface {

        @Override
        public void setContactDetails(String contactName, String mobile) {
        }
    }

    /**
     * On a valid form, builds the stored number by prefixing the spinner's selected item text to
     * the whitespace-free input, e.g. selected "+255" and typed "712 345 678" give
     * "+255712345678". The keyboard is hidden before the callback runs, and this listener does not
     * dismiss the dialog itself.
     */
    public class AddClickListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View view) {

            boolean fieldsValid = areFieldsValid();
            if (fieldsValid) {

                mobile = spnCountryId.getSelectedItem()
                        .toString()
                        + getMobileNumber();
                name = etName.getText().toString();
                hideKeyboard();
                sendcontactDetails(name, mobile);

            }
        }
    }

    /**
     * Reports two empty strings through the callback before dismissing, so the receiver hears back
     * even when the user leaves with this button.
     */
    public class CancelClickListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View view) {
            sendcontactDetails("", "");
            dismiss();
        }
    }

    /**
     * Forwards straight to the interface passed to the constructor, which must be non-null for
     * either button to work.
     */
    public void sendcontactDetails(String name, String number) {
        contactConfirmationInterface.setContactDetails(name, number);

    }

    /**
     * Checks run in a fixed order and stop at the first failure, each showing its own toast:
     * trimmed name empty, number empty, fewer than 7 characters, starts with "+", then
     * ValidationRule.isPhoneNumber. Whitespace is stripped first, so "12 34 5" becomes "12345" and
     * fails the length check. The last three failures also move focus to the number field.
     */
    private boolean areFieldsValid() {
        boolean isFormValid = false;
        String mobile = getMobileNumber();
        String name = etName.getText().toString().trim();
        if (name == null || name.equalsIgnoreCase("")) {
            showToast(activity.getResources().getString(
                    R.string.msg_user_name));
            return isFormValid;
        }
        if (mobile == null || mobile.equalsIgnoreCase("")) {
            showToast(activity.getResources().getString(
                    R.string.msg_empty_mobile));
            return isFormValid;
        }
        if (mobile.length() < 7) {
            showToast(activity.getResources().getString(
                    R.string.invalid_mobile));
            etMobile.requestFocus();
            return isFormValid;
        } else if (mobile.startsWith("+")) {
            showToast(activity.getResources().getString(R.string.invalid_mobile_country_code));
            etMobile.requestFocus();
            return isFormValid;
        } else if (!ValidationRule.isPhoneNumber(mobile)) {
            showToast(activity
                    .getResources()
                    .getString(R.string.invalid_mobile_digits_only));
            etMobile.requestFocus();
            return isFormValid;
        } else {
            isFormValid = true;
        }

        return isFormValid;
    }

    /**
     * Tests only the first character, so the string must be non-empty, since charAt(0) throws on
     * "". "9abc" passes and "+9" does not.
     */
    public boolean isMobileNumber(String mobile) {
        int character = mobile.charAt(0);
        return Character.isDigit(character);
    }

    public void showToast(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Hides the soft keyboard using the focused view's window token; when nothing in the dialog
     * has focus it does nothing.
     */
    private void hideKeyboard() {

        View v = this.getCurrentFocus();

        if (v != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    private String getFormattedContactNumber(String contact) {
        String finalContact = contact;

        if (contact.startsWith("+95") || contact.startsWith("+91")) {
            finalContact = contact.substring(3, contact.length());
        }

        try {
            finalContact = Long.valueOf(finalContact).toString();
        } catch (Exception e) {
            if (finalContact.charAt(0) == '0') {
                finalContact = contact.substring(1, contact.length());
            }
        }

        return finalContact;
    }

    /**
     * Removes every run of whitespace, so "071 23" becomes "07123"; an empty field returns the
     * empty string unchanged.
     */
    private String getMobileNumber() {
        String mobileNumber = etMobile.getText().toString();
        if (!TextUtils.isEmpty(mobileNumber)) {
            mobileNumber = mobileNumber.replaceAll("\\s+", "");
        }
        return mobileNumber;
    }

    private class MobileNumberTextWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable arg0) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Drop a leading zero as soon as it is typed
            if (etMobile.getText().toString().startsWith("0")) {
                // Replacing the text fires this watcher again, so a run of zeros is removed one
                // per call until none leads, e.g. "007" goes to "07" and then to "7".
                etMobile.setText(etMobile.getText().delete(0, 1));
            }
        }

    }

}
