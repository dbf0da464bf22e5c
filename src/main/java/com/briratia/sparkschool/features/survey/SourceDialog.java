/*
 * Shows a dialog that asks the signed-in user to pick one source from a list. When the fragment
 * attaches, it reads the list once from the Firebase Realtime Database, keeps the entries marked
 * valid and builds one radio button per name. Each button's id is its list index plus a fixed
 * offset, and a map from id to name drives both the free-text field for an Other choice and the
 * submit check. Submitting swaps the input panel for the output panel, fetches a fresh ID token
 * and hands the choice to an AsyncTaskSurvey, which closes the dialog when it finishes. Every
 * async callback first checks isAdded(), so a detached instance does nothing.
 */
package com.briratia.sparkschool.features.survey;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatRadioButton;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.briratia.sparkschool.R;
import com.briratia.sparkschool.data.model.survey.ListOfSources;
import com.briratia.sparkschool.data.model.survey.Sources;
import com.briratia.sparkschool.data.source.remote.AsyncTaskResponse;
import com.briratia.sparkschool.data.source.remote.AsyncTaskSurvey;

import java.util.ArrayList;
import java.util.HashMap;

public class SourceDialog extends DialogFragment {

    /**
     * Added to each list index to form a radio button id, so the ids for n sources run from the
     * offset to offset + n - 1, and index and id convert by adding or subtracting it.
     */
    private final int RADIO_ID_OFFSET = 34323;
    /**
     * Holds the checked radio id, or 0 while nothing has been chosen; every real id is at least
     * the offset, so checkDataAndPost treats any value above 0 as a selection.
     */
    int selected_id = 0;
    private RadioGroup radioGroup;
    private EditText etOtherOption;
    ProgressBar loading;
    private View rootView;
    /**
     * The two panels swapped by changeVisibility; they are looked up in prepareView, so they stay
     * null until the list has loaded.
     */
    LinearLayout ll_output, ll_input;

    public SourceDialog() {
        // Empty constructor required for DialogFragment
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because prepareView and the submit path look up views from it long after
        // this method returns.
        rootView = inflater.inflate(R.layout.source_dialog, container, false);
        // The title feature has to be requested before the dialog's content view is set, because
        // asking later throws.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        etOtherOption = (EditText) rootView.findViewById(R.id.etOtherOption);
        radioGroup = (RadioGroup) rootView.findViewById(R.id.radioGroup);
        loading = (ProgressBar) rootView.findViewById(R.id.loading);
        // The spinner stays up until prepareView hides it once the list arrives.
        loading.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The database read starts as soon as the fragment attaches, and its result fills views
        // found in onCreateView and onViewCreated, so prepareView relies on those having run by
        // then.
        getList();
    }

