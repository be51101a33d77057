/*
 * Shows the outcome of a mobile money payment for one tour and routes the user onward. onCreate
 * binds the views, reads tourId and the pending payment JSON from the intent, then requests the
 * transaction status. TigoTransactionApiCallResult parses the reply into transactionModel, and
 * setData fills the screen from it. The OK button, the header's left button and back all go
 * through goToMainScreen. A successful transaction opens PassengerMenuActivity with a
 * completed-payment summary built from the pending payment JSON; anything else asks the server for
 * pending payments and opens MobileMoneyPendingPaymentActivity.
 */
package com.lanritro.passenger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lanritro.R;
import com.lanritro.model.MobileMoneyPendingPaymentResponseModel;
import com.lanritro.model.PaymentCompletedResponseModel;
import com.lanritro.model.PendingPaymentDetailsModel;
import com.lanritro.model.TigoPaymentTransactionModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.ui.AbstractFragmentActivity;
import com.lanritro.utils.CommonUtils;

public class TigoPaymentStatusActivity extends AbstractFragmentActivity {
	private Activity activity;
	private TextView txtReferenceNumberValue;
	private TextView txtTripIdValue;
	private TextView txtCardNameValue;
	private TextView txtPaymentModeValue;
	private TextView txtAmountValue;
	private TigoPaymentTransactionModel transactionModel;
	private String tourId;
	private ImageView ivPaymentStatus;
	private TextView txtPaymentStatusMessage;
	private Bundle bundle;
	private TextView txtPaymentStatus;
	private Button btnOk;
	private String pendingPaymentResponseDetails;
	private PendingPaymentDetailsModel pendingPaymentDetailsModel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tigo_payment_status);    	
		activity=TigoPaymentStatusActivity.this;
		
		// Must run before setListeners, which attaches listeners to btnOk and ibtnLeft found here.
		initUI();
		
		setStatusBar();
		
		setListeners();
		
		getIntentData();
		
		// Needs tourId from getIntentData; without it no request is made and the views keep their
		// layout values.
		callTransactionStatusApiTask();
	}
	
	@Override
    public void initUI() {
    	super.initUI(); 	
    	txtReferenceNumberValue=(TextView) findViewById(R.id.txt_reference_number_value);
    	txtTripIdValue=(TextView) findViewById(R.id.txt_trip_id_value);
    	txtCardNameValue=(TextView) findViewById(R.id.txt_card_name_value);
    	txtPaymentModeValue=(TextView) findViewById(R.id.txt_payment_mode_value);
    	txtAmountValue=(TextView) findViewById(R.id.txt_amount_value);
    	txtPaymentStatus=(TextView) findViewById(R.id.txt_payment_status);
    	ivPaymentStatus=(ImageView) findViewById(R.id.iv_payment_status);
    	txtPaymentStatusMessage=(TextView) findViewById(R.id.txt_payment_status_message);
    	btnOk=(Button) findViewById(R.id.btn_ok);
    	btnOk.setTypeface(typefaceRegularRound, Typeface.BOLD);

    	if(txtHeader!=null){
    		txtHeader.setText(activity.getResources().getString(R.string.payment_status));    		
    	}
    	
    	if(txtNotificationCount!=null)
    		txtNotificationCount.setVisibility(View.GONE);
    }
	
	private void getIntentData(){
    	bundle = getIntent().getExtras();
        if(bundle != null) {
        	tourId = bundle.getString("tourId");   
        	// Raw JSON forwarded by the gateway screen, parsed later only when the payment
        	// succeeded.
        	pendingPaymentResponseDetails=getIntent().getStringExtra("PENDING_PAYMENT_RESPONSE_DETAILS");
         }
    }
	
	/**Calls the webservice to fetch the transaction status for the current tour
     */
    public void callTransactionStatusApiTask(){
    	if(tourId!=null){
    		ApiCallAsyncTask transactionStatuApiCallAsyncTask = AsyncTaskForRequest.getMobileMoneyTransactionStatusApiTask(tourId,activity,new TigoTransactionApiCallResult());
    		// The status request shows the loading_wait text in its progress bar while it runs.
    		transactionStatuApiCallAsyncTask.setProgressBarMessage(getString(R.string.loading_wait));
    		transactionStatuApiCallAsyncTask.execute(transactionStatuApiCallAsyncTask);
    	}  
    }
	
	
	private void setData() {
		// An empty status is treated as a failed transaction: a toast is shown, then the screen
		// closes.
		if(!TextUtils.isEmpty(transactionModel.getTransactionStatus())){
			
			txtPaymentStatus.setVisibility(View.VISIBLE);
			ivPaymentStatus.setVisibility(View.VISIBLE);
			
			if(!TextUtils.isEmpty(transactionModel.getTransactionMessage()))
				txtPaymentStatusMessage.setText(transactionModel.getTransactionMessage());
			if(!TextUtils.isEmpty(transactionModel.getUserTourId()))
				txtTripIdValue.setText(transactionModel.getUserTourId());
			
			// The match ignores case, so "success" also counts. "cancel" in any case shows the
			// cancel text, and any other status, for example "PENDING", shows the fail text. Both
			// non-success branches use the failed color and icon.
			if(transactionModel.getTransactionStatus().equalsIgnoreCase("SUCCESS")){
				txtPaymentStatus.setText(activity.getResources().getString(R.string.success));
				txtPaymentStatus.setTextColor(activity.getResources().getColor(R.color.success_text_color));
				ivPaymentStatus.setImageResource(R.drawable.icon_success);
			}else{
				if(transactionModel.getTransactionStatus().equalsIgnoreCase("cancel"))
					txtPaymentStatus.setText(activity.getResources().getString(R.string.cancel));
				else
					txtPaymentStatus.setText(activity.getResources().getString(R.string.fail));
				
				txtPaymentStatus.setTextColor(activity.getResources().getColor(R.color.failed_text_color));
				ivPaymentStatus.setImageResource(R.drawable.icon_fail);
			}
			
			// The literal text "null", after trimming, is treated like a missing reference id and
			// shows the blank_space string instead.
			if(!TextUtils.isEmpty(transactionModel.getTransactionRefId())&&!transactionModel.getTransactionRefId().trim().equalsIgnoreCase("null"))
				txtReferenceNumberValue.setText(transactionModel.getTransactionRefId());
			else
				txtReferenceNumberValue.setText(activity.getResources().getString(R.string.blank_space));			
			
			// Built from the currency symbol in the cached app settings, trimmed, then a space,
			// then the amount passed through formatFigureToTwoPlaces.
			txtAmountValue.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim()+" "+CommonUtils.formatFigureToTwoPlaces(transactionModel.getAmount()));
		}	
		else{
			showToast(activity.getResources().getString(R.string.transaction_failed));
			finish();
		}
	}
	
	public void showToast(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}
	
	private void setListeners(){
		btnOk.setOnClickListener(new OKOnClickListener());
		ibtnLeft.setOnClickListener(new OKOnClickListener());
	}
	
	
	private void goToMainScreen(){
		// A null transactionModel, such as when the status request never ran, falls to the pending
		// payment branch.
		if(activity!=null&&transactionModel!=null&&transactionModel.getTransactionStatus().equalsIgnoreCase("SUCCESS"))
			paymentSuccessAndGoToMapScreen();
		else{
			callMobileMoneyPendingPaymentApiTask();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back uses the same routing as the OK and header buttons, after the default back
		// handling.
		super.onBackPressed();
		goToMainScreen();
	}
	
	public class OKOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			goToMainScreen();			
		}
	}
    
    private class TigoTransactionApiCallResult implements ApiCallAsyncTaskDelegate{

		@Override
		public void apiCallResult(String output) {
			Gson gson=new Gson();
			try{
				// Malformed JSON throws JsonSyntaxException and is mapped to null. Gson also
				// returns null for empty input, and in both cases the failure toast is shown and
				// the screen closes.
				transactionModel=gson.fromJson(output, TigoPaymentTransactionModel.class);
			}catch(JsonSyntaxException e){
				transactionModel=null;
			}
			if(transactionModel!=null)
				setData();
			else {
				showToast(activity.getResources().getString(R.string.transaction_failed));
				finish();
			}	
		}
    }
    
    public void callMobileMoneyPendingPaymentApiTask(){
    	// Takes no tour id; the reply is handled by MobileMoneyPendingPaymentApiCallResult.
    	ApiCallAsyncTask pendingPaymentApiCallAsyncTask = AsyncTaskForRequest.getMobileMoneyPendingPaymentApiTask(activity,new MobileMoneyPendingPaymentApiCallResult());

    	pendingPaymentApiCallAsyncTask.setProgressBarVisible(true);
    	
    	pendingPaymentApiCallAsyncTask.execute(pendingPaymentApiCallAsyncTask);
    }
    
	private class MobileMoneyPendingPaymentApiCallResult implements ApiCallAsyncTaskDelegate{
		@Override
		public void apiCallResult(String output) {
			// An HTML page instead of JSON means the server returned an error page
			if(output.contains("<!DOCTYPE html><html><head>")){
				displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
			}
			else{
				MobileMoneyPendingPaymentResponseModel pendingPaymentResponseModel=responseParser.getMobileMoneyPendingPaymentResponseModel(output);
				if(pendingPaymentResponseModel!=null&&pendingPaymentResponseModel.getPendingPaymentDetails()!=null){
					Intent intent =new Intent(activity, MobileMoneyPendingPaymentActivity.class);
					// The full raw response is passed on unparsed, and the flags clear the
					// existing task so the pending payment screen becomes its only activity.
					intent.putExtra("PENDING_PAYMENT_RESPONSE_DETAILS", output);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_CLEAR_TASK |Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
				else{
					// A parsed response without pending payment details only shows a toast and
					// leaves this screen open.
					displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
				}
			}
		}
	}
	
	private void paymentSuccessAndGoToMapScreen(){
		// If no summary can be built, nothing happens and the user stays on this screen.
		if(getPaymentCompletedResponseModel()!=null){
			Bundle bundle=new Bundle();
			bundle.putBoolean("PAYMENT_COMPLETED", true);
			// The summary travels as JSON under PAYMENT_COMPLETED_JSON, with PAYMENT_COMPLETED set
			// to true for the menu screen.
			bundle.putString("PAYMENT_COMPLETED_JSON", new Gson().toJson(getPaymentCompletedResponseModel()).toString());
			switchToActivity(activity, PassengerMenuActivity.class, bundle);
		}		
	}
	
	/**
	 * Returns null when no pending payment JSON came with the intent. Otherwise it copies the tour
	 * id, driver first name and driver photo URL from the parsed details, and also stores those
	 * details in pendingPaymentDetailsModel.
	 */
	private PaymentCompletedResponseModel getPaymentCompletedResponseModel(){
		PaymentCompletedResponseModel paymentCompletedResponseModel=null;
    	if(!TextUtils.isEmpty(pendingPaymentResponseDetails)){
    		MobileMoneyPendingPaymentResponseModel pendingPaymentResponseModel=responseParser.getMobileMoneyPendingPaymentResponseModel(pendingPaymentResponseDetails);
    		pendingPaymentDetailsModel=pendingPaymentResponseModel.getPendingPaymentDetails();
    		if(pendingPaymentDetailsModel!=null){
    			paymentCompletedResponseModel=new PaymentCompletedResponseModel();
    			paymentCompletedResponseModel.setTourId(pendingPaymentDetailsModel.getTourId());
    			paymentCompletedResponseModel.setDriverName(pendingPaymentDetailsModel.getFirstName());
    			paymentCompletedResponseModel.setDriverPhotoUrl(pendingPaymentDetailsModel.getdPhotoUrl());
    		}
    	}	
    	return paymentCompletedResponseModel;
	}

}
