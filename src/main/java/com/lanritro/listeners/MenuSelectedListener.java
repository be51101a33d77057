/*
 * Callback that receives the chosen menu row as an int position.
 */
package com.lanritro.listeners;

public interface MenuSelectedListener {
    void onMenuSelected(int position);
}
