/*
 * Holds a finished tour's invoice, almost all of it getter-only, plus one static helper that
 * stores the invoice JSON through TaxiJetDAO. The fare parts are kept as received; nothing here
 * adds them up or checks that subTotal, totalTaxAmount and total agree. Any sum that is shown must
 * therefore come from the fields themselves.
 */
package com.lanritro.model;

import android.database.sqlite.SQLiteDatabase;

import com.lanritro.dao.DbHelper;
import com.lanritro.dao.TaxiJetDAO;

/**
 * The invoice of one finished tour: fare parts, trip details and the people in it.
 */
public class TripInvoiceModel {

    private String tourId;

    private String userTourId;

    private String status;

    private String driverId;

    private String carTypeId;

    /**
     * Epoch milliseconds.
     */
    private Long dateTime;

    private String sourceAddress;

    /**
     * Coordinates are boxed Doubles, null when missing, unlike the primitive doubles of the other
     * models; unboxing a null throws.
     */
    private Double sourceLatitude;

    private Double sourceLongitude;

    private String destinationAddress;

    private Double destinationLatitude;

    private Double destinationLongitude;

    /**
     * Nested objects for the two ends of the tour; either can be null, so check before reading
     * them.
     */
    private FavouriteLocationModel pickupFavouriteLocationsModel;

    private FavouriteLocationModel destinationFavouriteLocationsModel;

    /**
     * Distance is a string while the fare parts are doubles; callers must parse it before any
     * arithmetic, and its unit is not given here.
     */
    private String distance;

    /**
     * Seconds.
     */
    private double duration;

    /**
     * Seconds.
     */
    private double waitingTime;

    private String staticMapImgUrl;

    private String firstName;

    private String dPhotoUrl;

    private String pFirstName;

    private String pLastName;

    private String pPhotoUrl;

    private float passengerRatings;

    private String passengerComments;

    /**
     * false when missing, so an unrated tour and a missing flag look the same.
     */
    private boolean isPassengerRated;

    private String rideShareNoOfPassenger;

    private boolean isRideShareTour;

    private double initialFare;

    private double minimumFare;

    private double freeDistance;

    private double distanceFare;

    private double timeFare;

    private double arrivedWaitingTimeFare;

    private double bookingFees;

    private double fine;

    private double surgeFare;

    /**
     * surgePrice is a boxed Double that may be null. surgeFare and isSurgePriceApplied are
     * separate values, and nothing here ties the three together.
     */
    private Double surgePrice;

    private boolean isSurgePriceApplied;

    private double fareAdjustedAmount;

    private double promoDiscount;

    private double usedCredits;

    private double subTotal;

    private double totalTaxAmount;

    private double total;

    /**
     * driverAmount and finalAmountCollected are further stored values, independent of total here.
     */
    private double driverAmount;

    private double finalAmountCollected;

    /**
     * isCard, isPaymentPaid and paymentStatus are separate fields; the paid flag and the status
     * text can disagree, and nothing here reconciles them.
     */
    private boolean isCard;

    private boolean isPaymentPaid;

    private String paymentStatus;

    public String getTourId() {
        return tourId;
    }

    public String getUserTourId() {
        return userTourId;
    }

    public String getStatus() {
        return status;
    }

    public String getDriverId() {
        return driverId;
    }

    public String getCarTypeId() {
        return carTypeId;
    }

    /**
     * Returns the boxed value, so it may be null, and assigning a null to a long throws
     * NullPointerException.
     */
    public Long getDateTime() {
        return dateTime;
    }

    public String getSourceAddress() {
        return sourceAddress;
    }

    public Double getSourceLatitude() {
        return sourceLatitude;
    }

    public Double getSourceLongitude() {
        return sourceLongitude;
    }

    public String getDestinationAddress() {
        return destinationAddress;
    }

    public Double getDestinationLatitude() {
        return destinationLatitude;
    }

    public Double getDestinationLongitude() {
        return destinationLongitude;
    }

    public FavouriteLocationModel getPickupFavouriteLocationsModel() {
        return pickupFavouriteLocationsModel;
    }

    public FavouriteLocationModel getDestinationFavouriteLocationsModel() {
        return destinationFavouriteLocationsModel;
    }

    public String getDistance() {
        return distance;
    }

    /**
     * A double, so it needs splitting before display: 125.0 gives 2 minutes 5 seconds by / 60 and
     * % 60.
     */
    public double getDuration() {
        return duration;
    }

    public double getWaitingTime() {
        return waitingTime;
    }

    public String getStaticMapImgUrl() {
        return staticMapImgUrl;
    }

    public String getFirstName() {
        return firstName;
    }

    /**
     * The getters getdPhotoUrl and getpPhotoUrl keep the lower-case letter of the field names
     * after get.
     */
    public String getdPhotoUrl() {
        return dPhotoUrl;
    }

    /**
     * The passenger's first and last names have setters but no getters here, so they can be
     * written into the object but not read back through this class.
     */
    public void setpFirstName(String pFirstName) {
        this.pFirstName = pFirstName;
    }

    public void setpLastName(String pLastName) {
        this.pLastName = pLastName;
    }

    public String getpPhotoUrl() {
        return pPhotoUrl;
    }

    public float getPassengerRatings() {
        return passengerRatings;
    }

    public String getPassengerComments() {
        return passengerComments;
    }

    public boolean isPassengerRated() {
        return isPassengerRated;
    }

    public String getRideShareNoOfPassenger() {
        return rideShareNoOfPassenger;
    }

    public boolean isRideShareTour() {
        return isRideShareTour;
    }

    public double getInitialFare() {
        return initialFare;
    }

    public double getMinimumFare() {
        return minimumFare;
    }

    public double getFreeDistance() {
        return freeDistance;
    }

    public double getDistanceFare() {
        return distanceFare;
    }

    public double getTimeFare() {
        return timeFare;
    }

    public double getArrivedWaitingTimeFare() {
        return arrivedWaitingTimeFare;
    }

    public double getBookingFees() {
        return bookingFees;
    }

    public double getFine() {
        return fine;
    }

    public double getSurgeFare() {
        return surgeFare;
    }

    public Double getSurgePrice() {
        return surgePrice;
    }

    public boolean isSurgePriceApplied() {
        return isSurgePriceApplied;
    }

    public double getFareAdjustedAmount() {
        return fareAdjustedAmount;
    }

    public double getPromoDiscount() {
        return promoDiscount;
    }

    public double getUsedCredits() {
        return usedCredits;
    }

    public double getSubTotal() {
        return subTotal;
    }

    public double getTotalTaxAmount() {
        return totalTaxAmount;
    }

    public double getTotal() {
        return total;
    }

    public double getDriverAmount() {
        return driverAmount;
    }

    public double getFinalAmountCollected() {
        return finalAmountCollected;
    }

    public boolean isCard() {
        return isCard;
    }

    public boolean isPaymentPaid() {
        return isPaymentPaid;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    /**
     * Stores the invoice JSON on the tour's history row. Errors are only printed.
     */
    public static void updateInvoice(String tourId, String invoiceJson) {
        // The open happens before try, so a failing open reaches the caller while a failing DAO
        // call is absorbed.
        SQLiteDatabase database = DbHelper.sharedDbHelper().openDatabase();
        try {
            TaxiJetDAO taxiJetDAO = new TaxiJetDAO(database);
            // invoiceJson goes in as given; nothing checks that it parses or that it belongs to
            // tourId.
            taxiJetDAO.updateInvoice(tourId, invoiceJson);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Balances the open above on every path through the try.
            DbHelper.sharedDbHelper().closeDatabase();
        }
    }
}