    private void getList() {
        final FirebaseAuth mAuth = FirebaseAuth.getInstance();
        // With no signed-in user nothing is read, so no buttons are built.
        if (mAuth.getCurrentUser() != null) {
            FirebaseDatabase database = FirebaseDatabase.getInstance();
            DatabaseReference myRef = database.getReference().child("surveyData/surveySourceList");
            // A single-value read fetches the list once and does not keep listening for later
            // changes.
            myRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // A dialog left behind by a rotation has no host any more; its successor
                    // reads the list again.
                    if (!isAdded()) return;
                    if (dataSnapshot.exists()) {
                        ArrayList<String> list = new ArrayList<>();
                        ListOfSources listOfSources = dataSnapshot.getValue(ListOfSources.class);
                        // Only entries whose isValid() is true are kept, in their stored order;
                        // for example valid A, invalid B and valid Other give the array A, Other.
                        for (int i = 0; i < listOfSources.getList().size(); i++) {
                            if (listOfSources.getList().get(i).isValid())
                                list.add(listOfSources.getList().get(i).getName());
                        }
                        // The array order fixes the index-to-id mapping, so index i becomes radio
                        // id i + RADIO_ID_OFFSET.
                        prepareView(list.toArray(new String[list.size()]));
                    } else {
                        // A missing node leaves nothing to choose from, so the dialog closes.
                        getDialog().dismiss();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    if (!isAdded()) return;
                    // A cancelled or denied read also closes the dialog.
                    getDialog().dismiss();
                }
            });
        }
    }

    private void prepareView(final String[] data) {
        loading.setVisibility(View.GONE);
        // These are looked up here rather than in onViewCreated, and changeVisibility depends on
        // this having run.
        ll_output = (LinearLayout) rootView.findViewById(R.id.ll_output);
        ll_input = (LinearLayout) rootView.findViewById(R.id.ll_input);
        // Maps each radio id back to its source name; for A, Other it holds offset → A and offset
        // + 1 → Other.
        final HashMap<Integer, String> ids = new HashMap<>();
        for (int i = 0; i < data.length; i++) {
            AppCompatRadioButton rdbtn = new AppCompatRadioButton(getActivity());
            // Tinted from a color state list so the button's circle follows the checked state.
            rdbtn.setSupportButtonTintList(ContextCompat.getColorStateList(getActivity(), R.color.single_choice_state_list));
            rdbtn.setId(i + RADIO_ID_OFFSET);
            ids.put(i + RADIO_ID_OFFSET, data[i]);
            rdbtn.setTextColor(Color.WHITE);
            rdbtn.setText(data[i]);
            radioGroup.addView(rdbtn);
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                // Remembered only to tell checkDataAndPost that something was picked; the id
                // itself is read again from the group on submit.
                selected_id = i;
                // The comparison ignores case, so a source named other in any casing shows the
                // free-text field, and any other choice hides it again.
                if (ids.get(i).equalsIgnoreCase("Other")) {
                    etOtherOption.setVisibility(View.VISIBLE);
                } else {
                    etOtherOption.setVisibility(View.GONE);
                }
            }
        });

        rootView.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The map and array are passed through so the submit check uses the same mapping
                // built above.
                checkDataAndPost(ids, data);
            }
        });
    }

    private void checkDataAndPost(HashMap<Integer, String> ids, String[] data) {
        if (selected_id > 0) {
            // Read from the group rather than from selected_id; both hold the same checked id once
            // a button is picked.
            int id = radioGroup.getCheckedRadioButtonId();
            // Again a case-insensitive match on the name, so this check agrees with the one that
            // revealed the text field.
            if (ids.get(id).equalsIgnoreCase("OTHER")) {
                if (etOtherOption.getText() == null || TextUtils.isEmpty(etOtherOption.getText())) {
                    // The dialog stays open with an error on the field until text is entered.
                    etOtherOption.setError("Required");
                } else {
                    changeVisibility();
                    // For Other, the typed text is sent as the source and the literal Other as the
                    // second value.
                    performPost(etOtherOption.getText().toString(), "Other");
                }
            } else {
                changeVisibility();
                // Turns the id back into an index, so id offset + 1 selects data[1]; the second
                // value is empty for listed sources.
                performPost(data[id - RADIO_ID_OFFSET], "");
            }
        } else {
            Toast.makeText(getActivity(), "Please select a source", Toast.LENGTH_LONG).show();
        }
    }

    private void performPost(final String source, final String other) {
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        if (firebaseAuth.getCurrentUser() != null) {
            FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
            // Passing true forces a token refresh instead of reusing a cached one.
            firebaseUser.getToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                @Override
                public void onComplete(@NonNull Task<GetTokenResult> task) {
                    // Left behind by a rotation: the recreated dialog asks again.
                    if (!isAdded()) return;
                    if (task.isSuccessful()) {
                        final String idToken = task.getResult().getToken();
                        // Sends the token, the app name and code strings and the chosen source
                        // pair; the response text is not inspected, and any finish closes the
                        // dialog.
                        AsyncTaskSurvey asyncTaskSurvey = new AsyncTaskSurvey(idToken, getString(R.string.app_name),
                                getString(R.string.app_code), source, other, new AsyncTaskResponse() {
                            @Override
                            public void onFinish(String output) {
                                // The callback can arrive after the host saved its state, and a
                                // plain dismiss would throw then; a dialog left behind by a
                                // rotation has nothing to dismiss.
                                if (isAdded()) dismissAllowingStateLoss();
                            }
                        });
                        asyncTaskSurvey.execute();
                    } else {
                        // When no token is obtained the choice is not sent and the dialog simply
                        // closes.
                        dismissAllowingStateLoss();
                    }
                }
            });
        }
    }

    private void changeVisibility() {
        // Shows the output panel in place of the choices while the post runs.
        ll_input.setVisibility(View.GONE);
        ll_output.setVisibility(View.VISIBLE);
    }

    public static SourceDialog getInstance() {
        // Plain factory that stores no arguments, so the dialog needs none to be recreated.
        return new SourceDialog();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Stretches the window to full width with height sized to content; the dialog's window
            // exists by onStart.
            dialog.getWindow().setLayout(width, height);
            // Back presses and outside touches do not close it, so it goes away only through one
            // of the dismiss calls above.
            dialog.setCancelable(false);
        }
    }
}
