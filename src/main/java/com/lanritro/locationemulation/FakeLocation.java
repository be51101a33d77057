/*
 * Replays a recorded track from an asset file as location broadcasts. Each line holds a time, a
 * latitude and a longitude separated by commas. readLine advances lineNo and sends that line;
 * before sending, sendBroadCast peeks at the following line and schedules a timer task that calls
 * readLine again after the recorded gap. The chain runs itself until a line has no successor or
 * stopEmulation cancels the pending timer.
 */
package com.lanritro.locationemulation;

import android.content.Context;
import android.content.Intent;

import com.lanritro.utils.AppConstants;
import com.lanritro.utils.FileUtils;
import com.lanritro.utils.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

public class FakeLocation implements AppConstants {
    private Context context;
    private Double lastLat, lastLng;
    private Long lastLocationTime;
    private Timer timer;
    private LocationEmulationTimerTask locationEmulationTimerTask;

    private int lineNo = 0;

    public FakeLocation(Context context) {
        this.context = context.getApplicationContext();
    }

    public FakeLocation(Context context, int lineNo) {
        this.lineNo = lineNo;
        this.context = context.getApplicationContext();
    }

    public void startEmulation() {
        FileUtils.writeToFile("--------FAKE LOCATION STARTED----------", LocationEmulatorUtils.LOG_DIR, LocationEmulatorUtils.LOG_FILE_NAME);
        readLine();
    }

    /**
     * Ends the replay: the next line is not sent.
     */
    public void stopEmulation() {
        if (timer != null) {
            timer.cancel();
        }
    }

    private void readLine() {
        lineNo++;
        String line = readLine(lineNo);
        Logger.debug("Line :" + line);

        if (line != null) {
            sendBroadCast(line);
        }

    }

    private void sendBroadCast(String line) {
        StringTokenizer latLngStringTokenizer = getTokenizedData(line);

        long currentLocationTime = Double.valueOf(latLngStringTokenizer.nextToken()).longValue();
        Double currentastLat = Double.valueOf(latLngStringTokenizer.nextToken());
        Double currentlastLng = Double.valueOf(latLngStringTokenizer.nextToken());

        if (readNextLine() != null) {
            StringTokenizer nextLatLngStringTokenizer = getTokenizedData(readNextLine());
            if (nextLatLngStringTokenizer.hasMoreTokens()) {
                long nextLocationTime = Double.valueOf(nextLatLngStringTokenizer.nextToken()).longValue();
                // The delay is the recorded gap divided by FAST_FORWARD, so times 1000 and 4000
                // give 3000 ms; a negative gap makes Timer.schedule throw
                // IllegalArgumentException.
                long time = (nextLocationTime - currentLocationTime) / LocationEmulatorUtils.FAST_FORWARD;
                // Each step creates a new Timer, and the field keeps only the latest one, which is
                // the one stopEmulation cancels.
                timer = new Timer();
                locationEmulationTimerTask = new LocationEmulationTimerTask();
                timer.schedule(locationEmulationTimerTask, time);
            }
        }

        // The extras use the same string keys that processIntent in LocationUpdateBroadcast
        // parses; accuracy is fixed at 12, under its limit of 20.
        Intent intent = new Intent();
        intent.setAction("com.lanritro.driver.LocationBroadcast");
        intent.putExtra("latitude", String.valueOf(currentastLat));
        intent.putExtra("longitude", String.valueOf(currentlastLng));
        intent.putExtra("location_time", String.valueOf(currentLocationTime));
        intent.putExtra("ACCURACY", "12");
        context.sendBroadcast(intent);
    }

    /**
     * Read errors are printed and turned into null, which ends the replay the same way as reaching
     * the end of the file.
     */
    private String readLine(int lineNo) {
        String line = null;
        try {
            line = new EmulationFileReader().readLine(lineNo, LocationEmulatorUtils.FILE_NAME);
            lineNo++;
            Logger.debug("" + line);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return line;
    }

    private String readNextLine() {
        String line = readLine(lineNo + 1);
        Logger.debug("Line :" + line);
        return line;
    }

    private StringTokenizer getTokenizedData(String line) {
        StringTokenizer latLngStringTokenizer = new StringTokenizer(line, ",");
        return latLngStringTokenizer;
    }

    private class LocationEmulationTimerTask extends TimerTask {
        @Override
        public void run() {
            readLine();
        }
    }
}
