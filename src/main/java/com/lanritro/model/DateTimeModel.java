/*
 * Wraps a single string, rideLaterPickupTimeLogs, with a getter and a setter. The value is kept as
 * given, with no date parsing, and is null until set.
 */
package com.lanritro.model;

public class DateTimeModel {

    private String rideLaterPickupTimeLogs;

    /**
     *
     * @return
     *     The rideLaterPickupTimeLogs
     */
    public String getRideLaterPickupTimeLogs() {
        return rideLaterPickupTimeLogs;
    }

    /**
     *
     * @param rideLaterPickupTimeLogs
     *     The rideLaterPickupTimeLogs
     */
    public void setRideLaterPickupTimeLogs(String rideLaterPickupTimeLogs) {
        this.rideLaterPickupTimeLogs = rideLaterPickupTimeLogs;
    }
   }
