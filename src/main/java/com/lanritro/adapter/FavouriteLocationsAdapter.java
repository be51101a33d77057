/*
 * Subclass of FavouriteLocationListAdapter that shows the edit button. On a tap it copies the
 * tapped row into an AddLocationModel and opens UpdateLocationDialog with the action UPDATE.
 */
package com.lanritro.adapter;

import android.app.Activity;
import android.view.View;

import com.lanritro.dialogs.UpdateLocationDialog;
import com.lanritro.model.AddLocationModel;
import com.lanritro.model.FavouriteLocationModel;

import java.util.ArrayList;

/**
 * Favourite locations with an edit button per row. Edit opens UpdateLocationDialog, which hands
 * the new nickname and the row position to PassengerMenuActivity.updateDeleteLocation, so the
 * activity must be PassengerMenuActivity.
 */
public class FavouriteLocationsAdapter extends FavouriteLocationListAdapter {

    public FavouriteLocationsAdapter(Activity activity, ArrayList<FavouriteLocationModel> locationList) {
        super(activity, locationList);
    }

    @Override
    protected void bindEditButton(View btnEdit, final int position) {
        btnEdit.setVisibility(View.VISIBLE);
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FavouriteLocationModel location = locationList.get(position);
                // A fresh AddLocationModel is filled field by field, so the dialog gets no
                // reference to the listed FavouriteLocationModel.
                AddLocationModel addLocationModel = new AddLocationModel();
                addLocationModel.setFavouriteAddress(location.getFavouriteAddress());
                addLocationModel.setFavouriteLatitude(location.getFavouriteLatitude());
                addLocationModel.setFavouriteLongitude(location.getFavouriteLongitude());
                addLocationModel.setFavouriteNickname(location.getFavouriteNickname());
                addLocationModel.setFavouritePlaceId("");
                new UpdateLocationDialog(activity, "UPDATE", addLocationModel, position).show();
            }
        });
    }
}
