/*
 * Shows a three-step rating sheet. The user picks one of three faces; sad or ok then leads to a
 * typed-feedback page, and happy leads to a prompt to rate on the store. Pages are switched by
 * toggling the visibility of three layouts inside one inflated view, and onClick routes every tap
 * using the selected/selectedId state that updateSelected sets. Submitting feedback marks the
 * session as asked, fetches a fresh Firebase ID token, fills a FeedBackModel and sends it with an
 * async task, showing a blocking progress dialog until the task reports back or the token request
 * fails.
 */
package com.briratia.sparkschool.features.rating;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.briratia.sparkschool.R;
import com.briratia.sparkschool.data.model.FeedBackModel;
import com.briratia.sparkschool.data.source.local.SessionManager;
import com.briratia.sparkschool.data.source.remote.AsyncTaskResponse;
import com.briratia.sparkschool.data.source.remote.AsyncTaskSendFeedback;

public class RatingBottomSheet extends BottomSheetDialogFragment implements View.OnClickListener {

    private static final String TAG = "RatingBottomSheet";
    /**
     * The sheet's dialog, set only in onCreateDialog; initViews, onStart, every page switch and
     * every dismiss go through it.
     */
    BottomSheetDialog dialog;
    /**
     * Becomes true once any face is tapped; btnRate does nothing until then.
     */
    boolean selected = false;
    private TextView tvDismiss, tvSelectedText;
    private ImageView ivSad, ivHappy, ivOk, ivBack, ivSelected;
    private Button btnRate, btnSubmit;
    private EditText etFeedback;
    /**
     * 1 is sad, 2 is ok, 3 is happy, and it stays 0 while nothing is picked; it decides the next
     * page and the feedback type that is sent.
     */
    private int selectedId = 0;
    /**
     * 16dp converted to pixels in initViews; at a display density of 2.0 this is 32.
     */
    int paddingPx;
    SessionManager sessionManager;
    private AlertDialog progressDialog;
    private AlertDialog.Builder dialogBuilder;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The superclass supplies a BottomSheetDialog, so the cast holds; initViews runs after
        // setContentView because findViewById on the dialog finds nothing before the content is
        // set.
        dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        View contentView = View.inflate(getContext(), R.layout.rate_us_dialog_1, null);
        dialog.setContentView(contentView);
        BottomSheetBehavior.from((View) contentView.getParent());
        initViews();
        return dialog;
    }

    /**
     * Needs getActivity() to be non-null, so it runs only while the fragment is attached, as it is
     * in onCreateDialog; it ends on the face picker so the sheet always opens there.
     */
    private void initViews() {
        sessionManager = new SessionManager(getActivity());
        tvDismiss = dialog.findViewById(R.id.tvDismiss);
        ivSad = dialog.findViewById(R.id.ivSad);
        paddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getActivity().getResources().getDisplayMetrics());
        ivOk = dialog.findViewById(R.id.ivOk);
        ivHappy = dialog.findViewById(R.id.ivHappy);
        btnRate = dialog.findViewById(R.id.btnRate);
        btnSubmit = dialog.findViewById(R.id.btnSubmit);
        ivBack = dialog.findViewById(R.id.ivBack);
        ivSelected = dialog.findViewById(R.id.ivSelected);
        tvSelectedText = dialog.findViewById(R.id.tvSelectedText);
        etFeedback = dialog.findViewById(R.id.etFeedback);

        ivSad.setOnClickListener(this);
        ivOk.setOnClickListener(this);
        ivHappy.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        btnRate.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        tvDismiss.setOnClickListener(this);
        // These two buttons are handled only in onClick, so no fields are kept for them.
        dialog.findViewById(R.id.btnRateLater).setOnClickListener(this);
        dialog.findViewById(R.id.btnRateNow).setOnClickListener(this);
        showRateUsPage();
    }

    /**
     * Adds the sheet through the activity's support fragment manager, tagged with TAG.
     */
    public void show(FragmentActivity activity) {
        show(activity.getSupportFragmentManager(), TAG);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set after super.onStart so that back presses and taps outside no longer close the sheet;
        // it closes only through its own buttons or after feedback is sent.
        dialog.setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRateLater:
                dialog.dismiss();
                break;
            case R.id.btnRateNow:
                // Tries the store app's URI scheme first; if no app handles it, the
                // ActivityNotFoundException path opens the web page for the same package name
                // instead, and the sheet is dismissed either way.
                Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    dialog.dismiss();
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
                    dialog.dismiss();
                }

                break;
            case R.id.tvDismiss:
                dialog.dismiss();
                break;
            case R.id.ivSad:
                updateSelected(1);
                break;
            case R.id.ivOk:
                updateSelected(2);
                break;
            case R.id.ivHappy:
                updateSelected(3);
                break;
            case R.id.ivBack:
                showRateUsPage();
                break;
            case R.id.btnSubmit:
                // The flag is saved before sending starts, so it stays set even when no user is
                // signed in or the token request fails.
                sessionManager.setAskedForRating(true);
                sendFeedBack(etFeedback.getText().toString());
                break;
            case R.id.btnRate:
                // Without a selection the tap is ignored; sad and ok open the feedback form, and
                // happy opens the store prompt.
                if (selected) {
                    if (selectedId == 1) {
                        showFeedBackPage(1);
                    } else if (selectedId == 2) {
                        showFeedBackPage(2);
                    } else if (selectedId == 3) {
                        showAskToRate();
                    }
                }
        }

    }

    /**
     * Progress is shown first and hidden on every path: at once when no user is signed in (nothing
     * is sent), on token failure, or when the send task finishes. getToken(true) forces a fresh ID
     * token, which is stored in the model and also passed to the task.
     */
    private void sendFeedBack(final String feedback) {
        showProgressDialog();
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser != null) {
            final FeedBackModel feedBackModel = new FeedBackModel();
            currentUser.getToken(true)
                    .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                        @Override
                        public void onComplete(@NonNull Task<GetTokenResult> task) {
                            if (task.isSuccessful()) {
                                String idToken = task.getResult().getToken();
                                feedBackModel.setToken(idToken);
                                feedBackModel.setApp_code(getString(R.string.app_code));
                                feedBackModel.setFeed_back(feedback);
                                // Maps the selection to an enum name; for example, selectedId 2
                                // gives "OK", and with selectedId 0 no type is set.
                                if (selectedId == 1) {
                                    feedBackModel.setFeed_back_type(feedBackType.BAD.toString());
                                } else if (selectedId == 2) {
                                    feedBackModel.setFeed_back_type(feedBackType.OK.toString());
                                } else if (selectedId == 3) {
                                    feedBackModel.setFeed_back_type(feedBackType.AWESOME.toString());
                                }
                                feedBackModel.setPhone(sessionManager.getUserPhone());
                                // A missing user type is sent as an empty string rather than null.
                                feedBackModel.setUserType(sessionManager.getUserType() != null ? sessionManager.getUserType() : "");
                                new AsyncTaskSendFeedback(idToken, feedBackModel, new AsyncTaskResponse() {
                                    @Override
                                    public void onFinish(String result) {
                                        hideProgressDialog();
                                        Toast.makeText(getContext(), "Thank you !", Toast.LENGTH_SHORT).show();
                                        // The sheet closes only after the send finishes, whatever
                                        // result string comes back.
                                        dialog.dismiss();
                                    }
                                }).execute();

                            } else {
                                // On token failure the user still sees the thank-you toast, but
                                // the sheet stays open.
                                hideProgressDialog();
                                Toast.makeText(getContext(), "Thank you !", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        } else {
            hideProgressDialog();
        }
    }

    /**
     * Enables btnRate and gives only the tapped face the border drawable while clearing the other
     * two, so exactly one face is highlighted for ids 1 to 3.
     */
    private void updateSelected(int selected_id) {
        selected = true;
        selectedId = selected_id;
        btnRate.setEnabled(true);
        switch (selectedId) {
            case 1:
                ivSad.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.image_border));
                ivOk.setBackgroundResource(0);
                ivHappy.setBackgroundResource(0);
                break;
            case 2:
                ivSad.setBackgroundResource(0);
                ivOk.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.image_border));
                ivHappy.setBackgroundResource(0);
                break;
            case 3:
                ivSad.setBackgroundResource(0);
                ivOk.setBackgroundResource(0);
                ivHappy.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.image_border));
                break;
        }
        // Swapping a background can replace a view's padding, so all three faces get the same
        // padding again after every change.
        ivSad.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        ivOk.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        ivHappy.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
    }

    /**
     * Fills the feedback page header with the picked face's image and label, then shows page 2 and
     * hides pages 1 and 3.
     */
    private void showFeedBackPage(int id) {
        if (id == 1) {
            ivSelected.setImageResource(R.drawable.frown);
            tvSelectedText.setText("BAD");
        } else if (id == 2) {
            ivSelected.setImageResource(R.drawable.avg);
            tvSelectedText.setText("OK");
        } else if (id == 3) {
            ivSelected.setImageResource(R.drawable.happy);
            tvSelectedText.setText("AWESOME");
        }
        dialog.findViewById(R.id.ll_layout_2).setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.ll_layout_1).setVisibility(View.GONE);
        dialog.findViewById(R.id.ll_layout_3).setVisibility(View.GONE);
    }

    /**
     * Returns to the face picker; the earlier selection and its highlight are kept.
     */
    private void showRateUsPage() {
        dialog.findViewById(R.id.ll_layout_2).setVisibility(View.GONE);
        dialog.findViewById(R.id.ll_layout_1).setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.ll_layout_3).setVisibility(View.GONE);
    }

    /**
     * Shows page 3 alone; onClick reaches it only when the happy face is picked.
     */
    private void showAskToRate() {
        dialog.findViewById(R.id.ll_layout_2).setVisibility(View.GONE);
        dialog.findViewById(R.id.ll_layout_1).setVisibility(View.GONE);
        dialog.findViewById(R.id.ll_layout_3).setVisibility(View.VISIBLE);
    }

    /**
     * Builds a new non-cancelable dialog on each call and keeps only the latest one in
     * progressDialog, which is the one hideProgressDialog dismisses.
     */
    public void showProgressDialog() {
        dialogBuilder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.progress_dialog_layout, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(false);
        progressDialog = dialogBuilder.create();
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * Does nothing when no progress dialog has been built or when it is already closed.
     */
    public void hideProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * toString on these returns the constant name, such as "BAD", and that name is sent as the
     * feedback type.
     */
    private enum feedBackType {
        BAD,
        OK,
        AWESOME
    }
}
