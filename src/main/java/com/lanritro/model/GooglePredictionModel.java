/*
 * Wraps a list of GooglePlaceModel entries in the field predictions; the getter returns that same
 * list, or null if it was never set.
 */
package com.lanritro.model;

import java.util.ArrayList;

public class GooglePredictionModel {
	
	private ArrayList<GooglePlaceModel> predictions;

	public ArrayList<GooglePlaceModel> getPredictions() {
		return predictions;
	}

	public void setPredictions(ArrayList<GooglePlaceModel> predictions) {
		this.predictions = predictions;
	}
	

}
