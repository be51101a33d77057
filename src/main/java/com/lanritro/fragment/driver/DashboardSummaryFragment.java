/*
 * Shows a paged list of dashboard summary rows for a driver, grouped by day, week or month and
 * filtered by a year chosen in a spinner. Each tab click and each year change resets the paging
 * state and asks the server for the first page. Scrolling to the bottom asks for the next page.
 * DashboardSummaryApiCallResult appends each page to one shared list and rebuilds the adapter. The
 * fields start, loadMore and listPosition hold the paging state shared by the click, scroll and
 * result handlers.
 */
package com.lanritro.fragment.driver;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanritro.R;
import com.lanritro.adapter.DashboardSummaryAdapter;
import com.lanritro.model.DashboardModel;
import com.lanritro.model.DashboardSummaryModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.ui.AbstractFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * <p>
 * Summary list details which can be reloaded by selecting option from days, weeks, and months tab list.
 */

public class DashboardSummaryFragment extends AbstractFragment {
    /**
     * Root view inflated in onCreateView and returned to the framework.
     */
    private View view;
    private Activity activity;
    private Button btnDaily, btnWeekly, btnMonthly;
    private View viewDaily, viewMonthly, viewWeekly;
    private ListView lvSummary;
    private TextView txtNoData;
    /**
     * Holds every row loaded so far for the current tab and year; pages are appended and cleared
     * only by resetSummaryList.
     */
    private ArrayList<DashboardSummaryModel> dashboardSummaryListModel;
    private DashboardSummaryAdapter dashboardSummaryAdapter;
    /**
     * start is the offset sent with the next request; listPosition is the row the list jumps back
     * to after setAdapter rebuilds it.
     */
    private int start = 0, listPosition = 0;
    /**
     * Blocks further scroll-triggered requests while one is in flight, and after the server
     * returns no row list at all.
     */
    private boolean loadMore = true;
    /**
     * Page size sent to the server; the scroll check that compares against 9 relies on this being
     * 10.
     */
    private int length = 10;
    /**
     * summaryType is one of DAY, WEEK or MONTH; summaryTitleDateFormat is handed to the adapter
     * and is null until a tab has been clicked.
     */
    private String summaryType, summaryTitleDateFormat;
    private String selectedYear;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // activity must be set before setSpinnerYearAdapter, which uses it as the adapter context.
        // summaryType is set to WEEK before the listeners are attached so that a year selection
        // event replays the weekly tab. No request is sent here; the first load comes from a tab
        // click or from the spinner's selection callback.
        view = inflater.inflate(R.layout.fragment_summary_dashboard, null);
        activity = getActivity();
        dashboardSummaryListModel = new ArrayList<>();
        summaryType = "WEEK";
        initView(view);
        setSpinnerYearAdapter();
        setListeners();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Initialize all resource view
     *
     * @param view resource view
     */
    public void initView(View view) {
        // Lets the inherited setup fill the shared header fields (txtHeader, ibtnRight,
        // ibtnRefresh, spnYear) before they are used below.
        super.initUI(view);
        btnDaily = (Button) view.findViewById(R.id.btn_daily);
        btnWeekly = (Button) view.findViewById(R.id.btn_weekly);
        btnMonthly = (Button) view.findViewById(R.id.btn_monthly);
        lvSummary = (ListView) view.findViewById(R.id.lv_summary);
        txtNoData = (TextView) view.findViewById(R.id.txt_no_data);
        viewDaily = view.findViewById(R.id.view_daily);
        viewMonthly = view.findViewById(R.id.view_monthly);
        viewWeekly = view.findViewById(R.id.view_weekly);
        txtHeader.setText(getResources().getString(R.string.menu_dashboard));
        ibtnRight.setVisibility(View.GONE);
        ibtnRefresh.setVisibility(View.GONE);
        spnYear.setVisibility(View.VISIBLE);
    }

    /**
     * Set listener for different clicks and interactions
     */
    private void setListeners() {
        lvSummary.setOnScrollListener(new SummaryListScrollListener());
        btnDaily.setOnClickListener(new ButtonDailySummaryClick());
        btnWeekly.setOnClickListener(new ButtonWeeklySummaryClick());
        btnMonthly.setOnClickListener(new ButtonMonthlySummaryClick());
        spnYear.setOnItemSelectedListener(new SelectionYearOnClickListener());
    }

