/*
 * Lets the user pick phone contacts as emergency contacts, up to a limit given by the caller, and
 * sends them to the server. Contacts load from the phone's contact provider in a background task
 * and are shown sorted. A search box can swap in a filtered list together with a matching click
 * listener. Each pick goes through a confirmation dialog and a duplicate check against numbers
 * from the caller's JSON and earlier picks. Confirmed picks collect in addedContactList. Done
 * posts that list, and on success the activity hands the result back to its caller and finishes.
 */
package com.lanritro.passenger;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanritro.R;
import com.lanritro.adapter.ContactListAdapter;
import com.lanritro.delegate.CommunicationInterface;
import com.lanritro.delegate.ContactConfirmationInterface;
import com.lanritro.dialogs.CommonInfoDialog;
import com.lanritro.dialogs.ConfirmEmergencyContactDialog;
import com.lanritro.model.ContactModel;
import com.lanritro.model.EmergencyModel;
import com.lanritro.model.MessageModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.ui.AbstractFragmentActivity;
import com.lanritro.utils.AppPreferenceManager;
import com.lanritro.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.regex.Pattern;

public class SelectContactActivity extends AbstractFragmentActivity {

    private EditText etSearchBar;
    private ListView lvContactList;
    private Button btnDone;
    /**
     * Keyed by the raw phone number string, so rows with the same number collapse into one
     * contact, and the row read last wins.
     */
    HashMap<String, ContactModel> mContactHashMap = new HashMap<>();
    private ArrayList<ContactModel> contactList;
    private ContactModel mContactModel;
    private Activity activity;
    private ContactListAdapter contactsAdapter;
    private ArrayList<ContactModel> searchList = new ArrayList<>();
    private boolean searchFlag;
    private ProgressBar pbContact;
    private TextView txtProgressMessage, txtTitle;
    /**
     * Number of confirmed picks, compared against currentEmergencyContactCount before a new pick
     * is allowed.
     */
    private int selectedContactCount = 0;
    private AppPreferenceManager appPreferenceManager;
    /**
     * Upper bound on picks, read from the extras. It stays 0 when the extra is absent, and then
     * every new pick is refused.
     */
    private int currentEmergencyContactCount = 0;
    /**
     * Contacts already stored on the server, parsed from the caller's JSON. They are used only by
     * the duplicate check.
     */
    private EmergencyModel apiEmergencyModel;
    ConfirmEmergencyContactDialog confirmEmergencyContactDialog;
    private EmergencyModel emergencyModel;

