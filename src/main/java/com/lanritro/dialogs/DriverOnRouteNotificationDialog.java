/*
 * Shows a dialog with driver and car details taken from a BookingStatusResponseModel. The
 * constructor prepares the typeface; onCreate inflates the layout, looks up the views, applies the
 * typeface to the whole tree, makes the OK button bold and then fills in the data. The data step
 * writes a message with the user's first name and the driver's name and car fields. It also picks
 * a car-type icon and label, shows either a rating bar or a no-rating note, and loads the driver
 * photo through Fresco. The OK button only dismisses.
 */
package com.lanritro.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanritro.R;
import com.lanritro.app.SlidingFragmentActivity;
import com.lanritro.filedownload.FileDownloadModel;
import com.lanritro.filedownload.FileLoadAsyncTaskListDelegate;
import com.lanritro.filedownload.FileLoadAsynkTask;
import com.lanritro.model.BookingStatusResponseModel;
import com.lanritro.networking.AbstractApiModel;
import com.lanritro.utils.AppPreferenceManager;
import com.lanritro.utils.FileUtils;
import com.lanritro.utils.ImageUtils;

import java.io.File;

public class DriverOnRouteNotificationDialog extends Dialog {

    private SimpleDraweeView imgDriver;
    private TextView txtCarType;
    private TextView txtDriverName, txtCarNo, txtCarName, txtCarColor,
            txtNotificationMsg;
    private TextView txtNoRatingAvailable;
    private RatingBar rbDriver;
    private ImageView imgCarType;
    private Button btnOkey;
    private Typeface typeFaceMyriad;
    private RelativeLayout rltLayoutRoot;
    /**
     * Source of every displayed value, read when the dialog is first created in setData.
     */
    private BookingStatusResponseModel bookingStatusResponseModel;
    private Activity activity;

