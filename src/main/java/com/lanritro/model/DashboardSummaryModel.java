/*
 * Holds one summary row: a date as a Long, a trip count, an average rating and a total earning.
 * Every field is a boxed type, so each reads null rather than zero until set, and callers must
 * check for null before unboxing.
 */
package com.lanritro.model;

public class DashboardSummaryModel {

    private Long date;
    private Integer tripCount;
    private Float avgRating;
    private Double totalEarning;

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public Integer getTripCount() {
        return tripCount;
    }

    public void setTripCount(Integer tripCount) {
        this.tripCount = tripCount;
    }

    public Float getAvgRating() {
        return avgRating;
    }

    public void setAvgRating(Float avgRating) {
        this.avgRating = avgRating;
    }

    public Double getTotalEarning() {
        return totalEarning;
    }

    public void setTotalEarning(Double totalEarning) {
        this.totalEarning = totalEarning;
    }
}