    /**
     * Holds one name/phoneNo map per confirmed pick. This list is what Done sends to the server.
     */
    List<HashMap<String, Object>> addedContactList = new ArrayList<HashMap<String, Object>>();
    /**
     * Keyed by object identity, so deselecting finds the map created for that exact ContactModel
     * instance, however ContactModel defines equality.
     */
    private IdentityHashMap<ContactModel, HashMap<String, Object>> selectedContactInfo = new IdentityHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_contact);
        activity = this;
        initUI();
        getExtras();
        getContactDetails(getContentResolver());
    }

    private void getContactDetails(ContentResolver contentResolver) {
        new ContactAsynTask(this).execute();
    }

    @Override
    public void initUI() {
        super.initUI();
        txtHeader.setText(getResources().getString(R.string.select_contact));
        appPreferenceManager = new AppPreferenceManager(activity);
        setStatusBar();
        setHeaderTypeface();
        etSearchBar = (EditText) findViewById(R.id.et_search_bar);
        btnDone = (Button) findViewById(R.id.btn_done);
        lvContactList = (ListView) findViewById(R.id.lv_contact_list);
        pbContact = (ProgressBar) findViewById(R.id.pb_contact);
        txtProgressMessage = (TextView) findViewById(R.id.txt_progress_message);
        if(txtNotificationCount!=null) {
            txtNotificationCount.setVisibility(View.GONE);
        }
        btnDone.setTypeface(null, Typeface.BOLD);
        setListener();
    }

    private void getExtras() {
        Bundle b = getIntent().getExtras();
        if (b != null) {
            // Bundle.getInt returns 0 when the key is missing.
            currentEmergencyContactCount = b.getInt("EMERGENCY_CONTACT_COUNT");
            String emergencyJson = b.getString("emergencyJson");
            if (!TextUtils.isEmpty(emergencyJson)) {
                Gson gson = new Gson();
                apiEmergencyModel = gson.fromJson(emergencyJson, EmergencyModel.class);
            }
        }
    }

    public void setListener() {
        lvContactList.setOnItemClickListener(new ListItemClickedListener());
        btnDone.setOnClickListener(new DoneButtonClickListener());
        etSearchBar.addTextChangedListener(new SearchContactFromList());
    }

    private void fetchContactDetails() {
        Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);

        // Each row of the Phone content URI is one phone number, so a person with two numbers
        // yields two entries.
        while (phones.moveToNext()) {
            mContactModel = new ContactModel();
            phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
            String name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

            mContactModel.setContactName(name);
            mContactModel.setContactNumber(phoneNumber);

            mContactHashMap.put(phoneNumber, mContactModel);
        }

        phones.close();
        // The map has no order, so the list is sorted by name afterwards; contacts with a null
        // name sort last.
        contactList.addAll(mContactHashMap.values());
        // String.compareTo is case-sensitive, so "Zoe" sorts before "amit", because uppercase
        // letters have lower char codes.
        Collections.sort(contactList, new Comparator<ContactModel>() {
            public int compare(ContactModel o1, ContactModel o2) {
                String n1 = o1.getContactName();
                String n2 = o2.getContactName();
                if (n1 == null || n2 == null) {
                    return n1 == null ? (n2 == null ? 0 : 1) : -1;
                }
                return n1.compareTo(n2);
            }
        });
    }


    @Override
    public void setStatusBar() {
        // Status bar colouring is only available from Lollipop, so older devices keep the default
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.status_bar_color));
        }
    }

    /**
     * Passing true shows the spinner and message and hides the list; false does the reverse.
     */
    private void showProgress(boolean b) {
        if (b) {
            pbContact.setVisibility(View.VISIBLE);
            txtProgressMessage.setVisibility(View.VISIBLE);
            lvContactList.setVisibility(View.GONE);
        } else {
            pbContact.setVisibility(View.GONE);
            txtProgressMessage.setVisibility(View.GONE);
            lvContactList.setVisibility(View.VISIBLE);
        }
    }

    private class ContactAsynTask extends AsyncTask<Void, Void, Void> {

        Context context;

        ContactAsynTask(Context cnt) {
            context = cnt;
            // A fresh list is created on the UI thread before the background fetch fills it, so
            // each new task starts from an empty list.
            contactList = new ArrayList<>();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread. It touches only the provider and the list fields, not any
            // views.
            fetchContactDetails();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            showProgress(false);
            // When no contacts are found, no adapter is set, and the list stays empty once the
            // progress views are hidden.
            if (activity != null && contactList != null && contactList.size() > 0) {
                contactsAdapter = new ContactListAdapter(activity, contactList);
                lvContactList.setAdapter(contactsAdapter);
            }
        }
    }

    private class SearchContactFromList implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(final CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable keyword) {

            // Any non-empty text filters the list. Clearing the field restores the full list once,
            // guarded by searchFlag.
            if (keyword.length() >= 1) {
                searchFlag = true;
                searchList.clear();
                // Starts from a copy of the full list and removes names that do not match, so the
                // sorted order is kept. Contacts with a null name are never removed and appear in
                // every result.
                searchList = (ArrayList<ContactModel>) contactList.clone();
                for (ContactModel contactModel : contactList) {
                    String str = contactModel.getContactName();
                    if (str != null) {
                        // Pattern.quote makes typed characters literal, and find matches anywhere
                        // in the name, so "an" matches both "Anita" and "Susan".
                        boolean flag = Pattern.compile(Pattern.quote(etSearchBar.getText().toString()), Pattern.CASE_INSENSITIVE).matcher(
                                contactModel.getContactName()).find();
                        if (!flag) {
                            searchList.remove(contactModel);
                        }
                    }
                }
                if (activity != null) {
                    contactsAdapter = new ContactListAdapter(activity, searchList);
                    // The click listener is swapped together with the adapter because click
                    // positions index whichever list is currently shown.
                    lvContactList.setOnItemClickListener(new FilteredListItemClickedListener());
                    lvContactList.setAdapter(contactsAdapter);
                }
            } else if (searchFlag) {
                searchFlag = false;
                contactsAdapter = null;
                if (activity != null) {
                    contactsAdapter = new ContactListAdapter(activity, contactList);
                    lvContactList.setOnItemClickListener(new ListItemClickedListener());
                    lvContactList.setAdapter(contactsAdapter);
                }
            }
        }
    }

    private class ListItemClickedListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes the full sorted list, which holds only while the unfiltered
            // adapter is shown.
            ContactModel contactModel = contactList.get(position);
            // Tapping a selected contact deselects it without a dialog. Tapping an unselected one
            // needs room under the limit and a long enough number.
            if (contactModel.isSelected()) {
                contactModel.setIsSelected(false);
                selectedContactCount = selectedContactCount - 1;
                // The item removed is the one added for this contact.
                addedContactList.remove(selectedContactInfo.remove(contactModel));
                contactsAdapter.notifyDataSetChanged();
            } else if (selectedContactCount < currentEmergencyContactCount) {
                // Counts the raw string, including spaces and dashes, so "12345" is refused and
                // "98 765 4" (8 characters) passes.
                if (contactModel.getContactNumber().toString().length() > 6) {
                    showConfirmDialog(contactModel);
                } else {
                    displayToastMessage(activity.getResources().getString(R.string.invalid_phone_no));
                }

            } else {
                if (activity != null) {
                    displayToastMessage(activity.getResources().getString(R.string.allowed_emergency_contact));
                }
            }
        }
    }

    private class FilteredListItemClickedListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Reads from searchList, which holds the same ContactModel objects as contactList, so
            // a selection shows in both views.
            ContactModel contactModel = searchList.get(position);
            if (contactModel.isSelected()) {
                contactModel.setIsSelected(false);
                // The count goes down and the entry for this contact leaves addedContactList.
                selectedContactCount = selectedContactCount - 1;
                addedContactList.remove(selectedContactInfo.remove(contactModel));
                contactsAdapter.notifyDataSetChanged();
            } else if (selectedContactCount < currentEmergencyContactCount) {
                if (contactModel.getContactNumber().toString().length() > 6) {
                    showConfirmDialog(contactModel);
                } else {
                    displayToastMessage(activity.getResources().getString(R.string.invalid_phone_no));
                }
            } else {
                if (activity != null) {
                    displayToastMessage(activity.getResources().getString(R.string.allowed_emergency_contact));
                }
            }
        }
    }

    private class DoneButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // With nothing picked, a message dialog opens with an empty event, which
            // DialogDelegate ignores.
            if (addedContactList != null && addedContactList.size() > 0) {
                addEmergencyContactDetails(addedContactList);
            } else {
                showDialog(activity.getResources().getString(R.string.empty_contact), "", false);
            }

        }
    }

    private void addEmergencyContactDetails(List<HashMap<String, Object>> addedContactList) {
        // The server's response string comes back through AddContactApiCallResult.
        ApiCallAsyncTask asyncTask = AsyncTaskForRequest.addEmergencyContactApiTask(this, addedContactList, new AddContactApiCallResult());
        asyncTask.execute(asyncTask);
    }

    private class AddContactApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String str) {
            Logger.info(str);
            Gson gson = new Gson();
            MessageModel messageModel = gson.fromJson(str, MessageModel.class);
            // The type is compared case-insensitively, so "Error" also counts as an error
            // response.
            if (messageModel != null && messageModel.getType() != null && (messageModel.getType().equalsIgnoreCase("error") || messageModel.getType().equalsIgnoreCase("ERROR-BUSSINESS"))) {
                String message = "";
                if (messageModel.getMessages() != null) {
                    for (String msg : messageModel.getMessages()) {
                        // For messages ["A","B"] this builds "A,B,", and the step below turns it
                        // into "A,B".
                        message += msg + ",";
                    }
                }
                // strip the trailing separator
                if (message.lastIndexOf(',') != -1) {
                    message = message.substring(0, message.lastIndexOf(','));
                }
                showDialog(message, "", false);
            } else {
                // The success response is parsed again as an EmergencyModel, which DialogDelegate
                // returns to the caller.
                emergencyModel = gson.fromJson(str, EmergencyModel.class);

                // The event "CONTACT_ADDED" is what DialogDelegate checks before closing the
                // screen.
                showDialog(activity.getResources().getString(R.string.contact_added_success), "CONTACT_ADDED", false);
            }
        }
    }

    private void showDialog(String text, String event, boolean cancelable) {
        CommonInfoDialog commonInfoDialog = new CommonInfoDialog(activity, activity.getResources().getString(R.string.ok), text, event, new DialogDelegate());
        commonInfoDialog.show();
        commonInfoDialog.setCancelable(cancelable);
    }

    public class DialogDelegate implements CommunicationInterface {

        @Override
        public void setCommunication(String str) {
            // Only the success event closes the screen. Error and empty-list dialogs pass an empty
            // event and leave the screen open.
            if (activity != null && str.trim().equals("CONTACT_ADDED")) {
                // The launching intent is reused as the result, carrying "CONTACT" set to
                // "SUCCESS" and the server model as JSON under "Emergency".
                Intent intent = activity.getIntent();
                intent.putExtra("CONTACT", "SUCCESS");
                intent.putExtra("Emergency", new Gson().toJson(emergencyModel).toString());
                activity.setResult(Activity.RESULT_OK, intent);
                finish();
            }

        }
    }

    private void showConfirmDialog(ContactModel contact){
        // The delegate keeps the tapped contact, so the confirmation updates that object.
        confirmEmergencyContactDialog = new ConfirmEmergencyContactDialog(activity, contact.getContactName(), contact.getContactNumber(), new ContactConfirmationDelegate(contact));
        confirmEmergencyContactDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmEmergencyContactDialog.show();
    }

    public class ContactConfirmationDelegate implements ContactConfirmationInterface{

        ContactModel mContact;
        public ContactConfirmationDelegate(ContactModel contact) {
            mContact = contact;
        }

        @Override
        public void setContactDetails(String name, String number) {
            // All whitespace is removed before the check and storage, so "98765 43210" becomes
            // "9876543210".
            number = number.replaceAll("\\s+","");
            // An empty name does nothing and leaves the dialog open.
            if(!TextUtils.isEmpty(name)){
                boolean flag = checkDuplicateContact(number);
                if (!flag) {
                    // Only unselected contacts reach the dialog, so this toggle marks the contact
                    // selected.
                    mContact.setIsSelected(!mContact.isSelected());
                    selectedContactCount = selectedContactCount + 1;
                    HashMap<String, Object> mContactInfo = new HashMap<String, Object>();
                    mContactInfo.put("name", name);
                    mContactInfo.put("phoneNo", number);
                    selectedContactInfo.put(mContact, mContactInfo);
                    // The count check done before the dialog already keeps picks under the limit,
                    // so this add normally runs.
                    if(addedContactList.size()<currentEmergencyContactCount){
                        addedContactList.add(mContactInfo);
                    }
                    contactsAdapter.notifyDataSetChanged();
                    confirmEmergencyContactDialog.dismiss();
                    // Closes the keyboard of the search field once the pick is confirmed.
                    hideKeyboard(etSearchBar);
                } else {
                    if (activity != null) {
                        displayToastMessage(activity.getResources().getString(R.string.msg_duplicate_number));
                    }
                }
            }

        }
    }

    /**
     * Returns true if the number matches a server contact (both sides trimmed) or any value in an
     * already added map; otherwise false.
     */
    private boolean checkDuplicateContact(String phoneNo) {
        boolean flag = false;
        if (apiEmergencyModel != null && apiEmergencyModel.getmContactModel().size() > 0) {
            for (int i = 0; i < apiEmergencyModel.getmContactModel().size(); i++) {
                if (apiEmergencyModel.getmContactModel().get(i).getContactNumber().trim().equals(phoneNo.trim())) {
                    return true;
                }
            }
        }
        for (int i= 0; i<addedContactList.size(); i++){
            // containsValue checks every value, name included, so a pick whose stored name equals
            // the number also counts as a duplicate.
            if (addedContactList.get(i).containsValue(phoneNo)) {
                return true;
            }
        }
        return flag;
    }
}
