/*
 * Shows a title-less dialog with a transparent background, a nickname field, an add button and a
 * cancel button. Add closes the dialog only when the field holds non-blank text; cancel always
 * closes it.
 */
package com.lanritro.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.lanritro.R;
import com.lanritro.passenger.BookingHistoryInvoiceActivity;

/**
 * Class for using having favourite location dialog.
 */

public class FavouriteLocationDialog extends Dialog
{

    private Button btnApply;
    private BookingHistoryInvoiceActivity activity;

    private ImageButton btnCancel;
    private EditText etPromoCode;

    /**
     * Callers must pass a BookingHistoryInvoiceActivity, because the cast throws
     * ClassCastException for any other Activity.
     */
    public FavouriteLocationDialog(Activity context){

        super(context);
        this.activity = (BookingHistoryInvoiceActivity) context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title feature must be requested before setContentView, or Android throws an
        // exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // inflate the layout
        setContentView(R.layout.dialog_fav_location);


        // set background Transparent
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        // Views exist only after setContentView, so lookup and listener setup come last.
        initUi();
        initListener();

    }

    private void initUi()
    {
        etPromoCode=(EditText)findViewById(R.id.et_nickname);

        btnApply = (Button) findViewById(R.id.btn_add);
        btnCancel = (ImageButton) findViewById(R.id.ibtn_cancel_dialog);
    }

    private void initListener(){

        btnCancel.setOnClickListener(new onCancelClick());
        btnApply.setOnClickListener(new onApplyClickListener());

    }

    private class onCancelClick implements View.OnClickListener
    {
        @Override
        public void onClick(View view) {
             dismiss();
        }
    }

    private class onApplyClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view) {

            // Blank or whitespace-only input leaves the dialog open; this class does not store the
            // entered text.
            if(etPromoCode.getText().toString() != null && etPromoCode.getText().toString().trim().length()>0)
            {
                dismiss();
            }

        }
    }




}
