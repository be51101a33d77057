/*
 * Returns the 1-based lineNo-th line of an asset file, or null when the file has fewer lines; each
 * call reopens the file and scans it from the start.
 */
package com.lanritro.locationemulation;

import com.lanritro.application.ApplicationController;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class EmulationFileReader {
    public String readLine(int lineNo, String fileName)
            throws FileNotFoundException, IOException {
        int counter = 0;
        InputStream is = ApplicationController.context.getAssets().open(fileName);
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        String line = null;
        while ((line = reader.readLine()) != null) {
            counter++;
            // A lineNo of 0 or less never matches, so the whole file is read and null is returned.
            if (counter == lineNo)
                break;
        }
        reader.close();
        return line;
    }
}
