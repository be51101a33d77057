/*
 * Wraps the elements list for one origin of the reply; getter only.
 */
package com.lanritro.models;

import java.util.ArrayList;

/**
 * One origin row of a Google distance matrix reply.
 */
public class RowsModel {

    private ArrayList<ElementModel> elements;

    public ArrayList<ElementModel> getElements() {
        return elements;
    }
}
