/*
 * Shows the user's favourite locations in a pull-to-refresh list, loads them from the server page
 * by page, and returns the row the user taps to the calling screen. onCreate sends the first
 * request with start at 0. Each response lands in favLocationsApiResult, which fills
 * favouriteLocationModels and rebuilds the adapter. The scroll listener and the result handler
 * share start and loadMore to decide when another page may be requested. Tapping a row turns that
 * model into JSON, sets it as the activity result and closes the screen.
 */
package com.lanritro.passenger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanritro.R;
import com.lanritro.adapter.FavouriteLocationListAdapter;
import com.lanritro.adapter.FavouriteLocationsAdapter;
import com.lanritro.model.FavouriteLocationModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.ui.AbstractFragmentActivity;
import com.lanritro.ui.SwipeDetector;

import java.util.ArrayList;

public class LocationListActivity extends AbstractFragmentActivity {

    private View view;
    private Activity activity;
    private PullToRefreshListView lvLocationList;
    private SwipeDetector mSwipeDetector;
    /**
     * Offset sent with each page request: 0 asks for the first page, and before each later request
     * it is moved to the number of rows already held.
     */
    private int start = 0;
    private FavouriteLocationsAdapter favouriteLocationsAdapter;
    private TextView txtNoLocationMsg;
    /**
     * Lets the scroll listener ask for another page. It is cleared once a request goes out and
     * again by an empty response.
     */
    private boolean loadMore = true;
    private ArrayList<FavouriteLocationModel> favouriteLocationModels;
    private FavouriteLocationListAdapter locationListAdapter;
    private String action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_list);
        activity = this;
        initUI();
        // start is still 0 here, so this is the first-page request. The action extra is read only
        // after that request has been started, and nothing else in this class reads it.
        favLocationsApiCall();
        if (getIntent().hasExtra("action")) {
            action = getIntent().getStringExtra("action");
        }
        setStatusBar();
    }


    @Override
    public void initUI() {
        super.initUI();
        txtHeader.setText(getResources().getString(R.string.favorite_locations));
        ibtnRight.setVisibility(View.INVISIBLE);
        ibtnLocation.setVisibility(View.GONE);
        txtNotificationCount.setVisibility(View.INVISIBLE);
        lvLocationList = (PullToRefreshListView) findViewById(R.id.lv_locations);
        mSwipeDetector = new SwipeDetector(activity);
        txtNoLocationMsg = (TextView) findViewById(R.id.txt_msg);
        txtNoLocationMsg.setVisibility(View.GONE);
        favouriteLocationModels = new ArrayList<>();
        lvLocationList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires once the last row is on screen. With 5 rows shown from row 1 out of 6, 1 +
                // 1 + 5 = 7 > 6 fires. With 5 shown from row 0, 0 + 1 + 5 = 6 is not > 6.
                if (firstVisibleItem + 1 + visibleItemCount > totalItemCount) {
                    if (favouriteLocationModels != null) {
                        if (loadMore) {
                            // Only a batch of more than 9 new rows since the last offset counts as
                            // a full page. With 10 rows and start 0, 10 - 0 = 10 passes and start
                            // becomes 10. If that page brings 4 rows, 14 - 10 = 4 and no further
                            // request is made.
                            if ((favouriteLocationModels.size() - start) > 9) {
                                start = favouriteLocationModels.size();
                                favLocationsApiCall();
                                // Further paging stays blocked until a non-empty result sets
                                // loadMore back to true.
                                loadMore = false;
                            }
                        }
                    }
                }
            }
        });
        lvLocationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent();
                // Position i is read as model index i - 1, so tapping position 1 returns the first
                // model.
                String LocationModel = new Gson().toJson(favouriteLocationModels.get(i - 1));
                intent.putExtra("LocationJson", LocationModel);
                setResult(RESULT_OK, intent);
                activity.finish();
            }
        });
        setAdapter();
    }

    //favourite locations api
    private void favLocationsApiCall() {
        // start is read when the task is built, so callers must set it before calling this.
        ApiCallAsyncTask task = AsyncTaskForRequest.getFavLocationsApiTask(activity, start, new favLocationsApiResult());
        task.execute(task);
    }

    /**
     * Each non-empty result fills the model list and rebuilds the adapter. An empty or null result
     * shows the no-data message and stops paging.
     */
    private class favLocationsApiResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String result) {

            ArrayList<FavouriteLocationModel> messageModels = responseParser.getFavLocationsList(result);

            if (messageModels != null && !messageModels.isEmpty()) {
                txtNoLocationMsg.setVisibility(View.GONE);
                // The first page replaces the list and later pages are appended, so the paging
                // check compares the size of all rows held against start.
                if (start == 0)
                    favouriteLocationModels = messageModels;
                else
                    favouriteLocationModels.addAll(messageModels);
                loadMore = true;
                // The first page replaces the list reference, so an adapter built over the old
                // list would not see it. A new adapter is therefore built over the current list on
                // every non-empty page.
                setAdapter();
            } else {
                loadMore = false;
                txtNoLocationMsg.setVisibility(View.VISIBLE);
                txtNoLocationMsg.setText(R.string.no_data_available);
            }
        }
    }

    private void setAdapter() {

        // initUI calls this with the empty list, so the view has an adapter before any response
        // arrives.
        locationListAdapter = new FavouriteLocationListAdapter(activity, favouriteLocationModels);
        lvLocationList.setAdapter(locationListAdapter);
    }
}
