/*
 * Shows the result of a wallet payment by asking the server for its status and filling a summary
 * screen. onCreate wires the views, reads the order id from the launching intent and starts the
 * status request. The delegate parses the reply into transactionModel and calls setData, which
 * either fills the fields or shows a toast and closes. transactionModel is also read by
 * goToMainScreen, which the OK button, the back arrow and the back key all use to choose between
 * opening the passenger menu and simply finishing.
 */
package com.lanritro.passenger;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanritro.R;
import com.lanritro.model.CCAvenueWalletTransactionModel;
import com.lanritro.model.GetTransactionStatusInputModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.ui.AbstractFragmentActivity;
import com.lanritro.utils.CommonUtils;

public class CCAvenueWalletStatusActivity extends AbstractFragmentActivity {
	private Activity activity;

	private TextView txtReferenceNumberValue, txtTripIdValue, txtCardNameValue,
			txtPaymentModeValue, txtAmountValue, txtPaymentStatus;
	private ImageView ivPaymentStatus;
	private Button btnOk;
	private Bundle bundle;
	private GetTransactionStatusInputModel transactionStatusInputModel;
	/**
	 * Null until the status reply is parsed, and goToMainScreen treats null as not successful and
	 * just finishes.
	 */
	private CCAvenueWalletTransactionModel transactionModel;
	private String tourId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ccavenue_status);

		activity = this;
		initUI();
		setStatusBar();
		setListeners();
		// Must run before the API call, because getIntentData builds the input model that
		// callTransactionStatusApiTask checks.
		getIntentData();

		callTransactionStatusApiTask();
	}

	@Override
	public void initUI() {
		super.initUI();
		txtReferenceNumberValue = (TextView) findViewById(R.id.txt_reference_number_value);
		txtTripIdValue = (TextView) findViewById(R.id.txt_trip_id_value);
		txtCardNameValue = (TextView) findViewById(R.id.txt_card_name_value);
		txtPaymentModeValue = (TextView) findViewById(R.id.txt_payment_mode_value);
		txtAmountValue = (TextView) findViewById(R.id.txt_amount_value);
		txtPaymentStatus = (TextView) findViewById(R.id.txt_payment_status);
		ivPaymentStatus = (ImageView) findViewById(R.id.iv_payment_status);
		btnOk = (Button) findViewById(R.id.btn_ok);

		if (txtHeader != null) {
			txtHeader.setText(activity.getResources().getString(
					R.string.payment_status));
		}

		if (txtNotificationCount != null) {
			txtNotificationCount.setVisibility(View.GONE);
		}
	}

	/**
	 * The "tourId" extra is reused as the recharge order id for the status query. With no extras
	 * the input model stays null, no request is made, and the screen is left empty.
	 */
	private void getIntentData() {
		bundle = this.getIntent().getExtras();
		if (bundle != null) {
			tourId = bundle.getString("tourId");
			transactionStatusInputModel = new GetTransactionStatusInputModel();
			transactionStatusInputModel.setRechargeOrderId(tourId);
		}
	}

	public void callTransactionStatusApiTask() {
		if (transactionStatusInputModel != null) {
			ApiCallAsyncTask transactionStatuApiCallAsyncTask = AsyncTaskForRequest
					.getTransactionStatusTask(activity,
							transactionStatusInputModel,
							new CCAvenueTransactionApiCallResult());
			// The task shows the loading message while the request runs, and its delegate receives
			// the raw response string.
			transactionStatuApiCallAsyncTask
					.setProgressBarMessage(getString(R.string.loading_wait));

			transactionStatuApiCallAsyncTask
					.execute(transactionStatuApiCallAsyncTask);
		}
	}

	/**
	 * Relies on transactionModel and its response log model both being present; it is called only
	 * from the delegate, after a null check on the outer model.
	 */
	private void setData() {
		// An empty order status counts as an unusable reply: the final else branch shows a toast
		// and closes the screen.
		if (!TextUtils.isEmpty(transactionModel
				.getRechargeCcavenueResponseLogModel()
				.getOrderStatus())) {
			txtPaymentStatus.setVisibility(View.VISIBLE);
			ivPaymentStatus.setVisibility(View.VISIBLE);

			// The status word is matched ignoring case, so "success" and "Success" both count as a
			// successful payment.
			if (transactionModel
					.getRechargeCcavenueResponseLogModel().getOrderStatus()
					.equalsIgnoreCase("SUCCESS")) {
				txtPaymentStatus.setText(activity.getResources().getString(
						R.string.payment_success));
				txtPaymentStatus.setTextColor(activity.getResources().getColor(
						R.color.success_text_color));
				ivPaymentStatus
						.setImageResource(R.drawable.icon_success);
			} else {
				// The failure text is chosen in this order: a server failure message first, then
				// "Aborted" mapped to the cancelled string, and otherwise the generic failed
				// string. For example, status "aborted" with an empty message shows the cancelled
				// text.
				if (!TextUtils.isEmpty(transactionModel
						.getRechargeCcavenueResponseLogModel()
						.getFailureMessage())) {
					txtPaymentStatus.setText(transactionModel
							.getRechargeCcavenueResponseLogModel()
							.getFailureMessage());
				} else if (transactionModel
						.getRechargeCcavenueResponseLogModel().getOrderStatus()
						.equalsIgnoreCase("Aborted")) {
					txtPaymentStatus.setText(activity.getResources().getString(
							R.string.payment_cancelled));
				} else {
					txtPaymentStatus.setText(activity.getResources().getString(
							R.string.payment_failed));
				}

				txtPaymentStatus.setTextColor(activity.getResources().getColor(
						R.color.failed_text_color));
				ivPaymentStatus
						.setImageResource(R.drawable.icon_fail);
			}

			// Each detail below falls back to the blank_space string when it is empty or holds the
			// literal text "null" after trimming, so "  null " is shown blank.
			if (!TextUtils.isEmpty(transactionModel
					.getRechargeCcavenueResponseLogModel()
					.getBankRefNo())
					&& !transactionModel
							.getRechargeCcavenueResponseLogModel()
							.getBankRefNo().trim()
							.equalsIgnoreCase("null")) {
				txtReferenceNumberValue.setText(transactionModel
						.getRechargeCcavenueResponseLogModel()
						.getBankRefNo());
			} else {
				txtReferenceNumberValue.setText(activity.getResources()
						.getString(R.string.blank_space));
			}
			if (!TextUtils
					.isEmpty(transactionModel
							.getRechargeCcavenueResponseLogModel()
							.getOrderId())
					&& !transactionModel
							.getRechargeCcavenueResponseLogModel().getOrderId()
							.trim().equalsIgnoreCase("null")) {
				txtTripIdValue.setText(transactionModel
						.getRechargeCcavenueResponseLogModel()
						.getOrderId());
			} else {
				txtTripIdValue.setText(activity.getResources().getString(
						R.string.blank_space));
			}

			if (!TextUtils
					.isEmpty(transactionModel
							.getRechargeCcavenueResponseLogModel()
							.getCardName())
					&& !transactionModel
							.getRechargeCcavenueResponseLogModel()
							.getCardName().trim()
							.equalsIgnoreCase("null")) {
				txtCardNameValue.setText(transactionModel
						.getRechargeCcavenueResponseLogModel()
						.getCardName());
			} else {
				txtCardNameValue.setText(activity.getResources().getString(
						R.string.blank_space));
			}

			if (!TextUtils
					.isEmpty(transactionModel
							.getRechargeCcavenueResponseLogModel()
							.getPaymentMode())
					&& !transactionModel
							.getRechargeCcavenueResponseLogModel()
							.getPaymentMode().trim()
							.equalsIgnoreCase("null")) {
				txtPaymentModeValue.setText(transactionModel
						.getRechargeCcavenueResponseLogModel()
						.getPaymentMode());
			} else {
				txtPaymentModeValue.setText(activity.getResources().getString(
						R.string.blank_space));
			}

			// Built from the trimmed currency symbol in the saved settings, a single space, and
			// then the amount formatted by formatFigureToTwoPlaces.
			txtAmountValue.setText(CommonUtils.getSettingsApiModel(
					appPreferenceManager.getAppSettingsData())
					.getCurrencySymbol().trim()
					+ " "
					+ CommonUtils.formatFigureToTwoPlaces(transactionModel
							.getRechargeCcavenueResponseLogModel()
							.getAmount().doubleValue()));
		} else {
			showToast(activity.getResources().getString(
					R.string.transaction_failed));
			finish();
		}
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	private void setListeners() {
		btnOk.setOnClickListener(new OKOnClickListener());
		// The header's back arrow shares the OK behaviour.
		ibtnLeft.setOnClickListener(new OKOnClickListener());
	}

	public class OKOnClickListener implements OnClickListener {
		@Override
		public void onClick(View arg0) {
			goToMainScreen();
		}
	}

	/**
	 * Only a parsed reply whose status equals SUCCESS, ignoring case, leads to the passenger menu;
	 * a failed, aborted or missing result just closes this screen.
	 */
	private void goToMainScreen() {
		if (activity != null && transactionModel != null
				&& transactionModel.getRechargeCcavenueResponseLogModel()
						.getOrderStatus()
						.equalsIgnoreCase("SUCCESS")) {
			switchToActivity(activity, PassengerMenuActivity.class, null);
		} else {
			finish();
		}
	}

	/**
	 * API call result for the transaction status
	 */
	private class CCAvenueTransactionApiCallResult implements
			ApiCallAsyncTaskDelegate {
		/**
		 * responseParser is an inherited field; a reply it cannot turn into a model ends the
		 * screen with the same toast as an empty status.
		 */
		@Override
		public void apiCallResult(String result) {
			transactionModel = responseParser
					.getCCAvenueWalletStatusResponseModel(result);

			if (transactionModel != null) {
				setData();
			} else {
				showToast(activity.getResources().getString(
						R.string.transaction_failed));
				finish();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The default back handling runs first and goToMainScreen second, so a successful payment
		// still opens the passenger menu when the key is pressed.
		super.onBackPressed();

		goToMainScreen();
	}
}