    /**
     * Set Spinner adapter
     */
    private void setSpinnerYearAdapter() {
        // Lists the years from 2016 up to the current year, then reverses them so the newest comes
        // first and index 0 is the current year. In a year three past 2016, the spinner holds four
        // entries.
        ArrayList<String> years = new ArrayList<String>();
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        for (int i = 2016; i <= thisYear; i++) {
            years.add(Integer.toString(i));
        }
        Collections.reverse(years);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item,
                years);
        spnYear.setAdapter(adapter);
        spnYear.setSelection(0);
    }

    /**
     * Show or Hide views
     *
     * @param isSet hide or show view
     */
    private void hideViews(boolean isSet) {
        // The true branch also clears the list and the paging state, so an empty result leaves
        // nothing stale behind.
        if (isSet) {
            resetSummaryList();
            txtNoData.setVisibility(View.VISIBLE);
            lvSummary.setVisibility(View.GONE);
        } else {
            txtNoData.setVisibility(View.GONE);
            lvSummary.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Calling summary list api using async task
     */
    private void getDashboardSummaryDetailsApi() {
        // Sends the current offset, page size, type and year; the reply is delivered to
        // DashboardSummaryApiCallResult.
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getDashboardSummaryApiTask(start, length,
                summaryType, selectedYear, activity, new DashboardSummaryApiCallResult());
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    /**
     * Set adapter to create or add view in list
     */
    private void setAdapter() {
        // Builds a new adapter over the whole accumulated list on every page, then scrolls to
        // listPosition so the user stays near the rows they were reading.
        dashboardSummaryAdapter = new DashboardSummaryAdapter(activity, dashboardSummaryListModel, summaryTitleDateFormat);
        lvSummary.setAdapter(dashboardSummaryAdapter);
        lvSummary.setSelection(listPosition);
    }

    /**
     * Reset Summary list and associate resources
     */
    private void resetSummaryList() {
        // Called before every fresh request so that the next page starts at offset 0 and paging is
        // re-enabled.
        start = 0;
        loadMore = true;
        listPosition = 0;
        if (dashboardSummaryListModel != null) {
            dashboardSummaryListModel.clear();
        }
    }

    /**
     * Highlight summary selected tab and changes UI components styles
     *
     * @param isDailyClicked   To highlight the daily summary tab
     * @param isWeeklyClicked  To highlight the weekly summary tab
     * @param isMonthyClicked, To highlight the monthly summary tab
     */
    private void highlightSummaryButton(boolean isDailyClicked, boolean isWeeklyClicked, boolean isMonthyClicked) {
        // Only the first true flag takes effect; if all three flags are false, nothing changes.
        if (isDailyClicked) {
            viewDaily.setVisibility(View.VISIBLE);
            viewWeekly.setVisibility(View.GONE);
            viewMonthly.setVisibility(View.GONE);
            btnDaily.setTextColor(getResources().getColor(R.color.color_text));
            btnWeekly.setTextColor(getResources().getColor(R.color.white));
            btnMonthly.setTextColor(getResources().getColor(R.color.white));
            btnDaily.setTypeface(typefaceRegularRound, Typeface.BOLD);
            btnWeekly.setTypeface(typefaceRegularRound, Typeface.NORMAL);
            btnMonthly.setTypeface(typefaceRegularRound, Typeface.NORMAL);
        } else if (isWeeklyClicked) {
            viewDaily.setVisibility(View.GONE);
            viewWeekly.setVisibility(View.VISIBLE);
            viewMonthly.setVisibility(View.GONE);
            btnDaily.setTextColor(getResources().getColor(R.color.white));
            btnWeekly.setTextColor(getResources().getColor(R.color.color_text));
            btnMonthly.setTextColor(getResources().getColor(R.color.white));
            btnDaily.setTypeface(typefaceRegularRound, Typeface.NORMAL);
            btnWeekly.setTypeface(typefaceRegularRound, Typeface.BOLD);
            btnMonthly.setTypeface(typefaceRegularRound, Typeface.NORMAL);
        } else if (isMonthyClicked) {
            viewDaily.setVisibility(View.GONE);
            viewWeekly.setVisibility(View.GONE);
            viewMonthly.setVisibility(View.VISIBLE);
            btnDaily.setTextColor(getResources().getColor(R.color.white));
            btnWeekly.setTextColor(getResources().getColor(R.color.white));
            btnMonthly.setTextColor(getResources().getColor(R.color.color_text));
            btnDaily.setTypeface(typefaceRegularRound, Typeface.NORMAL);
            btnWeekly.setTypeface(typefaceRegularRound, Typeface.NORMAL);
            btnMonthly.setTypeface(typefaceRegularRound, Typeface.BOLD);
        }
    }


    /**
     * Reaches the spinner's private mPopup field by reflection and passes 500 to setHeight. If the
     * field is missing, has another type, or cannot be accessed, the exception is swallowed and
     * the call does nothing.
     */
    public void setSpinnerYearHeight() {
        try {
            Field popup = Spinner.class.getDeclaredField("mPopup");
            popup.setAccessible(true);
            ListPopupWindow popupWindow = (ListPopupWindow) popup.get(spnYear);
            popupWindow.setHeight(500);
        } catch (NoClassDefFoundError | ClassCastException | NoSuchFieldException | IllegalAccessException e) {
        }
    }


    /**
     * process for daily summary details
     */
    private class ButtonDailySummaryClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Each tab handler runs the same steps: set the type and title format, read the year,
            // restyle the tabs, reset paging, then request page one. Resetting must come before
            // the request, or the old offset would be sent.
            summaryType = "DAY";
            summaryTitleDateFormat = "MMMM d, yyyy ";
            selectedYear = spnYear.getSelectedItem().toString();
            highlightSummaryButton(true, false, false);
            resetSummaryList();
            getDashboardSummaryDetailsApi();
        }
    }

    /**
     * process for weekly summary details
     */
    private class ButtonWeeklySummaryClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            summaryType = "WEEK";
            // Passed to the adapter as the row title pattern for weekly rows.
            summaryTitleDateFormat = "MMMM dst, yyyy ";
            selectedYear = spnYear.getSelectedItem().toString();
            highlightSummaryButton(false, true, false);
            resetSummaryList();
            getDashboardSummaryDetailsApi();
        }
    }

    /**
     * process for monthly summary details
     */
    private class ButtonMonthlySummaryClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            summaryType = "MONTH";
            summaryTitleDateFormat = "MMMM, yyyy ";
            selectedYear = spnYear.getSelectedItem().toString();
            highlightSummaryButton(false, false, true);
            resetSummaryList();
            getDashboardSummaryDetailsApi();
        }
    }

    /**
     * Spinner selected clicked on year
     */
    public class SelectionYearOnClickListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // A year change replays the click on the current tab, so the whole tab handler reruns
            // with the newly selected year.
            if (summaryType.trim().equalsIgnoreCase("DAY")) {
                btnDaily.performClick();
            } else if (summaryType.trim().equalsIgnoreCase("WEEK")) {
                btnWeekly.performClick();
            } else if (summaryType.trim().equalsIgnoreCase("MONTH")) {
                btnMonthly.performClick();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }


    /**
     * Process for api calling on scrolling the list items
     */
    private class SummaryListScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The condition holds once the last row is on screen, that is, when firstVisibleItem +
            // visibleItemCount >= totalItemCount.
            int currentPosition = firstVisibleItem + 1;
            if (currentPosition + visibleItemCount > totalItemCount) {
                if (dashboardSummaryListModel != null && loadMore) {
                    // Asks for another page only if the last page came back full. For example,
                    // with start 0 and 10 rows loaded, 10 - 0 > 9, so start becomes 10 and a
                    // request goes out. If that page adds only 7 rows, 17 - 10 = 7 and no further
                    // page is requested.
                    if ((dashboardSummaryListModel.size() - start) > 9) {
                        listPosition = currentPosition;
                        start = dashboardSummaryListModel.size();
                        getDashboardSummaryDetailsApi();
                        // Cleared right after sending so that the many onScroll calls made while
                        // the request runs do not send duplicate requests.
                        loadMore = false;
                    }
                }
            }
        }
    }

    /**
     * This class gets result of all summary drivers data on async task result
     */
    private class DashboardSummaryApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String result) {
            // A null result is ignored, and a body that starts as an HTML page is treated as a
            // server error and only shows a toast. In both cases loadMore is left false.
            if (null != result) {
                if (result.contains("<!DOCTYPE html><html><head>")) {
                    displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
                } else {
                    DashboardModel dashboardModelList = responseParser.getDriverDashboardModel(result);
                    ArrayList<DashboardSummaryModel> tempModels = dashboardModelList.getDashboardSummary();
                    // A missing row list stops paging and leaves the screen unchanged.
                    if (tempModels == null) {
                        loadMore = false;
                        return;
                    }
                    // The no-data view is shown only when the first page is empty. An empty later
                    // page keeps the list visible, and the size check in onScroll then stops
                    // further requests.
                    if (tempModels.size() == 0 && start == 0) {
                        hideViews(true);
                    } else {
                        hideViews(false);
                    }
                    // Re-enables scroll paging now that the request has finished.
                    loadMore = true;
                    dashboardSummaryListModel.addAll(tempModels);
                    setAdapter();
                }
            }
        }
    }
}
