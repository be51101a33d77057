/*
 * Hosts a mobile money payment page in a WebView and hands off to the status screen when the page
 * returns to the server. onCreate reads the authorize response from the intent. initUi takes the
 * gateway and local redirect URLs from that response and loads the gateway page. TigoWebViewClient
 * shows a wait dialog while loading and checks each finished page URL. When a finished URL starts
 * with the local redirect URL, the tour id and the pending payment details received at launch are
 * forwarded to TigoPaymentStatusActivity.
 */
package com.lanritro.passenger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.lanritro.R;
import com.lanritro.model.MobileMoneyAuthorizeResponseModel;
import com.lanritro.ui.AbstractFragmentActivity;

public class TigoPaymentGatewayActivity extends AbstractFragmentActivity {
	private MobileMoneyAuthorizeResponseModel mobileMoneyAuthorizeResponseModel;
	private WebView webView;
	private String paymentRedirectURL;
	private String pendingPaymentResponseDetails;
	private Activity activity;
	private String serverRedirectUrl;
	private ProgressDialog progressDialog;
	private String tourId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tigo_payment_gateway);
		activity=TigoPaymentGatewayActivity.this;
		
		// Must run before initUi, which reads the parsed mobileMoneyAuthorizeResponseModel.
		getIntentData();
		
		initUi();
		
		setStatusBar();
		
	}
	
	private void getIntentData(){
		if(getIntent().hasExtra("TIGO_PAYMENT_GATEWAY_RESPONSE")){
			String mobileMoneyAuthorizeResponseModelJson=getIntent().getStringExtra("TIGO_PAYMENT_GATEWAY_RESPONSE");
			Gson gson=new Gson();
			mobileMoneyAuthorizeResponseModel=gson.fromJson(mobileMoneyAuthorizeResponseModelJson, MobileMoneyAuthorizeResponseModel.class);
			// Kept as the raw JSON string and only passed on to the status screen.
			pendingPaymentResponseDetails=getIntent().getStringExtra("PENDING_PAYMENT_RESPONSE_DETAILS");
		}
		
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initUi(){
		super.initUI();
		
		txtNotificationCount.setVisibility(View.GONE);	
		txtHeader.setText(activity.getResources().getString(R.string.make_payment));	
			
		webView=(WebView)findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setWebViewClient(new TigoWebViewClient());
		webView.clearHistory();
		paymentRedirectURL=mobileMoneyAuthorizeResponseModel.getRedirectUrl();
		serverRedirectUrl=mobileMoneyAuthorizeResponseModel.getLocalRedirectUrl();
		tourId=mobileMoneyAuthorizeResponseModel.getTourId();
		// Nothing is loaded unless both URLs are present, so a page can only finish after
		// serverRedirectUrl is known.
		if(!TextUtils.isEmpty(paymentRedirectURL)&&!TextUtils.isEmpty(serverRedirectUrl)){
			webView.loadUrl(paymentRedirectURL);
			// Page scripts can call HtmlViewer.showHTML, which writes the given markup to standard
			// output.
			webView.addJavascriptInterface(new MyJavaScriptInterface(
	                TigoPaymentGatewayActivity.this), "HtmlViewer");

		}
		
	}
	
	private class TigoWebViewClient extends WebViewClient{
		@Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            try {
                // The field is never reset to null, so the dialog is built and shown only on the
                // first resource load of this activity.
                if (progressDialog == null) {
                	progressDialog = new ProgressDialog(TigoPaymentGatewayActivity.this);
                	progressDialog.setMessage(activity.getString(R.string.loading_wait));
                	progressDialog.show();
                }
            } catch (Exception e) {
            }
        }
		
		@Override
		 public void onPageFinished(WebView view, String url) {
			try{
	            if (progressDialog!=null&&progressDialog.isShowing()){
	            	progressDialog.dismiss();
	            }
	            // The gateway redirects back to our server once the payment flow is done
	            if(url!=null&&url.startsWith(serverRedirectUrl)){
	            	try{
	    				if(!TextUtils.isEmpty(tourId)){
	    					Bundle bundle=new Bundle();
	    					bundle.putString("PENDING_PAYMENT_RESPONSE_DETAILS", pendingPaymentResponseDetails);
	    					bundle.putString("tourId", tourId);
	    					// These keys match what TigoPaymentStatusActivity reads in its
	    					// getIntentData.
	    					switchToActivity(activity, TigoPaymentStatusActivity.class, bundle);
	    					
	    				}
	    				
	    				
	            	}	catch(Exception e){
	            		e.printStackTrace();
	            	}
	            }
       
	        } catch (Exception e) {
	        }
			
		}
	}
	
	class MyJavaScriptInterface {
		private  Context ctx;

		MyJavaScriptInterface(Context ctx) {
		    this.ctx = ctx;
		}

		@JavascriptInterface
		public void showHTML(String html) {
		    System.out.println(html);
		}
	}

}
