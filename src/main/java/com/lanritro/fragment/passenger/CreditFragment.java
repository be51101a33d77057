/*
 * Shows the passenger's credit balance and lets them pick one of four fixed top-up amounts before
 * opening the payment screen. onCreateView inflates the layout, binds views, attaches listeners
 * and starts a balance request. It then defaults the selection to 2000. The radio listeners write
 * the shared amount field, and the continue listener reads it into the payment Intent. The balance
 * text is filled from stored preferences at setup, while the request's result only writes a newly
 * formatted balance back into preferences.
 */
package com.lanritro.fragment.passenger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanritro.R;
import com.lanritro.app.SlidingFragmentActivity;
import com.lanritro.model.CreditApiModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.passenger.CreditPaymentActivity;
import com.lanritro.passenger.PassengerMenuActivity;
import com.lanritro.ui.AbstractFragment;
import com.lanritro.utils.AlertDialogMessage;
import com.lanritro.utils.AppConstants;
import com.lanritro.utils.AppPreferenceManager;
import com.lanritro.utils.CommonUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CreditFragment extends AbstractFragment implements AppConstants {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private View fragmentView;
    private View view;
    private ImageButton ibtnRight;
    private ImageButton ibtnClearTextField;
    private ImageButton ibtnRefresh;
    private ImageButton ibtnMenu;
    private TextView txtAmount1;
    private TextView txtAmount2;
    private TextView txtAmount3;
    private TextView txtAmount4;
    private TextView txtCreditAmount;
    private Button btnContinue;
    private RadioButton rbtnAmount1;
    private RadioButton rbtnAmount2;
    private RadioButton rbtnAmount3;
    private RadioButton rbtnAmount4;
    /**
     * Selected top-up value. It is set to 2000 in onCreateView and to 2000, 5000, 10000 or 15000
     * by the radio listeners, and read by ContinueOnClickListener.
     */
    private int amount;
    /**
     * Host activity cached in onCreateView. Listeners and the API callback use it after the view
     * exists.
     */
    private Activity activity;
    private SlidingFragmentActivity slidingFragmentActivity;
    private String mParam1;
    private String mParam2;

    /**
     * The framework re-creates fragments through this no-argument constructor, so values must
     * travel in the arguments Bundle instead.
     */
    public CreditFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CreditFragment.
     */
    public static CreditFragment newInstance(String param1, String param2) {
        // Stores both strings in the arguments Bundle so onCreate can read them back, including
        // after re-creation.
        CreditFragment fragment = new CreditFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the plain constructor, leaving
        // mParam1 and mParam2 null.
        if(getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_credit, container, false);
        // Must be assigned before initView, which reads resources through activity.
        activity = this.getActivity();
        initView(view);
        initListener();
        // Started after the views are bound. The result updates preferences but not
        // txtCreditAmount.
        getCreditApi();

        //Set Default fixed Amount
        amount = 2000;
        // String.format fills the amount_pay_msg template with the int amount, e.g. 2000, matching
        // the first radio button checked in initView.
        btnContinue.setText(String.format(activity.getResources().getString(R.string.amount_pay_msg),amount));
        return view;
    }

    private void initView(View view){
        super.initUI(view);
        fragmentView = view;
        txtHeader.setText(activity.getResources().getString(R.string.app_credits));
        ibtnMenu = (ImageButton)view.findViewById(R.id.ibtn_left);
        ibtnMenu.setVisibility(View.VISIBLE);
        // In low-credit mode the left button shows a back icon. MenuButtonOnClickListener then
        // navigates away instead of toggling the sliding menu.
        if (appPreferenceManager.getLowCreditStatus()) {
            ibtnMenu.setImageResource(R.drawable.btn_back);
        }
        ibtnRight = (ImageButton)view.findViewById(R.id.ibtn_right);
        ibtnRight.setVisibility(View.GONE);
        ibtnClearTextField = (ImageButton)view.findViewById(R.id.ibtn_clear_text_field);
        ibtnRefresh = (ImageButton)view.findViewById(R.id.ibtn_refresh);
        ibtnRefresh.setVisibility(View.GONE);
        // The cast throws ClassCastException if the host activity is not a
        // SlidingFragmentActivity.
        slidingFragmentActivity = (SlidingFragmentActivity) getActivity();

        txtAmount1 = (TextView)view.findViewById(R.id.txt_amount1);
        txtAmount2 = (TextView)view.findViewById(R.id.txt_amount2);
        txtAmount3 = (TextView)view.findViewById(R.id.txt_amount3);
        txtAmount4 = (TextView)view.findViewById(R.id.txt_amount4);
        rbtnAmount1 = (RadioButton)view.findViewById(R.id.rbtn_first);
        rbtnAmount2 = (RadioButton)view.findViewById(R.id.rbtn_second);
        rbtnAmount3 = (RadioButton)view.findViewById(R.id.rbtn_third);
        rbtnAmount4 = (RadioButton)view.findViewById(R.id.rbtn_fourth);

        txtCreditAmount = (TextView)view.findViewById(R.id.txt_credit_amount);
        // Shows the balance cached in preferences, prefixed by the trimmed currency symbol from
        // the stored app settings, e.g. "$ 25".
        txtCreditAmount.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim()+" "+new AppPreferenceManager(activity).getCreditBalance());

        btnContinue = (Button)view.findViewById(R.id.btn_continue);
        btnContinue.setTypeface(createTypeFace("VarelaRound-Regular.ttf"));

        rbtnAmount1.setTag(1);
        rbtnAmount2.setTag(2);
        rbtnAmount3.setTag(3);
        rbtnAmount3.setTag(4);

        // Checking only the first button keeps the UI in step with the default amount of 2000.
        rbtnAmount1.setChecked(true);
        rbtnAmount2.setChecked(false);
        rbtnAmount3.setChecked(false);
        rbtnAmount4.setChecked(false);
    }

    private void initListener(){
        ibtnMenu.setOnClickListener(new MenuButtonOnClickListener());
        rbtnAmount1.setOnClickListener(new RadioButton1OnClickListener());
        rbtnAmount2.setOnClickListener(new RadioButton2OnClickListener());
        rbtnAmount3.setOnClickListener(new RadioButton3OnClickListener());
        rbtnAmount4.setOnClickListener(new RadioButton4OnClickListener());
        btnContinue.setOnClickListener(new ContinueOnClickListener());
    }

    private void getCreditApi(){
        GetCreditApiResult getCreditApiResult = new GetCreditApiResult();
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getCreditBalanceApiTask(activity, getCreditApiResult);
        apiCallAsyncTask.setProgressBarVisible(false);
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    /**
     * The "00" pattern gives at least two integer digits and no fraction digits, rounding
     * half-even. For example, 7.5 gives "08" and 1234.56 gives "1235". Locale.US symbols keep the
     * output independent of the device locale.
     */
    public String formatFigureToTwoPlaces(double number) {
        Locale.getDefault();

        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
        otherSymbols.setDecimalSeparator('.');

        DecimalFormat myFormatter = new DecimalFormat("00", otherSymbols);
        String output = myFormatter.format(number);
        return output;
    }

    /**
     * Resets all four labels to the unselected color and unchecks every button. Each radio
     * listener calls this first and then marks its own pair, so exactly one stays selected.
     */
    private void setDefaultRadioButton(){
        txtAmount1.setTextColor(getResources().getColor(R.color.credit_choose_amount_color));
        txtAmount2.setTextColor(getResources().getColor(R.color.credit_choose_amount_color));
        txtAmount3.setTextColor(getResources().getColor(R.color.credit_choose_amount_color));
        txtAmount4.setTextColor(getResources().getColor(R.color.credit_choose_amount_color));
        rbtnAmount1.setChecked(false);
        rbtnAmount2.setChecked(false);
        rbtnAmount3.setChecked(false);
        rbtnAmount4.setChecked(false);
    }

    /**
     * Passed to the response parser for its error dialog. Pressing OK needs no further action
     * here.
     */
    private class ApiErrorOkButtonListener implements AlertDialogMessage.AlertDialogListener {
        @Override
        public void onAlertDialogOkButtonListener() {

        }
    }

    /**
     * Each radio listener follows the same steps: clear all, check its own button, highlight its
     * label, set its fixed amount and refresh the button text.
     */
    private class RadioButton1OnClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            setDefaultRadioButton();
            rbtnAmount1.setChecked(true);
            txtAmount1.setTextColor(getResources().getColor(R.color.credit_amount_color));
            amount = 2000;
            btnContinue.setText(String.format(activity.getResources().getString(R.string.amount_pay_msg),amount));
        }
    }

    private class RadioButton2OnClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            setDefaultRadioButton();
            rbtnAmount2.setChecked(true);
            txtAmount2.setTextColor(getResources().getColor(R.color.credit_amount_color));
            amount = 5000;
            btnContinue.setText(String.format(activity.getResources().getString(R.string.amount_pay_msg),amount));
        }
    }

    private class RadioButton3OnClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            setDefaultRadioButton();
            rbtnAmount3.setChecked(true);
            txtAmount3.setTextColor(getResources().getColor(R.color.credit_amount_color));
            amount = 10000;
            btnContinue.setText(String.format(activity.getResources().getString(R.string.amount_pay_msg),amount));
        }
    }

    private class RadioButton4OnClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            setDefaultRadioButton();
            rbtnAmount4.setChecked(true);
            txtAmount4.setTextColor(getResources().getColor(R.color.credit_amount_color));
            amount = 15000;
            btnContinue.setText(String.format(activity.getResources().getString(R.string.amount_pay_msg),amount));
        }
    }

    private class ContinueOnClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Carries the chosen amount as the "Amount" int extra and isWallet=true. The activity
            // is started from the host activity with request code 9090, so the result goes to the
            // activity's onActivityResult.
            Intent bundle = new Intent(activity, CreditPaymentActivity.class);
            bundle.putExtra("Amount",amount);
            bundle.putExtra("isWallet",true);
            activity.startActivityForResult(bundle,9090);
        }
    }

    private class MenuButtonOnClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Leaving low-credit mode clears both preference flags. If the host is
            // PassengerMenuActivity, it then switches to menu item 0; on any other host only the
            // flags are cleared.
            if(appPreferenceManager.getLowCreditStatus()){
                appPreferenceManager.setLowCreditStatus(false);
                appPreferenceManager.setIsLowCreditUpdate(false);
                if(activity instanceof PassengerMenuActivity){
                    ((PassengerMenuActivity) activity).onMenuSelected(0);
                    ((PassengerMenuActivity)activity).setMenuItem(0);
                }
            }else{
                // In normal mode the button opens or closes the sliding menu.
                slidingFragmentActivity.toggle();
            }
        }
    }

    /**
     * Receives the raw response string from the balance request, parses it and stores the
     * resulting balance.
     */
    private class GetCreditApiResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String data) {
            // The dialog listener is set only for this parse and removed right after, so later
            // parses by the shared parser do not use it.
            responseParser.setAlertDialogListener(new ApiErrorOkButtonListener());
            CreditApiModel tempModel = responseParser.getCreditBalanceModel(data);
            responseParser.setAlertDialogListener(null);

            // A null model means parsing failed, and the stored balance is left unchanged.
            if(tempModel != null){
                // Double.parseDouble throws NullPointerException for a null value and
                // NumberFormatException for non-numeric text.
                String balance = formatFigureToTwoPlaces(Double.parseDouble(tempModel.getTaxijetCredits()));
                // This local instance shadows the inherited appPreferenceManager and writes
                // through a new manager built on activity.
                AppPreferenceManager appPreferenceManager = new AppPreferenceManager(activity);
                appPreferenceManager.setCreditBalance(balance);
                if(activity instanceof PassengerMenuActivity){
                }
            }
        }
    }

}
