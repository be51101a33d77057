package com.lanritro.googleplacemodels;

/**
 * One Google place autocomplete prediction.
 */
public class PredictionModel {
}
