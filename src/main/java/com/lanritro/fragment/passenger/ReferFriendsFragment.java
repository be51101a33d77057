/*
 * Shows the user's referral code and the benefit each side receives, and lets the user share an
 * invitation. onCreateView builds the views and loads cached credit details from preferences so
 * that sharing works at once, then starts a credit balance request. ReferCreditApiResult replaces
 * the cached model, writes the raw JSON and the rounded balance back to preferences, and fills the
 * two text views. A tap on refer now builds the share text from whichever model is current.
 */
package com.lanritro.fragment.passenger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanritro.R;
import com.lanritro.model.CreditModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.ui.AbstractFragment;
import com.lanritro.utils.AppPreferenceManager;
import com.lanritro.utils.CommonUtils;

public class ReferFriendsFragment extends AbstractFragment
{
    private Button btnReferNow;
    private View view;
    private CreditModel creditModel;
    private Activity activity;
    private TextView txtReferString,txtReferCode;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_referral,null);
        activity = getActivity();
        initView(view);
        // The cached details may be absent; creditModel then stays null until the request returns,
        // and until then the share button does nothing.
        String creditDetails = appPreferenceManager.getCreditDetailsData();
        creditModel = new Gson().fromJson(creditDetails, CreditModel.class);

        creditApiCall();
        return view;
    }

    public void initView(View view) {
        super.initUI(view);
        txtHeader.setText(getResources().getString(R.string.menu_refer_friends));
        btnReferNow = (Button) view.findViewById(R.id.btn_refer_now);
        txtReferString = (TextView) view.findViewById(R.id.txt_refer_string);
        txtReferCode = (TextView) view.findViewById(R.id.txt_refer_code);
        ibtnRefresh.setVisibility(View.GONE);
        btnReferNow.setTypeface(null, Typeface.BOLD);
        btnReferNow.setOnClickListener(new onReferNowClick());
    }

    private class onReferNowClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Nothing is shared until a model with a referral code is available.
            if(creditModel != null && creditModel.getReferralCode()!= null) {
                String appPackageName = activity.getPackageName();
                String string = "https://play.google.com/store/apps/details?id=" + appPackageName;
                // The "referralCode" placeholder in refer_text is replaced by the code. The
                // currency symbol, the friend's rounded benefit, a blank line and the store
                // listing address follow. Html.fromHtml turns the address into styled text, which
                // the concatenation flattens back to a plain string.
                String referString = getString(R.string.refer_text).replace("referralCode",creditModel.getReferralCode())+" "+
                        CommonUtils.getSettingsApiModel(new AppPreferenceManager(getActivity()).getAppSettingsData()).getCurrencySymbol().trim()+
                        CommonUtils.getInstance().getRoundOffValue(creditModel.getReceiverBenefit()) + "\n\n" +
                        Html.fromHtml(string);

                // A plain-text ACTION_SEND lets the user pick any app that accepts shared text.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, referString);
                activity.startActivity(sendIntent);
            }
        }
    }

    /**
     * Opens this package's store page through the market URI scheme.
     */
    public void goToPlayStore(){
        final String appPackageName = activity.getPackageName();
        Uri uri = Uri.parse("market://details?id=" + appPackageName);
        startActivity(new Intent(Intent.ACTION_VIEW,uri));
    }

    private void referApp(String shareString){
    }

    /**
     * A progress message shows while the request runs, and the result arrives in
     * ReferCreditApiResult.
     */
    private void creditApiCall() {
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getCreditBalanceApiTask(activity,new ReferCreditApiResult());
        apiCallAsyncTask.setProgressBarVisible(true);
        apiCallAsyncTask.setProgressBarMessage(activity.getString(R.string.please_wait));
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    private class ReferCreditApiResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            // The local creditModel shadows the field; a parsed result is copied into the field
            // so the share button uses it.
            CreditModel creditModel = new Gson().fromJson(result, CreditModel.class);
            if(creditModel != null) {
                ReferFriendsFragment.this.creditModel = creditModel;
                // The raw JSON is saved so the next onCreateView can show these details before its
                // own request finishes.
                appPreferenceManager.setCreditDetailsData(result);

                // The balance is rounded to a whole number before it is stored; for example, 12.5
                // becomes "13" and 12.4 becomes "12".
                int amount =  (int) Math.round(creditModel.getCredit());
                appPreferenceManager.setCreditBalance(""+amount);
                // The myAmount and friendAmount placeholders become the sender and receiver
                // benefits, each written as the symbol, a space and the rounded value.
                String referString = activity.getResources().getString(R.string.refer_string)
                        .replace("myAmount",CommonUtils.getSettingsApiModel(new AppPreferenceManager(getActivity()).getAppSettingsData())
                                .getCurrencySymbol().trim()+" "+CommonUtils.getInstance().getRoundOffValue(creditModel.getSenderBenefit()))
                        .replace("friendAmount",CommonUtils.getSettingsApiModel(new AppPreferenceManager(getActivity()).getAppSettingsData())
                                .getCurrencySymbol().trim()+" "+CommonUtils.getInstance().getRoundOffValue(creditModel.getReceiverBenefit()));

                txtReferString.setText(referString);
                txtReferCode.setText(creditModel.getReferralCode());
            }
        }
    }
}
