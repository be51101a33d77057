/*
 * Fetches the favourite-driver list, shows each driver by first and last name, and shows the empty
 * message when none come back. A tap opens a confirmation dialog holding that driver's id;
 * UnmarkDriverDelegate receives the id and sends the unmark request, and a SUCCESS reply fetches
 * the whole list again. drivers and the adapter rows are rebuilt together on each reply, so a
 * tapped position is also the index into drivers.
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

import com.lanritro.R;
import com.lanritro.delegate.CommunicationInterface;
import com.lanritro.dialogs.CommonMessageDialog;
import com.lanritro.model.FavouriteDriverModel;
import com.lanritro.model.MessageModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.ui.AbstractFragment;

import java.util.ArrayList;

/**
 * The operator's favourite drivers; tapping one offers to remove it from the favourites.
 */
public class FavouriteDriverFragment extends AbstractFragment {
    private Activity activity;
    private TextView txtMessage;
    private ArrayAdapter<String> driverAdapter;
    /**
     * Index-aligned with the adapter's rows, and read by the click handler.
     */
    private ArrayList<FavouriteDriverModel> drivers = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View view = inflater.inflate(R.layout.fragment_favourite_driver, container, false);
        super.initUI(view);
        txtHeader.setText(getString(R.string.fav_driver));
        txtMessage = (TextView) view.findViewById(R.id.txt_msg);
        ListView lvDrivers = (ListView) view.findViewById(R.id.lv_drivers);
        driverAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>());
        lvDrivers.setAdapter(driverAdapter);
        lvDrivers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                new CommonMessageDialog(activity, getString(R.string.no), getString(R.string.yes), getString(R.string.make_driver_unfav),
                        drivers.get(position).getDriverId(), new UnmarkDriverDelegate()).show();
            }
        });
        // Fetched once when the view is created; later fetches follow only a successful unmark.
        callFavDriverApi();
        return view;
    }

    private void callFavDriverApi() {
        ApiCallAsyncTask task = AsyncTaskForRequest.getFavDriverApiTask(activity, new FavDriverApiCallResult());
        task.execute(task);
    }

    private class FavDriverApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            // Skipped after the fragment is detached, when getString would fail; a null reply
            // keeps the current list.
            if (!isAdded() || result == null) {
                return;
            }
            // A reply the parser can't read yields null, which clears the list and shows the empty
            // message.
            ArrayList<FavouriteDriverModel> list = responseParser.getDriverList(result);
            drivers.clear();
            driverAdapter.clear();
            if (list != null) {
                drivers.addAll(list);
            }
            for (FavouriteDriverModel driver : drivers) {
                driverAdapter.add(driver.getFirstName() + " " + driver.getLastName());
            }
            txtMessage.setVisibility(drivers.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    private class UnmarkDriverDelegate implements CommunicationInterface {
        @Override
        public void setCommunication(String driverId) {
            ApiCallAsyncTask task = AsyncTaskForRequest.unmarkDriverFavApiTask(activity, driverId, new UnmarkDriverApiCallResult());
            task.execute(task);
        }
    }

    private class UnmarkDriverApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            MessageModel messageModel = responseParser.getSuccessModel(result);
            if (messageModel != null && "SUCCESS".equalsIgnoreCase(messageModel.getType())) {
                // Refetches instead of removing the row locally, so the list matches the server.
                callFavDriverApi();
            }
        }
    }
}
