/*
 * Shows a list of StateModel entries in a dialog that filters as the user types and returns the
 * tapped entry. Typing keeps only entries whose state name starts with the typed text, ignoring
 * case. Tapping an entry passes it to the StateDialogResult callback, hides the keyboard and
 * closes the dialog. The constructor keeps a full copy in mainStatesList. statesList is the same
 * list object the caller passed in, and each filter pass rewrites it in place. onCreate sets the
 * title and layout, then attaches the listeners and the adapter.
 */
package com.lanritro.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.lanritro.R;
import com.lanritro.listeners.StateDialogResult;
import com.lanritro.model.StateModel;
import com.lanritro.utils.InputUtils;

import java.util.ArrayList;

public class StateSelectorDialog extends Dialog {
    private Activity activity;
    private ArrayList<StateModel> statesList;
    /**
     * Full, unfiltered set of states, fixed at construction; every filter pass reads from here,
     * never from statesList.
     */
    private ArrayList<StateModel> mainStatesList;
    private ArrayAdapter<StateModel> stateAdapter;
    private ListView lvStates;
    private EditText etSelectState;
    private StateDialogResult delegate;

    public StateSelectorDialog(Activity activity, ArrayList<StateModel> statesModelArrayList, StateDialogResult delegate) {
        super(activity);
        this.activity = activity;
        this.statesList = statesModelArrayList;
        this.delegate = delegate;
        mainStatesList = new ArrayList<>();
        // A separate copy is needed because statesList is cleared on each keystroke; filtering
        // from statesList itself would search data already narrowed or emptied by earlier passes.
        mainStatesList.addAll(statesModelArrayList);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(activity.getResources().getString(R.string._select_state));
        setContentView(R.layout.dialog_state_selector);
        initUI();
    }

    private void initUI() {
        etSelectState = (EditText) findViewById(R.id.et_state);
        lvStates = (ListView) findViewById(R.id.lv_states);
        setListener();
        setAdapter();
    }

    private void setAdapter() {
        etSelectState.setHint(activity.getResources().getString(R.string.enter_state));
        // The adapter wraps statesList directly, so the in-place clear and addAll done by the text
        // watcher, followed by notifyDataSetChanged, is enough to refresh the rows.
        stateAdapter = new ArrayAdapter<StateModel>(activity,
                android.R.layout.simple_dropdown_item_1line, statesList);
        lvStates.setAdapter(stateAdapter);
    }

    private void setListener() {
        etSelectState.addTextChangedListener(new StateTextWatcher());
        lvStates.setOnItemClickListener(new StatesListViewOnItemClickListener());
    }

    private class StatesListViewOnItemClickListener implements android.widget.AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes statesList, the currently filtered list, so the entry passed back
            // matches the row the user tapped.
            delegate.setState(statesList.get(position));
            InputUtils.getInstance().hideKeyboard(activity, etSelectState);
            dismiss();
        }
    }

    private class StateTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {

            String constraint = s.toString();
            ArrayList<StateModel> nStateModelList;
            // Both sides are upper-cased before the prefix test: with "Texas", "Tennessee" and
            // "Ohio", typing "te" becomes "TE" and keeps the first two entries. Empty text
            // restores every entry.
            if (constraint != null && constraint.length() != 0) {
                nStateModelList = new ArrayList<>();
                for (StateModel stateModel : mainStatesList) {
                    if (stateModel.getStateName().toUpperCase().startsWith(constraint.toString().toUpperCase())) {
                        nStateModelList.add(stateModel);
                    }
                }
            } else {
                // This aliases mainStatesList, which works because only statesList is cleared
                // below; addAll then copies every entry back into it.
                nStateModelList = mainStatesList;
            }
            // Clearing and refilling keeps the same list object the adapter holds, instead of
            // giving it a new one.
            statesList.clear();
            statesList.addAll(nStateModelList);
            stateAdapter.notifyDataSetChanged();
        }
    }
}