    public DriverOnRouteNotificationDialog(
            Activity activity, BookingStatusResponseModel bookingStatusResponseModel) {
        super(activity);
        this.activity = activity;
        this.bookingStatusResponseModel = bookingStatusResponseModel;
        // The typeface is made in the constructor, before onCreate needs it. The cast requires the
        // Activity to be a SlidingFragmentActivity, or construction throws ClassCastException.
        typeFaceMyriad = ((SlidingFragmentActivity) activity)
                .createTypeFace("VarelaRound-Regular.ttf");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_car_route_notification);
        getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // The layout must be set before iniUI, since every view is looked up by id.
        iniUI();
    }

    private void iniUI() {
        rltLayoutRoot = (RelativeLayout) findViewById(R.id.rlt_layout_root);
        txtNotificationMsg = (TextView) findViewById(R.id.
                txt_notification_message);
        imgDriver = (SimpleDraweeView) findViewById(R.id.img_driver);
        txtDriverName = (TextView) findViewById(R.id.txt_driver_name);
        txtCarType = (TextView) findViewById(R.id.txt_car_type);
        imgCarType = (ImageView) findViewById(R.id.img_car_type);
        txtCarColor = (TextView) findViewById(R.id.txt_car_color);
        txtCarName = (TextView) findViewById(R.id.txt_car_name);
        txtCarNo = (TextView) findViewById(R.id.txt_car_number);
        rbDriver = (RatingBar) findViewById(R.id.rb_driver1);
        btnOkey = (Button) findViewById(R.id.btn_okey);
        btnOkey.setOnClickListener(new OkeyButtonOnClickListener());
        txtNoRatingAvailable = (TextView) findViewById(R.id.txt_no_rating_available);
        // setAllTypeface must come before the bold call. setTypeface(null, Typeface.BOLD) replaces
        // the button's custom face with the platform default bold face, and running the walk
        // afterwards would overwrite it again.
        setAllTypeface(rltLayoutRoot);
        btnOkey.setTypeface(null, Typeface.BOLD);
        setData();
    }

    private void setData() {
        String name=new AppPreferenceManager(activity).getFirstName();
        String msgNotification=activity.getResources().getString(R.string.driver_accept_trip_msg);
        // The message resource is a format string, filled with the first name stored in
        // AppPreferenceManager.
        txtNotificationMsg.setText((String.format(activity.getResources().getString(R.string.driver_accept_trip_msg),name)));
        txtDriverName.setText(bookingStatusResponseModel.getFullName());
        txtCarColor.setText(bookingStatusResponseModel.getCarColor());
        txtCarName.setText(bookingStatusResponseModel.getModelName());
        txtCarNo.setText(bookingStatusResponseModel.getCarPlateNo());

        // Car type ids "1" to "4" pick a matching icon and label, and any other id leaves both as
        // the layout defines them. getCarTypeId must be non-null, or the first comparison throws.
        if (bookingStatusResponseModel.getCarTypeId().equalsIgnoreCase("1")) {
            imgCarType.setImageResource(R.drawable.img_vehicle_type_1_selected);
            txtCarType.setText(R.string.cartype_1);
        } else if (bookingStatusResponseModel.getCarTypeId().equalsIgnoreCase("2")) {
            imgCarType.setImageResource(R.drawable.img_vehicle_type_2_selected);
            txtCarType.setText(R.string.cartype_2);
        } else if (bookingStatusResponseModel.getCarTypeId().equalsIgnoreCase("3")) {
            imgCarType.setImageResource(R.drawable.img_vehicle_type_3_selected);
            txtCarType.setText(R.string.cartype_3);
        } else if (bookingStatusResponseModel.getCarTypeId().equalsIgnoreCase("4")) {
            imgCarType.setImageResource(R.drawable.img_vehicle_type_4_selected);
            txtCarType.setText(R.string.cartype_4);
        }

        // The rating string must parse as a float, so null or non-numeric text throws here. A
        // value above 0, e.g. "4.5", shows the bar at 4.5. "0" hides the bar with INVISIBLE, which
        // keeps its space in the layout, and shows the no-rating text instead.
        Float rating = Float.parseFloat((bookingStatusResponseModel
                .getRating()));
        if (rating > 0) {
            txtNoRatingAvailable.setVisibility(View.GONE);
            rbDriver.setVisibility(View.VISIBLE);
            rbDriver.setRating(rating);
        } else {
            txtNoRatingAvailable.setVisibility(View.VISIBLE);
            rbDriver.setVisibility(View.INVISIBLE);
        }

        String imageUrl = bookingStatusResponseModel.getdPhotoUrl();
        loadDriverImage(imageUrl);
    }

    /**
     * The photo URL is the server base IP plus the project name plus the model's relative path. A
     * Fresco placeholder is set on the view before the network URI from ImageUtils is assigned.
     */
    private void loadDriverImage(String imageUrl) {
        String photoUrl = AbstractApiModel.SERVER_BASE_IP+AbstractApiModel.SERVER_BASE_PROJECT_NAME +imageUrl;
        if (photoUrl != null && !photoUrl.equals("")) {

            String imageName= photoUrl;
            ImageUtils.setPlaceHolderFresco(imgDriver);
            imgDriver.setImageURI(ImageUtils.setImageUriNetworkUrl(imageName));
        } else {
            imgDriver.setImageResource(R.drawable.icon_driver_profile_pic);
        }
    }

    /**
     * Closes the dialog without reporting anything back.
     */
    private class OkeyButtonOnClickListener
            implements android.view.View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            dismiss();
        }
    }

    private class DriverProfileImageResult implements
            FileLoadAsyncTaskListDelegate {

        private String imageLocalPath;

        public DriverProfileImageResult(String imagelocalPath) {
            super();
            this.imageLocalPath = imagelocalPath;
        }

        @Override
        public void imageLoadAsyncTaskListUpdates(String imagePahth) {

        }

        @Override
        public void imageLoadAsyncTaskListOnComplete() {
            imgDriver.setImageBitmap(FileUtils
                    .decodeSampledBitmapFromPath(imageLocalPath, 200, 200));
        }
    }

    private String getDirectory() {
        return activity.getExternalCacheDir() == null ? activity
                .getCacheDir()
                + "driver_profile" : activity.getExternalCacheDir()
                + "driver_profile";
    }

    private void setImage(String url) {
        String photoUrl = AbstractApiModel.SERVER_BASE_IP + "/taxijet" + url;
        if (photoUrl != null && !photoUrl.equals(""))

        {
            String imageName = FileUtils.generateFileNameFromUrl(photoUrl);

            String imageLocalPath = getDirectory() + File.separator + imageName;
            FileDownloadModel imageDownloadModel = new FileDownloadModel();
            imageDownloadModel.setImageLocalPath(imageLocalPath);
            imageDownloadModel.setImageUrl(photoUrl);
            FileLoadAsynkTask imageLoadAsynkTask =
                    new FileLoadAsynkTask(new DriverProfileImageResult(
                    imageLocalPath), imageDownloadModel, getDirectory(), activity);
            imageLoadAsynkTask.execute(imageLoadAsynkTask);

        }
    }

    /**
     * Same depth-first walk as the layout root call expects: ViewGroups with children recurse,
     * other TextViews (buttons included) get typeFaceMyriad, and empty groups are skipped.
     */
    private void setAllTypeface(View view) {
        if ((view instanceof ViewGroup)
                && (((ViewGroup) view).getChildCount() != 0)) {

            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setAllTypeface(((ViewGroup) view).getChildAt(i));

            }

        } else if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeFaceMyriad);
        }
    }
}
