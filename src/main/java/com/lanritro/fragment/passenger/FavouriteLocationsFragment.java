/*
 * Loads the passenger's favourite places and shows nickname-and-address rows, with the empty
 * message when none exist. Tapping opens UpdateLocationDialog in update mode with a copy of that
 * place, and updateLocation later sends the change. Long-pressing asks for confirmation and
 * removes the place by id. Update and removal share one result handler that reloads the list, and
 * locations and the adapter rows are always rebuilt together so positions match.
 */
package com.lanritro.fragment.passenger;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanritro.R;
import com.lanritro.delegate.CommunicationInterface;
import com.lanritro.dialogs.CommonMessageDialog;
import com.lanritro.dialogs.UpdateLocationDialog;
import com.lanritro.model.AddLocationModel;
import com.lanritro.model.FavouriteLocationModel;
import com.lanritro.model.MessageModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.ui.AbstractFragment;

import java.util.ArrayList;

/**
 * The passenger's favourite places: tap to rename (UpdateLocationDialog, answered through
 * PassengerMenuActivity.updateDeleteLocation), long-press to remove.
 */
public class FavouriteLocationsFragment extends AbstractFragment {
    private Activity activity;
    private TextView txtMessage;
    private ArrayAdapter<String> locationAdapter;
    /**
     * Index-aligned with the adapter rows; both click handlers read it by position.
     */
    private ArrayList<FavouriteLocationModel> locations = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View view = inflater.inflate(R.layout.fragment_favourite_locations, container, false);
        super.initUI(view);
        txtHeader.setText(getString(R.string.favorite_locations));
        txtMessage = (TextView) view.findViewById(R.id.txt_msg);
        ListView lvLocations = (ListView) view.findViewById(R.id.lv_locations);
        locationAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>());
        lvLocations.setAdapter(locationAdapter);
        lvLocations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Passes a converted copy, so edits in the dialog don't touch the listed model.
                new UpdateLocationDialog(activity, "UPDATE", toAddLocationModel(locations.get(position)), position).show();
            }
        });
        lvLocations.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                new CommonMessageDialog(activity, getString(R.string.no), getString(R.string.yes), getString(R.string.scr_delete_location_msg),
                        locations.get(position).getFavouriteLocationsId(), new RemoveLocationDelegate()).show();
                // Returning true consumes the long press, so the short-tap update dialog doesn't
                // also open.
                return true;
            }
        });
        callFavLocationsApi();
        return view;
    }

    /**
     * Copies by serialising to JSON and reading it back as AddLocationModel: fields with matching
     * JSON names carry over, and the others stay at their defaults.
     */
    private AddLocationModel toAddLocationModel(FavouriteLocationModel favouriteLocationModel) {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(favouriteLocationModel), AddLocationModel.class);
    }

    /**
     * Sends the edited model; the reply reloads the list through LocationChangeApiCallResult.
     */
    public void updateLocation(AddLocationModel addLocationModel, int position) {
        ApiCallAsyncTask task = AsyncTaskForRequest.updateLocationsApiTask(activity, addLocationModel, new LocationChangeApiCallResult());
        task.execute(task);
    }

    private void callFavLocationsApi() {
        // The start index is always 0, so only the first page is requested.
        ApiCallAsyncTask task = AsyncTaskForRequest.getFavLocationsApiTask(activity, 0, new FavLocationsApiCallResult());
        task.execute(task);
    }

    private class FavLocationsApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            // Skipped after detaching or for a null reply, which keeps the current rows.
            if (!isAdded() || result == null) {
                return;
            }
            ArrayList<FavouriteLocationModel> list = responseParser.getFavLocationsList(result);
            locations.clear();
            locationAdapter.clear();
            if (list != null) {
                locations.addAll(list);
            }
            for (FavouriteLocationModel location : locations) {
                locationAdapter.add(location.getFavouriteNickname() + "\n" + location.getFavouriteAddress());
            }
            txtMessage.setVisibility(locations.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    private class RemoveLocationDelegate implements CommunicationInterface {
        @Override
        public void setCommunication(String locationId) {
            ApiCallAsyncTask task = AsyncTaskForRequest.removeLocationsApiTask(activity, locationId, new LocationChangeApiCallResult());
            task.execute(task);
        }
    }

    private class LocationChangeApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            MessageModel messageModel = responseParser.getSuccessModel(result);
            // Any parsed message triggers a reload; unlike the other screens, its type isn't
            // checked against SUCCESS.
            if (messageModel != null) {
                callFavLocationsApi();
            }
        }
    }
}
