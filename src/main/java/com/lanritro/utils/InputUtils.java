/*
 * Holds one shared, stateless instance whose hideKeyboard asks the input method service to close
 * the soft keyboard of the window that holds the given view.
 */
package com.lanritro.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class InputUtils {
    private static final InputUtils INSTANCE = new InputUtils();

    public static InputUtils getInstance() {
        return INSTANCE;
    }

    public void hideKeyboard(Context context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A null service or a null view makes the call do nothing.
        if (inputMethodManager != null && view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
