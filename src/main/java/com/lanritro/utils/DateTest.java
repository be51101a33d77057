/*
 * Command-line check that parses a fixed timestamp through DateUtils and prints the resulting
 * Date.
 */
package com.lanritro.utils;

import java.util.Date;

public class DateTest {
    public static void main(String args[]) {
        Date date = DateUtils.getInstance().dateFromUTCString("1983-02-11 11:11:11");
        System.out.println(date.toString());
    }
}
