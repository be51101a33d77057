/*
 * A single callback with no arguments and no result.
 */
package com.lanritro.utils;

public interface OnImageTouchedListener {
    void onImageTouched();
}
