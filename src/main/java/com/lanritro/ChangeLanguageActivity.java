/*
 * Shows the saved language in the radio group. On Done it stores the chosen code and a changed
 * flag, applies the new locale to the app's Resources and the JVM default, then closes the screen.
 */
package com.lanritro;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.lanritro.ui.AbstractFragmentActivity;
import com.lanritro.utils.AppConstants;

import java.util.Locale;

/**
 * Settings → language: English or Swahili, stored in the preferences and applied to the app's
 * resources.
 */
public class ChangeLanguageActivity extends AbstractFragmentActivity {
    private RadioGroup rgLanguage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_language);
        initUI();
        setStatusBar();
    }

    @Override
    public void initUI() {
        super.initUI();
        txtHeader.setText(getString(R.string.scr_change_language));
        rgLanguage = (RadioGroup) findViewById(R.id.rg_language);
        // Any stored value other than the Swahili code, including none at all, selects English.
        rgLanguage.check(AppConstants.LANGUAGE_CODE_SWAHILI.equals(appPreferenceManager.getAppLanguage()) ? R.id.rb_swahili : R.id.rb_english);
        ((Button) findViewById(R.id.btn_done)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String language = rgLanguage.getCheckedRadioButtonId() == R.id.rb_swahili ? AppConstants.LANGUAGE_CODE_SWAHILI : AppConstants.LANGUAGE_CODE_ENGLISH;
                appPreferenceManager.setAppLanguage(language);
                // The changed flag is set next to the code; nothing in this class ever clears it.
                appPreferenceManager.setLanguageChangedStatus(true);
                Configuration configuration = getResources().getConfiguration();
                configuration.locale = new Locale(language);
                // Setting the JVM default as well makes locale-dependent formatting without an
                // explicit Locale follow the chosen language, not only string lookups.
                Locale.setDefault(configuration.locale);
                getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
                // Screens already on display keep the text they were inflated with until they are
                // re-created.
                finish();
            }
        });
    }
}
