/*
 * Shows support contact details fetched from a server and pins the returned location on an
 * embedded map. onCreateView inflates the layout, wires the views and starts the contact request.
 * The map arrives separately through getMapAsync, so the reply and the map can come in either
 * order. setData fills the text views and, when the coordinates parse to non-zero values, stores
 * latLng and moves the camera. The phone listeners read contactModel, kept from the reply, when a
 * number is tapped.
 */
package com.lanritro.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lanritro.R;
import com.lanritro.model.ContactUsModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.ui.AbstractFragment;

public class SupportFragment extends AbstractFragment {

    private Activity activity;
    private GoogleMap contactMap;
    /**
     * Set only from a non-null parsed reply, so tapping a phone number does nothing until the
     * reply arrives.
     */
    private ContactUsModel contactModel;
    /**
     * Held only after valid coordinates arrive, so the my-location button can place them once the
     * map exists.
     */
    private LatLng latLng;
    private View view;
    private TextView txtAddress, txtFax, txtEmail, txtPhone1, txtPhone2;
    private ImageButton ibtnMyLocation;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_support, null);
        // activity must be set before callContactApiTask, which passes it to the task factory.
        activity = getActivity();
        // Views are found before the request starts because the reply handler writes into them.
        initView(view);
        callContactApiTask();
        return view;
    }

    public void initView(View view) {
        super.initUI(view);
        txtHeader.setText(getResources().getString(R.string.menu_support));
        ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapView))
                .getMapAsync(new GoogleMapSetup());
        txtAddress = (TextView) view.findViewById(R.id.txt_address_val);
        txtFax = (TextView) view.findViewById(R.id.txt_fax_val);
        txtEmail = (TextView) view.findViewById(R.id.txt_email_val);
        txtPhone1 = (TextView) view.findViewById(R.id.txt_phone1_val);
        txtPhone2 = (TextView) view.findViewById(R.id.txt_phone2_val);
        txtPhone1.setOnClickListener(new Phone1CallOnClickListener());
        txtPhone2.setOnClickListener(new Phone2CallOnClickListener());
        ibtnMyLocation = (ImageButton) view.findViewById(R.id.ibtn_my_location);
        // Before a reply with coordinates, latLng is null and a tap does nothing.
        ibtnMyLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (latLng != null) {
                    setLocation(latLng);
                }
            }
        });
    }

    public void callContactApiTask() {
        // The task hands the raw reply string to ContactApiCallResult when it finishes.
        ApiCallAsyncTask carFareApiCallAsyncTask = AsyncTaskForRequest.getContactApiTask(activity,
                new ContactApiCallResult());
        carFareApiCallAsyncTask.setProgressBarMessage(getString(R.string.loading));
        carFareApiCallAsyncTask.execute(carFareApiCallAsyncTask);
    }

    /**
     * Only stores the map; if coordinates arrived first, no marker appears until setLocation runs
     * again.
     */
    private class GoogleMapSetup implements OnMapReadyCallback {

        @Override
        public void onMapReady(GoogleMap map) {
            contactMap = map;
        }
    }

    private void setData(ContactUsModel model) {
        // A number already starting with "+", or none, is shown as is, so its code is not
        // prefixed twice. Example: code "+44" and number "2071234567" display as "+442071234567".
        if (model.getPhoneNumberOne() == null || model.getPhoneNumberOne().startsWith("+")) {
            txtPhone1.setText(model.getPhoneNumberOne());
        } else if (!TextUtils.isEmpty(model.getPhoneNumberOneCode())) {
            txtPhone1.setText(model.getPhoneNumberOneCode() + model.getPhoneNumberOne());
        } else {
            txtPhone1.setText(model.getPhoneNumberOne());
        }

        // Same display rule as the first number, using the second number and its code.
        if (model.getPhoneNumberTwo() == null || model.getPhoneNumberTwo().startsWith("+")) {
            txtPhone2.setText(model.getPhoneNumberTwo());
        } else if (!TextUtils.isEmpty(model.getPhoneNumberTwoCode())) {
            txtPhone2.setText(model.getPhoneNumberTwoCode() + model.getPhoneNumberTwo());
        } else {
            txtPhone2.setText(model.getPhoneNumberTwo());
        }

        txtEmail.setText(model.getEmail());
        txtAddress.setText(model.getAddress());
        txtFax.setText(model.getFax());

        // A null or non-numeric latitude or longitude counts as 0, so no location is shown.
        double latitude = 0, longitude = 0;
        try {
            // If the latitude parses but the longitude is null, latitude keeps its value while
            // longitude stays 0. Example: "51.5" and null give 51.5 and 0, and the check below
            // rejects the pair.
            latitude = Double.parseDouble(model.getLatitude());
            longitude = Double.parseDouble(model.getLongitude());
        } catch (NullPointerException | NumberFormatException e) {
        }

        // Both values must be non-zero, so a coordinate of exactly 0 on either axis counts as
        // absent.
        if (latitude != 0 && longitude != 0) {
            latLng = new LatLng(latitude, longitude);
            setLocation(latLng);
        }

    }

    private void setLocation(LatLng loc) {
        // Nothing to show until the map is ready; the my-location button shows it then.
        if (contactMap == null) {
            return;
        }
        // Zoom 12 with bearing 0 keeps north at the top.
        CameraPosition camPos = new CameraPosition.Builder().target(loc).zoom(12).bearing(0).build();
        CameraUpdate camUpdate = CameraUpdateFactory.newCameraPosition(camPos);
        contactMap.animateCamera(camUpdate);

        MarkerOptions options = new MarkerOptions().position(loc);
        // Each call adds another marker and removes none, so repeated button taps add markers at
        // the same point.
        contactMap.addMarker(options);
    }

    private class ContactApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String result) {
            // A reply that fails to parse leaves the earlier model and the views unchanged.
            ContactUsModel model = responseParser.getContactUsModel(result);
            if (model != null) {
                contactModel = model;
                setData(model);
            }
        }
    }

    private class Phone1CallOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (contactModel != null) {
                // The dialled number is the raw field without the country code shown on screen.
                // Colons are stripped, so "+44:20" dials "tel:+4420".
                if (contactModel.getPhoneNumberOne() != null && !contactModel.getPhoneNumberOne().equalsIgnoreCase("")) {
                    // ACTION_CALL dials directly and needs the CALL_PHONE permission on Android.
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + contactModel.getPhoneNumberOne().replace(":", "")));
                    startActivity(callIntent);
                } else {
                    Toast.makeText(activity, "Number not available", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private class Phone2CallOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Same flow as the first listener, using the second number.
            if (contactModel != null) {
                if (contactModel.getPhoneNumberTwo() != null && !contactModel.getPhoneNumberTwo().equalsIgnoreCase("")) {
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + contactModel.getPhoneNumberTwo().replace(":", "")));
                    startActivity(callIntent);
                } else {
                    Toast.makeText(activity, "Number not available", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
