/*
 * Presents four login buttons and, when one is tapped, opens LoginActivity with a LOGIN_TYPE extra
 * naming the chosen role. onCreate inflates the layout and binds the buttons in initUi. That must
 * happen before initListener, because the click handlers are set on those button fields. It then
 * starts an app-settings request, and the reply is stored in preferences only if it parses.
 */
package com.lanritro;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.ui.AbstractFragmentActivity;

public class LoginChooserActivity extends AbstractFragmentActivity{


    /**
     * Holds this activity so the inner listener classes can pass it to goToActivity.
     */
    private Activity activity;
    private Button btnOperator;
    private Button btnDriverLogin;
    private Button btnCustomerLogin;
    private Button btnBusinessOwner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_chooser);
        activity = this;
        initUi();
        initListener();
        setStatusBar();
        // The app settings (currency, distance unit, payment provider) are fetched at the start
        // and stored for every screen that reads getAppSettingsData().
        ApiCallAsyncTask appSettingsApiTask = AsyncTaskForRequest.callAppSettingsApiTask(this, new AppSettingsApiResult());
        appSettingsApiTask.execute(appSettingsApiTask);
    }

    /**
     * Handles the app-settings reply. A null result, or one the parser cannot turn into a settings
     * model, is not stored, so any earlier stored settings stay as they were.
     */
    private class AppSettingsApiResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            if (result != null && responseParser.getAppSettingsModel(result) != null) {
                appPreferenceManager.setAppSettingsData(result);
            }
        }
    }

    private void initUi() {
        btnOperator = (Button)findViewById(R.id.btn_operator);
        btnCustomerLogin = (Button) findViewById(R.id.btn_customer);
        btnDriverLogin = (Button) findViewById(R.id.btn_driver);
        btnBusinessOwner = (Button)findViewById(R.id.btn_business_owner);

    }

    private void initListener() {

        // The four listeners differ only in the LOGIN_TYPE string; for example, the driver button
        // sends "Driver Login".
        btnDriverLogin.setOnClickListener(new onDriverLoginClick());
        btnBusinessOwner.setOnClickListener(new onBusinessOwnerClick());
        btnCustomerLogin.setOnClickListener(new onCustomerLoginClick());
        btnOperator.setOnClickListener(new onOperatorClick());
    }

    private class onBusinessOwnerClick implements View.OnClickListener{


        @Override
        public void onClick(View v) {
            // The business-owner button sends "Corporate Login", so it opens the same
            // LoginActivity as the other roles and differs only in this extra.
            Bundle  extra=new Bundle();
            extra.putString("LOGIN_TYPE","Corporate Login");
            goToActivity(activity, LoginActivity.class,extra);
        }
    }

    private class onDriverLoginClick implements View.OnClickListener{


        @Override
        public void onClick(View v) {
            Bundle  extra=new Bundle();
            extra.putString("LOGIN_TYPE","Driver Login");
            goToActivity(activity,LoginActivity.class,extra);
        }
    }

    private class onOperatorClick implements View.OnClickListener{


        @Override
        public void onClick(View v) {
            Bundle  extra=new Bundle();
            extra.putString("LOGIN_TYPE","Operator Login");
            goToActivity(activity,LoginActivity.class,extra);
        }
    }

    private class onCustomerLoginClick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            Bundle  extra=new Bundle();
            extra.putString("LOGIN_TYPE","Customer Login");
            goToActivity(activity,LoginActivity.class,extra);
        }
    }
}
