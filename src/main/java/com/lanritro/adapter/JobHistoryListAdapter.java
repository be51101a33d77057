/*
 * Fills list rows from a list of TourDetailModel trips for a driver's job history. getView
 * inflates the row layout only when no recycled view is given, caches its child views in a
 * ViewHolder kept as the view's tag, and then writes the name, photo, amount, date, addresses,
 * trip id and a status label from the trip at that position. The trip's status string, matched
 * case-insensitively, picks the status text and whether the amount is hidden.
 * DialogCommunicationDelegate turns a result string into a call on the cancel-trip or
 * passenger-unavailable callback with selectedPosition, then refreshes the list.
 */
package com.lanritro.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.lanritro.R;
import com.lanritro.app.SlidingFragmentActivity;
import com.lanritro.application.ApplicationController;
import com.lanritro.delegate.CommunicationInterface;
import com.lanritro.fragment.driver.JobHistoryListFragment;
import com.lanritro.model.TourDetailModel;
import com.lanritro.model.UserModel;
import com.lanritro.networking.AbstractApiModel;
import com.lanritro.utils.AppPreferenceManager;
import com.lanritro.utils.CommonUtils;
import com.lanritro.utils.DateUtils;
import com.lanritro.utils.ImageUtils;
import com.lanritro.utils.Logger;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class JobHistoryListAdapter extends BaseAdapter {
	private final UserModel userModel;
	private Activity activity;
	/**
	 * The constructor stores the caller's list reference, so getCount and getView read it as it is
	 * now, and the caller must call notifyDataSetChanged after changing it.
	 */
	private List<TourDetailModel> driverJobHistoryList;
	private Typeface typeFaceGeosans, typeFaceMyriad;
	private LayoutInflater inflater;
	private JobHistoryListFragment.PassengerUnavailableDelegate passengerUnavailableDelegate;
	private JobHistoryListFragment.DriverCancelTripDelegate cancelTripDelegate;
	/**
	 * Index handed to both callbacks in DialogCommunicationDelegate; it defaults to 0 and is
	 * package-private, so other classes in this package can set it.
	 */
	int selectedPosition;
	private DialogDelegate dialogDelegate;
	/**
	 * Assigned only in getView's inflate branch; the invoiced-amount code reads app settings
	 * through it, so an earlier or the same getView call must have inflated a row first.
	 */
	private AppPreferenceManager appPreferenceManager;
	private NumberFormat formatter;
	/**
	 * Pattern "#" with at most two fraction digits and US symbols gives no grouping and always a
	 * dot: 3.14159 prints as "3.14" and 10.0 as "10".
	 */
	private final DecimalFormat decimalFormat;

	private DialogCommunicationDelegate dialogCommunicationDelegate;

	/**
	 * activity must be a SlidingFragmentActivity, or the casts below throw ClassCastException.
	 */
	public JobHistoryListAdapter(Activity activity,
			List<TourDetailModel> passengerBookingHistoryList,
			JobHistoryListFragment.DriverCancelTripDelegate cancelTripDelegate,
			JobHistoryListFragment.PassengerUnavailableDelegate passengerUnavailableDelegate) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		driverJobHistoryList = passengerBookingHistoryList;
		this.passengerUnavailableDelegate = passengerUnavailableDelegate;
		this.cancelTripDelegate = cancelTripDelegate;
		dialogCommunicationDelegate = new DialogCommunicationDelegate();
		typeFaceMyriad = ((SlidingFragmentActivity) activity)
				.createTypeFace("VarelaRound-Regular.ttf");
		typeFaceGeosans = ((SlidingFragmentActivity) activity)
				.createTypeFace("Varela-Regular.ttf");
		dialogDelegate = new DialogDelegate();

		Gson gson = new Gson();
		// Decodes the user saved as JSON in preferences into a UserModel.
		userModel = gson.fromJson(
				new AppPreferenceManager(activity).getUserData(),
				UserModel.class);
		formatter = ApplicationController.getNumberFormatter();
		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
		decimalFormat = new DecimalFormat("#", otherSymbols);
		decimalFormat.setMaximumFractionDigits(2);
	}

	@Override
	public int getCount() {
		// Row count follows the shared list's current size.
		return driverJobHistoryList.size();
	}

	@Override
	public Object getItem(int position) {

		return driverJobHistoryList.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Row ids are positions, so an id moves with the row if the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new holder is made on every call but is replaced by the tagged one when a recycled
		// view comes in.
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			// Inflated with a null parent, so the parent's layout params are not applied to the
			// row root.
			convertView = inflater.inflate(
					R.layout.item_my_job_history_list, null);
			// Fonts are set only when a row is inflated; recycled rows keep the fonts they already
			// have.
			setAllTypeface(convertView);
			appPreferenceManager = new AppPreferenceManager(activity);


			holder.txtDateAndTime = (TextView) convertView
					.findViewById(R.id.txt_datetime_value);

			holder.txtPassengerName = (TextView) convertView
					.findViewById(R.id.txt_driver_name);

			holder.driverImage = (SimpleDraweeView) convertView.findViewById(R.id.img_profile_pic_passenger);

			holder.txtPickUp = (TextView) convertView
					.findViewById(R.id.txt_pickup_value);
            holder.txtDestination = (TextView) convertView
                    .findViewById(R.id.txt_destination_value);
			holder.txtTripId = (TextView) convertView
					.findViewById(R.id.txt_trip_id_driver);
			holder.txtTripIdValue = (TextView) convertView
					.findViewById(R.id.txt_trip_id_value);

			holder.txtAmount = (TextView) convertView
					.findViewById(R.id.txt_actual_amount);

			holder.txtStatus= (TextView) convertView
					.findViewById(R.id.txt_status_cancel);



			// The tag carries the holder so the else branch can reuse the views found above
			// without another lookup.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Logger.debug("nameval"+driverJobHistoryList.get(position).getTotal());

		// A null or empty first name writes blank_space, which also clears a name left over from a
		// recycled row.
		if (!TextUtils.isEmpty(driverJobHistoryList.get(position).getFirstName())) {
			holder.txtPassengerName.setText(driverJobHistoryList.get(position)
					.getFirstName());
		} else {
			holder.txtPassengerName.setText(activity.getResources().getString(
					R.string.blank_space));
		}

		// Only invoiced trips with a non-empty charge set the amount text. Otherwise the amount
		// text is blank.
		// getCharges must parse as a double or Double.parseDouble throws NumberFormatException.
		holder.txtAmount.setText(R.string.blank_space);
		if(driverJobHistoryList.get(position).isInvoice()) {
			if (!TextUtils.isEmpty(driverJobHistoryList.get(position).getCharges())) {
				// Example: charges "12.5" with currency symbol " $ " gives "$ 12.5", since the
				// symbol is trimmed and a single space is added.
				double charges = Double.parseDouble(driverJobHistoryList
						.get(position).getCharges());
                // Visibility is set again here because the accepted, arrived and driver-cancelled
                // branches below set it GONE, and this view may be reused for another trip.
                holder.txtAmount.setVisibility(View.VISIBLE);
				holder.txtAmount.setText(CommonUtils
						.getSettingsApiModel(
								appPreferenceManager.getAppSettingsData())
						.getCurrencySymbol().trim()
						+ " " + decimalFormat.format(charges));
			}
		}





		// getPhotoUrl holds a file name; loadPassengerImage prefixes it with the server base.
		if (!TextUtils.isEmpty(driverJobHistoryList.get(position)
				.getPhotoUrl())) {
			loadPassengerImage(driverJobHistoryList.get(position)
					.getPhotoUrl(), holder.driverImage);

		} else {
			// Resets to the local picture so a recycled row does not keep the previous trip's
			// photo.
			holder.driverImage.setImageResource(R.drawable.img_profile_pic);
		}

		// In both branches the phone number is checked but nothing is bound. In the Arabic branch
		// Long.parseLong still runs, and a phone value that is not numeric after removing "+"
		// is ignored.
		if (Locale.getDefault().getLanguage().equals("ar")) {

			if (driverJobHistoryList.get(position).getPhone() != null
					&& !driverJobHistoryList.get(position).getPhone()
					.equalsIgnoreCase("null")) {
				try {
					long numberlong = Long.parseLong(driverJobHistoryList
							.get(position).getPhone().replace("+", ""));
				} catch (NumberFormatException e) {
				}

			}
		} else {
			if (driverJobHistoryList.get(position).getPhone() != null
					&& driverJobHistoryList.get(position).getPhone().length() > 0 && !driverJobHistoryList
					.get(position).getPhone().equalsIgnoreCase("null")) {

			}
		}

		// getDateTime must be a numeric string or Long.valueOf throws NumberFormatException; the
		// pattern puts the date, a comma and a line break before the 12-hour time with its AM/PM
		// marker.
		holder.txtDateAndTime.setText(""
				+ DateUtils.getInstance().getDateFromLong(
				Long.valueOf(driverJobHistoryList.get(position).getDateTime()),
				"MM/dd/yyyy, \nhh:mm aa"));

        // A destination counts as set only when both coordinates are non-zero; latitude 0 with
        // longitude 5 shows not_defined.
        if ((driverJobHistoryList.get(position).getDestinationLatitude() != 0.0)
				&& (driverJobHistoryList.get(position)
				.getDestinationLongitude() != 0.0)) {
            holder.txtDestination.setText(driverJobHistoryList
					.get(position).getDestinationAddress());

		} else {
            holder.txtDestination.setText(activity.getResources().getString(
					R.string.not_defined));

		}

		holder.txtPickUp.setText(driverJobHistoryList.get(position)
				.getSourceAddress());

        // getStatus must not be null, since every status test here and below calls
        // equalsIgnoreCase on it. Trips not in one of these five finished or cancelled states show
        // their trip id here.
        if (!driverJobHistoryList
                .get(position)
                .getStatus()
                .equalsIgnoreCase("ended")
                && !driverJobHistoryList.get(position).getStatus()
                .equalsIgnoreCase("passenger unavailable")
                && !driverJobHistoryList.get(position).getStatus()
                .equalsIgnoreCase("cancelled by passenger")
                && !driverJobHistoryList.get(position).getStatus()
                .equalsIgnoreCase("cancelled by driver") && !driverJobHistoryList
                .get(position).getStatus()
                .equalsIgnoreCase("expired")) {

            holder.txtTripId.setVisibility(View.VISIBLE);
            holder.txtTripIdValue.setVisibility(View.VISIBLE);
            holder.txtTripIdValue.setText(driverJobHistoryList
                    .get(position).getUserTourId());

        } else {
            // Finished and cancelled trips get a blank id here; their own status branches below
            // set it again from getUserTourId.
            holder.txtTripId.setVisibility(View.VISIBLE);
            holder.txtTripIdValue.setText(R.string.blank_space);

        }

		// Each matched status sets its own label and writes the trip id again; only statuses not
		// listed fall to the final else.
		if (driverJobHistoryList.get(position).getStatus()
				.equalsIgnoreCase("cancelled by passenger")) {
			holder.txtStatus.setVisibility(View.VISIBLE);
			holder.txtStatus.setText(activity.getResources().getString(
					R.string.passenger_cancel));

			if((driverJobHistoryList.get(position).getUserTourId() != null)&&(driverJobHistoryList.get(position).getUserTourId() != "")){
				holder.txtTripIdValue.setVisibility(View.VISIBLE);
				holder.txtTripIdValue.setText(driverJobHistoryList.get(position).getUserTourId());

			}else{
				holder.txtTripIdValue.setVisibility(View.VISIBLE);
				holder.txtTripIdValue.setText(activity.getResources().getString(
						R.string.blank_space));
			}

		}
		else if (driverJobHistoryList.get(position).getStatus()
				.equalsIgnoreCase("accepted")) {
			// For accepted, arrived, and driver-cancelled trips the amount is hidden. The other
			// branches leave it visible.
			holder.txtStatus.setVisibility(View.VISIBLE);
			holder.txtStatus.setText(activity.getResources().getString(
					R.string.driver_accept_trip_txt));
			holder.txtAmount.setVisibility(View.GONE);

            if((driverJobHistoryList.get(position).getUserTourId() != null)&&(driverJobHistoryList.get(position).getUserTourId() != "")){
                holder.txtTripIdValue.setVisibility(View.VISIBLE);
                holder.txtTripIdValue.setText(driverJobHistoryList.get(position).getUserTourId());

            }else{
                holder.txtTripIdValue.setVisibility(View.VISIBLE);
                holder.txtTripIdValue.setText(activity.getResources().getString(
                        R.string.blank_space));
            }


		}
		else if (driverJobHistoryList.get(position).getStatus()
				.equalsIgnoreCase("arrived & waiting")) {
			holder.txtStatus.setVisibility(View.VISIBLE);
			holder.txtStatus.setText(activity.getResources().getString(
					R.string.driver_status__arrived_and_waiting));

			holder.txtAmount.setVisibility(View.GONE);

			if((driverJobHistoryList.get(position).getUserTourId() != null)&&(driverJobHistoryList.get(position).getUserTourId() != "")){
				holder.txtTripIdValue.setVisibility(View.VISIBLE);
				holder.txtTripIdValue.setText(driverJobHistoryList.get(position).getUserTourId());

			}else{
				holder.txtTripIdValue.setVisibility(View.VISIBLE);
				holder.txtTripIdValue.setText(activity.getResources().getString(
						R.string.blank_space));
			}


		}
		else if (driverJobHistoryList.get(position).getStatus()
				.equalsIgnoreCase("cancelled by driver")) {
			holder.txtStatus.setVisibility(View.VISIBLE);
			holder.txtStatus.setText(activity.getResources().getString(R.string.you_cancel));
			holder.txtAmount.setVisibility(View.GONE);

			if((driverJobHistoryList.get(position).getUserTourId() != null)&&(driverJobHistoryList.get(position).getUserTourId() != "")){
				holder.txtTripIdValue.setVisibility(View.VISIBLE);
				holder.txtTripIdValue.setText(driverJobHistoryList.get(position).getUserTourId());

			}else{
				holder.txtTripIdValue.setVisibility(View.VISIBLE);
				holder.txtTripIdValue.setText(activity.getResources().getString(
						R.string.blank_space));
			}

		}
		else if (driverJobHistoryList.get(position).getStatus()
				.equalsIgnoreCase("passenger unavailable")) {
			holder.txtStatus.setVisibility(View.VISIBLE);
			holder.txtStatus.setText(activity.getResources().getString(
					R.string.cancel_passenger_absence));

			if((driverJobHistoryList.get(position).getUserTourId() != null)&&(driverJobHistoryList.get(position).getUserTourId() != "")){
				holder.txtTripIdValue.setVisibility(View.VISIBLE);
				holder.txtTripIdValue.setText(driverJobHistoryList.get(position).getUserTourId());

			}else{
				holder.txtTripIdValue.setVisibility(View.VISIBLE);
				holder.txtTripIdValue.setText(activity.getResources().getString(
						R.string.blank_space));
			}

		}
		else if (driverJobHistoryList.get(position).getStatus()
				.equalsIgnoreCase("started")) {
			holder.txtStatus.setVisibility(View.VISIBLE);
			holder.txtStatus.setText(activity.getResources().getString(
					R.string.trip_progress));

			if((driverJobHistoryList.get(position).getUserTourId() != null)&&(driverJobHistoryList.get(position).getUserTourId() != "")){
				holder.txtTripIdValue.setVisibility(View.VISIBLE);
				holder.txtTripIdValue.setText(driverJobHistoryList.get(position).getUserTourId());

			}else{
				holder.txtTripIdValue.setVisibility(View.VISIBLE);
				holder.txtTripIdValue.setText(activity.getResources().getString(
						R.string.blank_space));
			}


		}
		else if (driverJobHistoryList.get(position).getStatus()
				.equalsIgnoreCase("ended")) {
			holder.txtStatus.setVisibility(View.VISIBLE);
			holder.txtStatus.setText(activity.getResources().getString(
					R.string.invoice_generated));

			if((driverJobHistoryList.get(position).getUserTourId() != null)&&(driverJobHistoryList.get(position).getUserTourId() != "")){
				holder.txtTripIdValue.setVisibility(View.VISIBLE);
				holder.txtTripIdValue.setText(driverJobHistoryList.get(position).getUserTourId());

			}else{
				holder.txtTripIdValue.setVisibility(View.VISIBLE);
				holder.txtTripIdValue.setText(activity.getResources().getString(
						R.string.blank_space));
			}

		}
		else {
			// Unmatched statuses, including "assigned", hide the status label and blank the amount
			// text even if an invoiced amount was written above.
			holder.txtStatus.setVisibility(View.GONE);
			holder.txtAmount.setText(R.string.blank_space);

		}

        // Assigned trips, which reach the else above, get their trip id here; TextUtils.isEmpty
        // treats null and "" alike, so either shows blank_space.
        if (driverJobHistoryList
                .get(position)
                .getStatus()
                .equalsIgnoreCase("assigned")){
            if(!TextUtils.isEmpty(driverJobHistoryList.get(position)
                    .getUserTourId())){

                holder.txtTripIdValue.setVisibility(View.VISIBLE);
                holder.txtTripIdValue.setText(driverJobHistoryList
                        .get(position).getUserTourId());
            }
            else {
                holder.txtTripIdValue.setVisibility(View.VISIBLE);
                holder.txtTripIdValue.setText(activity.getResources().getString(
                        R.string.blank_space));
            }

        }
        // Every row shows the destination view, whichever text was chosen above.
        holder.txtDestination.setVisibility(View.VISIBLE);
		// A null destination address does not match the not-defined text. This block has an
		// empty body.
		if ((!(activity.getString(R.string.not_defined)
				.equalsIgnoreCase(driverJobHistoryList.get(position)
				.getDestinationAddress())))
				&& (driverJobHistoryList.get(position)
				.getDestinationLatitude() == 0.0)
				&& (driverJobHistoryList.get(position)
				.getDestinationLongitude() == 0.0)) {

		}

		return convertView;
	}


	/**
	 * The full URL is base IP + project name + file name, e.g. file "a.jpg" is appended directly
	 * after the project name. For an empty name nothing is loaded and the view keeps what it had.
	 */
	private void loadPassengerImage(String fileName, SimpleDraweeView driverImage) {
		String imageUrl = AbstractApiModel.SERVER_BASE_IP + AbstractApiModel.SERVER_BASE_PROJECT_NAME +fileName;
		if (!TextUtils.isEmpty(fileName)) {
			ImageUtils.setPlaceHolderFresco(driverImage);
			driverImage.setImageURI(ImageUtils.setImageUriNetworkUrl(imageUrl));
		}
	}



	/**
	 * Caches a row's child views; fields that getView does not look up stay null.
	 */
	class ViewHolder {
		Button btnCallDriver, btnCancelTrip, btnPassengerUnavailable;
		TextView txtPassengerName, txtDateAndTime, txtPickUp,
				txtDestination, txtTripId, txtTripIdValue,txtAmount,
				txtChargesCharges, txtChargesValue, txtPassenger,
				txtPassengerNo, txtPassengerNoValue, txtStatus,
				txtDestinationValue, carName;
		LinearLayout rltLayoutJobHistoryItemButton;
		ImageView carImage;

        SimpleDraweeView driverImage;

	}

	/**
	 * Receives dialog results and does nothing with any of them.
	 */
	public class DialogDelegate implements CommunicationInterface {

		@Override
		public void setCommunication(String result) {

		}
	}

	/**
	 * Walks the view tree depth-first and sets the font on each TextView leaf, Buttons included
	 * since they extend TextView; a ViewGroup with no children is left unchanged.
	 */
	private void setAllTypeface(View v) {
		if (v instanceof ViewGroup
				&& ((ViewGroup) v).getChildCount() != 0) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				setAllTypeface(((ViewGroup) v).getChildAt(i));
			}
		} else if (v instanceof TextView) {
			((TextView) v).setTypeface(typeFaceMyriad);
		}
	}

	/**
	 * Results are matched case-insensitively, so "trip_action" also cancels; any other string does
	 * nothing, and a null result throws NullPointerException.
	 */
	public class DialogCommunicationDelegate implements CommunicationInterface {
		@Override
		public void setCommunication(String result) {
			if (result.equalsIgnoreCase("TRIP_ACTION")) {
				cancelTripDelegate.cancelTripDelegate(selectedPosition);
				// Refreshing after the callback lets rows rebind from the list as the callback
				// left it.
				notifyDataSetChanged();
			} else if (result.equalsIgnoreCase("UNAVAILABLE")) {
				passengerUnavailableDelegate
						.passengerUnavailableDelegate(selectedPosition);
				notifyDataSetChanged();
			}
		}
	}

}
