/*
 * Shows the passenger's wallet as two tabs: a top-up form with the current balance, and a paged
 * list of past recharges. onCreateView binds the views, then requests the balance, and every
 * balance update goes through setWalletBalance, which formats it, caches it and tells the host
 * activity. A top-up sends the entered amount to the recharge API and, when the reply carries a
 * payment access code, opens the payment screen with the raw reply. The history tab pages through
 * records using the shared fields start, loadMore and rechargeHistoryModels. The scroll listener
 * and the history callback hand control back and forth through these fields.
 */
package com.lanritro.fragment.passenger;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lanritro.R;
import com.lanritro.adapter.WalletHistoryListAdapter;
import com.lanritro.app.SlidingFragmentActivity;
import com.lanritro.dialogs.CommonInfoDialog;
import com.lanritro.model.CreditModel;
import com.lanritro.model.RechargeHistoryModel;
import com.lanritro.model.RechargeListModel;
import com.lanritro.model.WalletInputModel;
import com.lanritro.model.WalletRechargeResponseModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.passenger.CCAvenueWalletActivity;
import com.lanritro.passenger.PassengerMenuActivity;
import com.lanritro.ui.AbstractFragment;
import com.lanritro.utils.AlertDialogMessage;
import com.lanritro.utils.AppPreferenceManager;
import com.lanritro.utils.CommonUtils;
import com.lanritro.utils.Logger;
import com.lanritro.utils.UiUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class WalletFragment extends AbstractFragment{
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private View view;
    private View fragmentView;
    private ImageButton ibtnRight;
    private ImageButton ibtnClearTextField, ibtnMenu, ibtnRefresh;
    private int selectedPosition;
    private CommonInfoDialog commonInfoDialog;
    private TextView txtCreditAmount, txtNoDataMessage;
    private RelativeLayout topupDetailView, historyDetailView;
    private View viewTopup,viewHistory;
    private double amount;
    private TextView yourBalance,topUpDetailTxt,txtTopUpAAmount;
    private SlidingFragmentActivity slidingFragmentActivity;
    private PassengerMenuActivity activity;
    private int multiCountryId;
    private Button btnTopupView,btnHistoryView,btnTopUp;
    private EditText etAmount;
    private String validationText;
    private ListView lvTransactionHistory;
    private WalletHistoryListAdapter transactionHistoryAdapter;
    private ArrayList<RechargeHistoryModel> rechargeHistoryModels;
    /**
     * Offset of the next history page sent to the API; it is reset to 0 whenever the history tab
     * is opened.
     */
    private int start = 0;
    /**
     * Becomes true only after a page has been parsed and false while a page request is pending, so
     * scrolling cannot fire duplicate requests.
     */
    private boolean loadMore = false;
    private int listPosition = 0;
    private WalletInputModel walletInputModel;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_wallet, container, false);
        // The host must be a PassengerMenuActivity, and initView also casts it to
        // SlidingFragmentActivity, so the same activity has to satisfy both types.
        activity = (PassengerMenuActivity) getActivity();
        // Must be set before initView, which reads the low-credit flag, the settings and the
        // cached balance from it.
        appPreferenceManager=new AppPreferenceManager(activity);
        initView(view);
        // Runs after initView because the reply goes to setWalletBalance, which writes into
        // txtCreditAmount.
        getCreditApi();
        initListener();
        setFont();
        return view;
    }

    @SuppressLint("ResourceAsColor")
    private void initView(View view) {
        super.initUI(view);
        fragmentView = view;
        //get menu buttons from top bar
        txtHeader.setText(activity.getResources().getString(R.string.wallet));
        ibtnMenu = (ImageButton) view.findViewById(R.id.ibtn_left);
        ibtnMenu.setVisibility(View.VISIBLE);
        // In low-credit mode the left button acts as a back button; MenuButtonOnClickListener
        // checks the same flag to decide what a click does.
        if(appPreferenceManager.getLowCreditStatus()){
            ibtnMenu.setImageResource(R.drawable.btn_back);
        }
        ibtnRight = (ImageButton) view.findViewById(R.id.ibtn_right);
        ibtnRight.setVisibility(View.GONE);

        ibtnClearTextField = (ImageButton) view.findViewById(R.id.ibtn_clear_text_field);
        etAmount = (EditText) view.findViewById(R.id.et_amount);
        ibtnRefresh = (ImageButton) view.findViewById(R.id.ibtn_refresh);
        ibtnRefresh.setVisibility(View.GONE);

        slidingFragmentActivity = (SlidingFragmentActivity) getActivity();

        yourBalance = (TextView)view.findViewById(R.id.txt_heading_amount);
        topUpDetailTxt = (TextView)view.findViewById(R.id.txt_amount_details);
        // The currency symbol plus " 50" is put into the message, matching the minimum of 50 that
        // the top-up click checks.
        validationText= String.format(activity.getString(R.string.top_up_validation_text),
                CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol()+" 50");
        topUpDetailTxt.setText(validationText);
        txtTopUpAAmount = (TextView)view.findViewById(R.id.txt_choose_amount);
        txtCreditAmount = (TextView)  view.findViewById(R.id.txt_credit_amount);
        // A cached balance is shown at once, until getCreditApi returns a fresh value.
        String credits = appPreferenceManager.getCreditBalance();
        if (!TextUtils.isEmpty(credits))
            setWalletBalance(credits);
        btnTopUp = (Button)view.findViewById(R.id.btn_topup);
        btnTopupView = (Button)view.findViewById(R.id.btn_topup_view);
        btnTopupView.setTextColor(activity.getResources().getColor(R.color.white));
        viewTopup = (View)view.findViewById(R.id.view_topup);
        topupDetailView = (RelativeLayout) view.findViewById(R.id.rlt_layout_topup_detail);
        topupDetailView.setVisibility(View.VISIBLE);
        viewTopup.setVisibility(View.VISIBLE);
        btnHistoryView = (Button)view.findViewById(R.id.btn_history_view);
        viewHistory = (View)view.findViewById(R.id.view_history);
        historyDetailView = (RelativeLayout) view.findViewById(R.id.rlt_layout_history_detail);
        historyDetailView.setVisibility(View.GONE);
        viewHistory.setVisibility(View.GONE);
        lvTransactionHistory = (ListView) view.findViewById(R.id.lv_wallet_history_list);
        txtNoDataMessage = (TextView) view.findViewById(R.id.txt_no_data);
    }

    private void initListener() {
        ibtnMenu.setOnClickListener(new MenuButtonOnClickListener());
        btnTopUp.setOnClickListener(new TopUpButtonOnClickListener());
        btnTopupView.setOnClickListener(new TopupViewOnclickListener());
        btnHistoryView.setOnClickListener(new HistoryViewOnclickListener());
        lvTransactionHistory.setOnScrollListener(new TransactionHistoryListOnscrollListener());
    }

    private void setFont() {
        Typeface typefaceRegular = UiUtils.getInstance().createTypeFace(getActivity(),
                "Varela-Regular.ttf");
        yourBalance.setTypeface(typefaceRegular);
        topUpDetailTxt.setTypeface(typefaceRegular);
        txtTopUpAAmount.setTypeface(typefaceRegular);
        btnTopupView.setTypeface(typefaceRegular);
        btnHistoryView.setTypeface(typefaceRegular);
        btnTopUp.setTypeface(typefaceRegular);
        etAmount.setTypeface(typefaceRegular);
    }
    /**
     * Uses pattern "0" with a '.' separator, so no fractional digits are kept and DecimalFormat's
     * default half-even rounding applies: 12.6 gives "13", 12.5 gives "12" and 13.5 gives "14".
     */
    public String formatFigureToTwoPlaces(double currentAmount) {
        Locale locale = Locale.getDefault();
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        symbols.setDecimalSeparator('.');
        DecimalFormat myFormatter = new DecimalFormat("0", symbols);

        return myFormatter.format(currentAmount);
    }
    private void getCreditApi() {
        ApiCallAsyncTask creditApiCallAsyncTask =  AsyncTaskForRequest.getCreditBalanceApiTask(activity,
                new CreditApiResult());
        creditApiCallAsyncTask.setProgressBarMessage(getString(R.string.please_wait));
        // The progress message is set before execute so that it shows while the balance request
        // runs.
        creditApiCallAsyncTask.execute(creditApiCallAsyncTask);
    }

    public void loadTopUpView(){
        topupDetailView.setVisibility(View.VISIBLE);
        btnTopupView.setTextColor(activity.getResources().getColor(R.color.white));
        btnHistoryView.setTextColor(activity.getResources().getColor(R.color.hint_text_color));
        viewTopup.setVisibility(View.VISIBLE);
        viewHistory.setVisibility(View.GONE);
        historyDetailView.setVisibility(View.GONE);
        txtNoDataMessage.setVisibility(View.GONE);
        hideKeyboard(btnTopupView);
        // Switching back to this tab fetches the balance again.
        getCreditApi();
    }
    public void loadHistoryView(){
        topupDetailView.setVisibility(View.GONE);
        btnTopupView.setTextColor(activity.getResources().getColor(R.color.hint_text_color));
        btnHistoryView.setTextColor(activity.getResources().getColor(R.color.white));
        viewTopup.setVisibility(View.GONE);
        viewHistory.setVisibility(View.VISIBLE);
        historyDetailView.setVisibility(View.VISIBLE);
        // The no-data label stays visible until the first page arrives and the callback decides
        // whether to hide it.
        txtNoDataMessage.setVisibility(View.VISIBLE);
        hideKeyboard(btnHistoryView);
        start = 0;
        listPosition = 0;
        // A new list drops any pages loaded earlier, so each visit to the tab starts again from
        // offset 0.
        rechargeHistoryModels = new ArrayList<RechargeHistoryModel>();
        callRechargeHistoryApi();
    }
    private void callRechargeHistoryApi() {
        RechargeHistoryResult rechargeHistoryResult = new RechargeHistoryResult();
        // The page requested is the one starting at the current value of start, which the scroll
        // listener moves forward.
        ApiCallAsyncTask callAsyncTask = AsyncTaskForRequest.getRechargeHistoryApiTask(activity, start ,
                rechargeHistoryResult);
        callAsyncTask.execute(callAsyncTask);
    }
    private void setAdapter() {
        // A new adapter is built for the whole list after each page, and status updates from rows
        // go back through TransactionStatusUpdateListener.
        transactionHistoryAdapter = new WalletHistoryListAdapter(activity, rechargeHistoryModels, appPreferenceManager, new WalletFragment.TransactionStatusUpdateListener());
        lvTransactionHistory.setAdapter(transactionHistoryAdapter);
        // Scrolls to the first row of the newest ten; for example, with 20 records the selection
        // is row 10, where the just-appended page begins.
        lvTransactionHistory.setSelection(rechargeHistoryModels.size()-10);
    }
    public void callRechargeAPI() {
        // walletInputModel is built by the top-up click just before this call.
        ApiCallAsyncTask callAsyncTask = AsyncTaskForRequest.getrechargeWalletApiCallAsyncTask(activity,
                walletInputModel, new WalletRechargeApiCallResult());
        callAsyncTask.execute(callAsyncTask);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
    private class MenuButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Leaving low-credit mode clears both flags, so the next time initView runs it shows
            // the normal menu icon, and then the first menu entry opens.
            if(appPreferenceManager.getLowCreditStatus()){
                appPreferenceManager.setLowCreditStatus(false);
                appPreferenceManager.setIsLowCreditUpdate(false);
                if (activity instanceof PassengerMenuActivity) {
                    activity.onMenuSelected(0);
                    activity.setMenuItem(0);
                }
            }else{
                // Outside low-credit mode the button opens or closes the sliding menu.
                slidingFragmentActivity.toggle();
            }
        }
    }
    public void setWalletBalance(String creditValue ){
        // Double.valueOf expects a numeric string. The sign is removed before rounding and added
        // back only in front of the currency symbol.
        String currentCredit = CommonUtils.formatFigureToTwoPlaces(Double.valueOf(creditValue));
        txtCreditAmount.setText(CommonUtils
                .getSettingsApiModel(appPreferenceManager.getAppSettingsData())
                .getCurrencySymbol()
                + " "
                + CommonUtils.getInstance().getRoundOffValue(Double.valueOf(Double.parseDouble(currentCredit.replace("-", "")))));
        // For a negative balance the text set above is replaced, so that "-12.50" is shown as "-",
        // then the symbol, a space and the rounded 12.50.
        if (currentCredit.contains("-")) {
            String unsignedCredit = currentCredit.replace("-", "");
            txtCreditAmount.setText("-"
                    + CommonUtils
                    .getSettingsApiModel(appPreferenceManager.getAppSettingsData())
                    .getCurrencySymbol()
                    + " "
                    + CommonUtils.getInstance().getRoundOffValue(
                    Double.valueOf(Double.parseDouble(unsignedCredit))));
        }
        // The stored balance keeps its sign.
        appPreferenceManager.setCreditBalance(currentCredit);
        // Lets the activity refresh its own copy of the credit after the cache has been written.
        if(activity instanceof PassengerMenuActivity){
            activity.updateCredit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On first display this follows the request made in onCreateView, and each later return to
        // the fragment fetches the balance again.
        getCreditApi();
    }

    private class ApiErrorOkButtonListener implements AlertDialogMessage.AlertDialogListener {

        @Override
        public void onAlertDialogOkButtonListener() {
        }
    }
    private class RechargeHistoryResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String result) {
            // Replies that arrive after the fragment has been detached, or replies that are null,
            // are dropped.
            if (getActivity() == null || result == null) {
                return;
            }
            // A reply that is an HTML page is treated as a server failure, and only a toast is
            // shown.
            if (result.contains("<!DOCTYPE html><html><head>")) {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
            } else {
                responseParser.setAlertDialogListener(new ApiErrorOkButtonListener());
                txtNoDataMessage.setText(getActivity().getResources().getString(R.string.data_unavailable));
                responseParser.setToShowErrorDialog(false);
                // The no-data label goes to the parser only when nothing has been loaded yet, so a
                // failed later page does not cover rows already shown.
                responseParser.setTxtErrorMsg(rechargeHistoryModels != null && rechargeHistoryModels.size() > 0 ? null : txtNoDataMessage);
                RechargeListModel tempModel = responseParser.getRechargeHistoryResponse(result);
                // The listener is cleared after parsing so that it does not stay attached to the
                // shared parser for other calls.
                responseParser.setAlertDialogListener(null);
                // A null model stops paging: loadMore stays false, so scrolling asks for nothing
                // more until the tab is opened again.
                if (tempModel == null) {
                    WalletFragment.this.loadMore = false;
                    txtNoDataMessage.setVisibility(View.GONE);
                } else {
                    // New records are appended after the earlier pages, and setAdapter then shows
                    // the whole list.
                    rechargeHistoryModels.addAll(tempModel.getRechargeLogsList());
                    if (rechargeHistoryModels != null && !rechargeHistoryModels.isEmpty()) {
                        txtNoDataMessage.setVisibility(View.GONE);
                    } else {
                        txtNoDataMessage.setVisibility(View.VISIBLE);
                    }
                    setAdapter();
                    // Paging is allowed again only after a page has been added.
                    WalletFragment.this.loadMore = true;
                }
            }
        }
    }
    private class HistoryViewOnclickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            loadHistoryView();
        }
    }
    private class TopupViewOnclickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            loadTopUpView();
        }
    }
    private class CreditApiResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String result) {
            Logger.debug("Credit Api Response:" + result);
            CreditModel creditModel1;
            try {
                // Gson returns null for a null reply. A syntax error returns early, so the cached
                // balance shown by initView stays as it is.
                creditModel1 = new Gson().fromJson(result, CreditModel.class);
            } catch (JsonSyntaxException e) {
                return;
            }
            if (creditModel1 != null) {
                setWalletBalance(String.valueOf(creditModel1.getCredit()));
            }
        }
    }
    private class TransactionStatusUpdateListener implements WalletHistoryListAdapter.StatusUpdateListener {

        @Override
        public void onStatusSuccess(String balance) {
            // Balance changes reported by list rows go through the same path as API balances, so
            // the label, the cache and the activity stay in step.
            setWalletBalance(balance);
        }
    }
    private class TopUpButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String topupAmount = etAmount.getText().toString();
            // An empty field only shows a toast, and no request is sent.
            if (topupAmount.isEmpty()) {
                Toast.makeText(activity, activity.getResources().getString(R.string.enter_amount_wallet), Toast.LENGTH_SHORT).show();
            } else{
            Double amount = Double.parseDouble(topupAmount);
                // The minimum top-up is 50, the same figure quoted in validationText; for example,
                // 49.99 is rejected and 50 is accepted.
                if (amount >= Double.parseDouble("50")) {
                    // A new input model is made for each valid click and read by callRechargeAPI.
                    walletInputModel = new WalletInputModel();
                    walletInputModel.setRechargeAmount(amount);
                    hideKeyboard(btnTopUp);
                    hideKeyboard(btnTopupView);
                    callRechargeAPI();
                }else {
                    // Bracket, parenthesis and brace characters are removed from the message
                    // before it is shown in the toast.
                    String formattedValidationText = validationText.replaceAll("[\\[\\](){}]","");
                    Toast.makeText(activity, formattedValidationText, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    private class WalletRechargeApiCallResult implements ApiCallAsyncTaskDelegate {


        @Override
        public void apiCallResult(String result) {
            Logger.debug("Recharge API response:" + result);
            if (getActivity() != null && result != null) {
                if (result.contains("<!DOCTYPE html><html><head>")) {
                    displayToastMessage(getActivity().getResources().getString(R.string.something_went_wrong));
                } else {
                    WalletRechargeResponseModel rechargeResponseModel = responseParser.getRechargeResponseModel(result);
                    if (rechargeResponseModel != null) {
                        // The payment screen opens only when the reply has payment details with a
                        // non-empty access code; other replies leave the screen unchanged.
                        if (rechargeResponseModel.getCcAvenueDetails() != null && !TextUtils.isEmpty(rechargeResponseModel.getCcAvenueDetails().getAccessCode())) {
                            Bundle bundle = new Bundle();
                            // The raw JSON reply is passed on, not the parsed model, so the next
                            // screen parses it again.
                            bundle.putString("walletRechargeResponseModel", result);
                            goToActivity(activity, CCAvenueWalletActivity.class, bundle);
                            // The amount is cleared only once the payment screen has been
                            // launched.
                            etAmount.setText("");
                        }
                    }
                }
            }
        }
    }
    private class TransactionHistoryListOnscrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Do Nothing
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // With firstVisibleItem made one-based, the sum below is greater than totalItemCount
            // only when the last row is on screen. For example, with 10 rows, 7 of them visible, a
            // first row of 3 gives 4+7=11>10, while a first row of 2 gives 10, which is not
            // greater.
            int currentPosition = firstVisibleItem + 1;

            // Load the next page once the end of the list is reached and the last page was full
            if (currentPosition + visibleItemCount > totalItemCount && rechargeHistoryModels != null && loadMore) {
                // More than 9 records since the last offset means the last page was full. With
                // start 0 and 10 records, 10-0>9 moves start to 10, while a page of 7 gives 7>9,
                // which is false, and paging stops.
                if (rechargeHistoryModels != null && (rechargeHistoryModels.size() - start > 9)) {
                    listPosition = currentPosition;
                    start = rechargeHistoryModels.size();
                    callRechargeHistoryApi();
                    // This blocks further requests until RechargeHistoryResult has added the page
                    // and set loadMore back to true.
                    loadMore = false;
                }
            }
        }
    }
}
