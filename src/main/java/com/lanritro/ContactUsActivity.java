/*
 * Shows contact details fetched from the server next to a map. onCreate looks up the views and
 * asks for the map asynchronously, then starts the contact request. When ContactApiCallResult
 * parses a model, it stores it in contactModel and setData writes it into the text views. The map
 * and the response arrive independently, so setLocation needs both contactMap and a known location
 * and otherwise does nothing. The location button retries that step later. The call listeners read
 * contactModel, so taps made before the response arrives do nothing.
 */
package com.lanritro;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lanritro.model.ContactUsModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.networking.ResponseParser;
import com.lanritro.ui.AbstractFragmentActivity;

/**
 * @Description : This page shows Panda's contact us screen
 */
public class ContactUsActivity extends AbstractFragmentActivity {
    /**
     * Kept so the inner listeners and the request factory can use the Activity as a Context.
     */
    private Activity activity;
    private GoogleMap contactMap;
    private TextView txtAddress, txtFax, txtEmail, txtPhone1, txtPhone2;
    /**
     * Set only by setData when both coordinates parse to nonzero values; it stays null otherwise,
     * and then the location button has no effect.
     */
    private LatLng latLng;
    private ImageButton ibtnMyLocation;
    /**
     * Null until the first successful parse; both call listeners check it before reading a number.
     */
    private ContactUsModel contactModel;
    private ResponseParser responseParser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        activity=this;
        // Created before the request is started so the result callback can parse with it.
        responseParser = new ResponseParser(activity);
        initUi();
        callContactApiTask();
        setStatusBar();

    }

    private void initUi() {
        super.initUI();
        SupportMapFragment mapView = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.mapView);
        // The map arrives later through the callback; until then contactMap stays null and
        // setLocation returns early.
        mapView.getMapAsync(new GoogleMapSetup());

        txtHeader.setText(getString(R.string.contact_support));
        txtNotificationCount.setVisibility(View.GONE);
        txtAddress = (TextView) findViewById(R.id.txt_address_val);
        txtFax = (TextView) findViewById(R.id.txt_fax_val);
        txtEmail = (TextView) findViewById(R.id.txt_email_val);
        txtPhone1 = (TextView) findViewById(R.id.txt_phone1_val);
        txtPhone2 = (TextView) findViewById(R.id.txt_phone2_val);
        txtPhone1.setOnClickListener(new Phone1CallOnClickListener());
        txtPhone2.setOnClickListener(new Phone2CallOnClickListener());
        ibtnMyLocation = (ImageButton) findViewById(R.id.ibtn_my_location);
        // Recenters on the last parsed contact location, which covers the case where the response
        // arrived before the map was ready.
        ibtnMyLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLocation(latLng);
            }
        });

    }

    private class GoogleMapSetup implements OnMapReadyCallback {

        @Override
        public void onMapReady(GoogleMap googleMap) {
            // The map is only stored here. A location parsed earlier is not drawn until
            // setLocation runs again, for example from the location button.
            contactMap = googleMap;
        }

    }
    public void callContactApiTask() {
        ApiCallAsyncTask carFareApiCallAsyncTask = AsyncTaskForRequest.getContactApiTask(activity,
                new ContactApiCallResult());
        // Set before execute so the progress dialog shows this text while the request runs.
        carFareApiCallAsyncTask.setProgressBarMessage(getString(R.string.loading));
        carFareApiCallAsyncTask.execute(carFareApiCallAsyncTask);

    }

    private class ContactApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            ContactUsModel cModel = responseParser.getContactUsModel(result);
            // A failed parse returns null and leaves the previous model and the views unchanged.
            if (cModel != null) {
                contactModel = cModel;
                setData(contactModel);
            }
        }
    }

    private void setData(ContactUsModel contactModel) {
        // A number already starting with "+", or none, is shown as is; otherwise its code is
        // prefixed, e.g. code "+255" and number "712345678" show "+255712345678".
        if(contactModel.getPhoneNumberOne() == null || contactModel.getPhoneNumberOne().startsWith("+")){
            txtPhone1.setText(contactModel.getPhoneNumberOne());
        }else{
            if(!TextUtils.isEmpty(contactModel.getPhoneNumberOneCode())){
                txtPhone1.setText(contactModel.getPhoneNumberOneCode()+contactModel.getPhoneNumberOne());
            }else{
                txtPhone1.setText(contactModel.getPhoneNumberOne());
            }

        }
        if(contactModel.getPhoneNumberTwo() == null || contactModel.getPhoneNumberTwo().startsWith("+")){
            txtPhone2.setText(contactModel.getPhoneNumberTwo());
        }else{
            if(!TextUtils.isEmpty(contactModel.getPhoneNumberTwoCode())){
                txtPhone2.setText(contactModel.getPhoneNumberTwoCode()+contactModel.getPhoneNumberTwo());
            }else{
                txtPhone2.setText(contactModel.getPhoneNumberTwo());
            }

        }

        txtEmail.setText(contactModel.getEmail());

        txtAddress.setText(contactModel.getAddress());
        txtFax.setText(contactModel.getFax());
        // A null or non-numeric latitude or longitude counts as 0.0, so no location is shown.
        double lat=0.0, lng=0.0;
        // If the latitude parses but the longitude does not, lat keeps its value and lng stays
        // 0.0, so the check below still skips the location.
        try{
            lat=Double.parseDouble(contactModel.getLatitude());
            lng=Double.parseDouble(contactModel.getLongitude());
        }catch (NullPointerException | NumberFormatException e){
        }

        // Both values must be nonzero. For example, "-6.8" and "39.2" place a marker, while "0"
        // for either one places none.
        if((lat!=0.0)&&(lng!=0.0)){
            latLng =new LatLng(lat,lng);
            setLocation(latLng);
        }
    }

    private class Phone1CallOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if(contactModel!=null){
                if(contactModel.getPhoneNumberOne() !=null && !contactModel.getPhoneNumberOne().equalsIgnoreCase("")){
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    // Dials the raw first number without the code prefix that setData shows, with
                    // every colon removed, so "71:234" becomes tel:71234. ACTION_CALL starts the
                    // call directly instead of opening the dialer.
                    callIntent.setData(Uri.parse("tel:" + contactModel.getPhoneNumberOne().replace(":","")));
                    startActivity(callIntent);
                }else{
                    // Reached for a null or empty number. A tap before any response arrives shows
                    // nothing at all.
                    Toast.makeText(activity,"Number not available",Toast.LENGTH_LONG).show();
                }
            }

        }
    }
    private class Phone2CallOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if(contactModel!=null){
                if(contactModel.getPhoneNumberTwo() != null && !contactModel.getPhoneNumberTwo().equalsIgnoreCase("")){
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    // Works like the first number: the raw second number with colons removed and
                    // no code prefix.
                    callIntent.setData(Uri.parse("tel:" + contactModel.getPhoneNumberTwo().replace(":","")));
                    startActivity(callIntent);
                }else{
                    Toast.makeText(activity,"Number not available",Toast.LENGTH_LONG).show();
                }
            }


        }
    }

    private void setLocation(LatLng pickupLocation){
        // Nothing to show until the map is ready and a location is known
        if (contactMap == null || pickupLocation == null) {
            return;
        }
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(pickupLocation)      // Sets the center of the map to the location
                .zoom(12)                   // Sets the zoom
                .bearing(0)                // Sets the orientation of the camera to north
                .build();
        // The camera animates to the target instead of jumping there. addMarker runs on every
        // call, so each press of the location button adds another marker at the same point.
        contactMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        contactMap.addMarker(new MarkerOptions().position(pickupLocation));
    }

}
