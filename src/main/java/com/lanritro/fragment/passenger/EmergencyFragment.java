/*
 * Loads the passenger's emergency contacts from the server, shows them as name-and-number rows,
 * and keeps the add button only while fewer than the maximum are saved. Adding opens
 * SelectContactActivity once the contacts permission is granted, passing how many slots remain and
 * the last raw reply; a RESULT_OK for CONTACT_SUCCESS reloads the list. Tapping a row asks for
 * confirmation, deletes that contact by id, and reloads on a SUCCESS reply. contacts and the
 * adapter's strings are rebuilt together, so a row position is also the index into contacts.
 */
package com.lanritro.fragment.passenger;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanritro.R;
import com.lanritro.delegate.CommunicationInterface;
import com.lanritro.dialogs.CommonMessageDialog;
import com.lanritro.model.ContactModel;
import com.lanritro.model.EmergencyModel;
import com.lanritro.model.MessageModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.passenger.SelectContactActivity;
import com.lanritro.permissions.PermissionUtil;
import com.lanritro.ui.AbstractFragment;
import com.lanritro.utils.AppConstants;

import java.util.ArrayList;

/**
 * The passenger's emergency contacts (at most two): add from the phone's contacts, or remove one.
 */
public class EmergencyFragment extends AbstractFragment {
    /**
     * Request code used both to look up the permission name through PermissionUtil and to tag the
     * permission request.
     */
    private static final int PERMISSION_REQUEST_READ_CONTACTS = 123;
    private Activity activity;
    private TextView txtMessage;
    private Button btnAddContact;
    private ArrayAdapter<String> contactAdapter;
    private ArrayList<ContactModel> contacts = new ArrayList<>();
    private EmergencyModel emergencyModel;
    /**
     * Raw text of the last accepted details reply, passed on to SelectContactActivity.
     */
    private String emergencyJson;
    private PermissionUtil permissionUtil = new PermissionUtil();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View view = inflater.inflate(R.layout.fragment_emergency, container, false);
        super.initUI(view);
        txtHeader.setText(getString(R.string.menu_emergency));
        txtMessage = (TextView) view.findViewById(R.id.txt_msg);
        btnAddContact = (Button) view.findViewById(R.id.btn_add_contact);
        ListView lvContacts = (ListView) view.findViewById(R.id.lv_contacts);
        contactAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>());
        lvContacts.setAdapter(contactAdapter);
        lvContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The dialog gets the contact's personal id, which DeleteContactDelegate receives
                // for the delete request.
                new CommonMessageDialog(activity, getString(R.string.no), getString(R.string.yes), getString(R.string.scr_delete_contact_msg),
                        contacts.get(position).getEmergencyNumberPersonalId(), new DeleteContactDelegate()).show();
            }
        });
        btnAddContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runtime checks apply only from Android 6.0 (API 23); on earlier versions the
                // picker opens at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(activity,
                        permissionUtil.getPermissionName(PERMISSION_REQUEST_READ_CONTACTS)) != PackageManager.PERMISSION_GRANTED) {
                    // When the permission is not yet granted, only the request is made and nothing
                    // opens on this tap.
                    permissionUtil.checkSelfPermission(activity, permissionUtil.getPermissionName(PERMISSION_REQUEST_READ_CONTACTS), PERMISSION_REQUEST_READ_CONTACTS);
                } else {
                    setContactPermission();
                }
            }
        });
        // Loaded once per view creation, not on resume; later reloads come from onActivityResult
        // and from deletes.
        callEmergencyDetailsApi();
        return view;
    }

    public void setContactPermission() {
        Intent intent = new Intent(activity, SelectContactActivity.class);
        // Passes the remaining slots: with a maximum of two and one contact saved, the extra is 1.
        intent.putExtra(AppConstants.CURRENT_EMERGENCY_CONTACT_COUNT, AppConstants.EMERGENCY_CONTACT_MAX_COUNT - contacts.size());
        intent.putExtra("emergencyJson", emergencyJson);
        // Started from the activity, so the result is delivered to the activity; this fragment's
        // onActivityResult acts only on CONTACT_SUCCESS with RESULT_OK.
        activity.startActivityForResult(intent, AppConstants.CONTACT_SUCCESS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AppConstants.CONTACT_SUCCESS && resultCode == Activity.RESULT_OK) {
            callEmergencyDetailsApi();
        }
    }

    private void callEmergencyDetailsApi() {
        ApiCallAsyncTask task = AsyncTaskForRequest.getEmergencyCallAsyncTask(activity, new EmergencyDetailsApiCallResult());
        task.execute(task);
    }

    private void setContacts() {
        // Both lists are cleared and refilled together so positions stay aligned; a missing model
        // or contact list leaves them empty.
        contacts.clear();
        contactAdapter.clear();
        if (emergencyModel != null && emergencyModel.getmContactModel() != null) {
            contacts.addAll(emergencyModel.getmContactModel());
        }
        for (ContactModel contact : contacts) {
            contactAdapter.add(contact.getContactName() + "\n" + contact.getContactNumber());
        }
        txtMessage.setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);
        // Hides the add button once the maximum is reached.
        btnAddContact.setVisibility(contacts.size() < AppConstants.EMERGENCY_CONTACT_MAX_COUNT ? View.VISIBLE : View.GONE);
    }

    private class EmergencyDetailsApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            if (!isAdded() || result == null) {
                return;
            }
            // A reply containing an HTML page header is treated as a server error page and only
            // shows a toast.
            if (result.contains("<!DOCTYPE html><html><head>")) {
                displayToastMessage(getString(R.string.something_went_wrong));
            } else if (responseParser.getSuccessModel(result) != null) {
                emergencyJson = result;
                // Gson parses the whole reply into EmergencyModel, separately from the response
                // parser.
                emergencyModel = new Gson().fromJson(result, EmergencyModel.class);
                setContacts();
            }
        }
    }

    private class DeleteContactDelegate implements CommunicationInterface {
        @Override
        public void setCommunication(String contactId) {
            ApiCallAsyncTask task = AsyncTaskForRequest.deleteEmergencyContactApiTask(activity, contactId, new DeleteContactApiCallResult());
            task.execute(task);
        }
    }

    private class DeleteContactApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            MessageModel messageModel = responseParser.getSuccessModel(result);
            if (messageModel != null && "SUCCESS".equalsIgnoreCase(messageModel.getType())) {
                // Reloads from the server instead of removing the row locally.
                callEmergencyDetailsApi();
            }
        }
    }
}
