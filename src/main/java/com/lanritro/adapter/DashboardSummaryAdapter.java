/*
 * The constructor reads the currency symbol once from the stored app settings. getView fills in
 * trips, rating and earning for each DashboardSummaryModel and asks getTitle for the heading.
 * getTitle chooses between the week-range path and plain pattern formatting based on the pattern
 * text. Numbers are formatted with Locale.US, so the decimal separator stays a dot whatever
 * default locale the language screen has set.
 */
package com.lanritro.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanritro.R;
import com.lanritro.model.AppSettingsModel;
import com.lanritro.model.DashboardSummaryModel;
import com.lanritro.utils.AppPreferenceManager;
import com.lanritro.utils.CommonUtils;
import com.lanritro.utils.DateUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Driver earnings per day, week or month. Rows are titled with the date pattern the fragment
 * picked; the week pattern ("MMMM dst, yyyy ") is shown as a start - end range with ordinal
 * days, since SimpleDateFormat cannot read its "st".
 */
public class DashboardSummaryAdapter extends BaseAdapter {

    /**
     * 6 × 24 × 60 × 60 × 1000 = 518,400,000 ms, the distance from a week's first day to its
     * seventh.
     */
    private static final long SIX_DAYS_MILLIS = 6L * 24 * 60 * 60 * 1000;
    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<DashboardSummaryModel> summaryList;
    private String dateFormatPattern;
    /**
     * Stays empty when the settings or the symbol are missing, so the earning then starts with a
     * space, as in " 12.50".
     */
    private String currencySymbol = "";

    public DashboardSummaryAdapter(Activity activity, ArrayList<DashboardSummaryModel> summaryList, String dateFormatPattern) {
        this.activity = activity;
        this.summaryList = summaryList;
        this.dateFormatPattern = dateFormatPattern;
        inflater = LayoutInflater.from(activity);
        AppSettingsModel settings = CommonUtils.getSettingsApiModel(new AppPreferenceManager(activity).getAppSettingsData());
        if (settings != null && settings.getCurrencySymbol() != null) {
            currencySymbol = settings.getCurrencySymbol().trim();
        }
    }

    @Override
    public int getCount() {
        return summaryList.size();
    }

    @Override
    public Object getItem(int position) {
        return summaryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_dashboard_summary, parent, false);
            holder = new ViewHolder();
            holder.txtTitle = (TextView) convertView.findViewById(R.id.txt_summary_title);
            holder.txtTripCount = (TextView) convertView.findViewById(R.id.txt_trip_count);
            holder.txtAvgRating = (TextView) convertView.findViewById(R.id.txt_avg_rating);
            holder.txtTotalEarning = (TextView) convertView.findViewById(R.id.txt_total_earning);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DashboardSummaryModel summary = summaryList.get(position);
        holder.txtTitle.setText(getTitle(summary.getDate()));
        holder.txtTripCount.setText(activity.getString(R.string.dlg_summary_trips,
                String.valueOf(summary.getTripCount() == null ? 0 : summary.getTripCount())));
        holder.txtAvgRating.setText(activity.getString(R.string.dlg_summary_rating,
                String.format(Locale.US, "%.1f", summary.getAvgRating() == null ? 0f : summary.getAvgRating())));
        // Two decimal places for the earning, so 1234.5 shows as "1234.50".
        holder.txtTotalEarning.setText(activity.getString(R.string.dlg_summary_earning, currencySymbol + " "
                + String.format(Locale.US, "%.2f", summary.getTotalEarning() == null ? 0d : summary.getTotalEarning())));
        return convertView;
    }

    private String getTitle(Long date) {
        // A null date gives an empty title rather than a formatting error.
        if (date == null) {
            return "";
        }
        // A pattern containing "dst" is taken as the week pattern.
        if (dateFormatPattern.contains("dst")) {
            // A week starting at d is shown as the start text, "- ", then the end text for d +
            // 518,400,000.
            return DateUtils.getWeekFormattedDate(date, true) + "- " + DateUtils.getWeekFormattedDate(date + SIX_DAYS_MILLIS, false);
        }
        return DateUtils.getDateStringFromLong(date, dateFormatPattern);
    }

    private class ViewHolder {
        TextView txtTitle, txtTripCount, txtAvgRating, txtTotalEarning;
    }
}
