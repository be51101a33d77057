/*
 * Full-screen numeric keypad for entering a phone number without the system keyboard. It takes an
 * optional starting number from the PHONE_NUMBER extra. Each digit button appends its string
 * resource to the field, and there are keys to clear the field and to delete the last character.
 * Done returns the current text in a PHONE_NUMBER extra with RESULT_OK and closes. The header back
 * button closes without setting a result. onCreate must call initUI before getBundleData and
 * setListeners, because both use the views that initUI looks up.
 */
package com.lanritro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.lanritro.ui.AbstractFragmentActivity;

public class CustomNumericKeyboardActivity  extends AbstractFragmentActivity {

    /**
     * Used as the Context for the toast shown from inside the zero listener.
     */
    private CustomNumericKeyboardActivity activity;
    private EditText etPhoneNumber;
    /**
     * One button per digit plus Done; each digit has its own listener class below.
     */
    private Button btnOne,btnTwo,btnThree,btnFour,btnFive,btnSix,btnSeven,btnEight,btnNine,btnZero, btnDone;
    private ImageButton btnClear,btnDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_keyboard);
        activity=this;
        initUI();
        // Runs after initUI because it writes into etPhoneNumber, which initUI assigns.
        getBundleData();
        setListeners();
    }

    private void setListeners() {
        btnOne.setOnClickListener(new BtnOneClickListener());
        btnTwo.setOnClickListener(new BtnTwoClickListener());
        btnThree.setOnClickListener(new BtnThreeClickListener());
        btnFour.setOnClickListener(new BtnFourClickListener());
        btnFive.setOnClickListener(new BtnFiveClickListener());
        btnSix.setOnClickListener(new BtnSixClickListener());
        btnSeven.setOnClickListener(new BtnSevenClickListener());
        btnEight.setOnClickListener(new BtnEightClickListener());
        btnNine.setOnClickListener(new BtnNineClickListener());
        btnZero.setOnClickListener(new BtnZeroClickListener());
        btnClear.setOnClickListener(new BtnClearClickListener());
        btnDelete.setOnClickListener(new BtnDeleteClickListener());
        btnDone.setOnClickListener(new BtnDoneClickListener());
        etPhoneNumber.setOnTouchListener(new PhoneNumberTouchListener());
        ibtnLeft.setOnClickListener(new BackBtnClickListener());
    }

    private void getBundleData() {
        // An absent extra leaves the field empty; the extra is read again for setText rather than
        // kept in a local.
        if( getIntent() != null && getIntent().getStringExtra("PHONE_NUMBER") != null){
            etPhoneNumber.setText(getIntent().getStringExtra("PHONE_NUMBER"));
        }
    }

    @Override
    public void initUI() {
        super.initUI();
        // INVISIBLE hides the right header button but keeps its space in the layout.
        ibtnRight.setVisibility(View.INVISIBLE);
        txtHeader.setText(getResources().getString(R.string.enter_phone_number));
        etPhoneNumber = (EditText)findViewById(R.id.et_mobile_no);
        btnOne = (Button)findViewById(R.id.btn_one);
        btnTwo =(Button)findViewById(R.id.btn_two);
        btnThree =(Button)findViewById(R.id.btn_three);
        btnFour =(Button)findViewById(R.id.btn_four);
        btnFive =(Button)findViewById(R.id.btn_five);
        btnSix =(Button)findViewById(R.id.btn_six);
        btnSeven =(Button)findViewById(R.id.btn_seven);
        btnEight =(Button)findViewById(R.id.btn_eight);
        btnNine =(Button)findViewById(R.id.btn_nine);
        btnZero =(Button)findViewById(R.id.btn_zero);
        btnClear =(ImageButton)findViewById(R.id.btn_clear);
        btnDelete =(ImageButton)findViewById(R.id.btn_delete);
        btnDone =(Button)findViewById(R.id.btn_done);
        // TYPE_NULL stops the soft keyboard from opening, so the text changes only through the
        // keypad buttons.
        etPhoneNumber.setInputType(InputType.TYPE_NULL);
        setHeaderTypeface();
        setStatusBar();

    }
    @Override
    protected void onStart() {
        // onStart and onStop only forward to the superclass.
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    private class BtnOneClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Rebuilds the whole text from the current contents plus the R.string.one resource;
            // the other digit listeners follow the same pattern with their own resources.
            etPhoneNumber.setText(etPhoneNumber.
                    getText() + getString(R.string.one));
        }
    }

    private class BtnTwoClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            etPhoneNumber.setText(etPhoneNumber.
                    getText() + getString(R.string.two));
        }
    }

    private class BtnThreeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            etPhoneNumber.setText(etPhoneNumber.
                    getText() + getString(R.string.three));
        }
    }

    private class BtnFourClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            etPhoneNumber.setText(etPhoneNumber.
                    getText() + getString(R.string.four));
        }
    }

    private class BtnFiveClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            etPhoneNumber.setText(etPhoneNumber.
                    getText() + getString(R.string.five));
        }
    }

    private class BtnSixClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            etPhoneNumber.setText(etPhoneNumber.
                    getText() + getString(R.string.six));
        }
    }

    private class BtnSevenClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            etPhoneNumber.setText(etPhoneNumber.
                    getText() + getString(R.string.seven));
        }
    }

    private class BtnEightClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            etPhoneNumber.setText(etPhoneNumber.
                    getText() + getString(R.string.eight));
        }
    }

    private class BtnNineClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            etPhoneNumber.setText(etPhoneNumber.
                    getText() + getString(R.string.nine));
        }
    }

    private class BtnZeroClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Zero is refused only as the first character: on an empty field a toast is shown and
            // nothing is added. Text preset from the PHONE_NUMBER extra does not pass through this
            // check.
            if(etPhoneNumber.getText().toString().length() == 0){
                Toast.makeText(activity,getString(R.string.mobile_number_can_not_start_with_zero), Toast.LENGTH_SHORT).show();
            }else{
                etPhoneNumber.setText(etPhoneNumber.
                        getText() + getString(R.string.zero));
            }

        }
    }

    private class BtnClearClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Clears everything in one step, unlike delete, which removes one character.
            etPhoneNumber.setText("");


        }
    }

    private class BtnDeleteClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String phoneNo = etPhoneNumber.getText().toString();
            // Drops only the final character, so "7123" becomes "712". An empty field is left
            // alone, which avoids calling substring(0, -1), which would throw.
            if( phoneNo.length() > 0){
                phoneNo = phoneNo.substring(0,phoneNo.length()-1);
                etPhoneNumber.setText(phoneNo);
            }
        }
    }

    private class BtnDoneClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Returns the text exactly as typed, even if it is empty; no validation happens here.
            String phoneNo = etPhoneNumber.getText().toString();
            Bundle bundle = new Bundle();
            bundle.putString("PHONE_NUMBER",phoneNo);
            Intent resultIntent = new Intent();
            resultIntent.putExtras(bundle);
            // The result must be set before finish so the caller's onActivityResult receives this
            // intent.
            setResult(Activity.RESULT_OK,resultIntent);
            finish();
        }
    }

    private class PhoneNumberTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false lets the field handle the touch normally, for example focus and
            // cursor placement.
            return false;
        }
    }

    private class BackBtnClickListener implements View.OnClickListener  {

        @Override
        public void onClick(View v) {
            // Finishing without setResult gives the caller RESULT_CANCELED and no data.
            finish();
        }
    }
}
