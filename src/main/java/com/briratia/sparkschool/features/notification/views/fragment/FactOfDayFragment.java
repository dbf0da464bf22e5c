/*
 * Shows one fact of the day that arrives as fragment arguments. onCreateView inflates the layout,
 * initViews binds the views and sets the action bar title, and fillData hands the model to a
 * FactOfDayPresenter built with this fragment as its view. Results come back through
 * factOfDaySuccess or factOfDayFailed. factOfDaySuccess fills the texts and uses the fact type to
 * decide whether the image and the source button are used. factOfDayFailed calls
 * finishThisActivity on the host NotificationActivity, and a missing arguments bundle goes
 * straight to that failure path.
 */
package com.briratia.sparkschool.features.notification.views.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.briratia.sparkschool.R;
import com.briratia.sparkschool.data.model.notification.FactOfDayModel;
import com.briratia.sparkschool.features.notification.interfaces.IFactOfDayView;
import com.briratia.sparkschool.features.notification.presenter.FactOfDayPresenter;
import com.briratia.sparkschool.features.notification.views.activities.NotificationActivity;
import com.squareup.picasso.Picasso;

public class FactOfDayFragment extends Fragment implements IFactOfDayView {

    Activity context;
    FactOfDayPresenter presenter;
    View root;
    private TextView tvQuestion, tvAnswer;
    private ImageView ivImage;
    private Button btnSource;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // root must be set before initViews, because every view lookup goes through it.
        root = inflater.inflate(R.layout.fact_of_the_day, container, false);
        initViews();
        return root;
    }

    private void initViews() {
        btnSource = (Button) root.findViewById(R.id.btnSource);
        tvQuestion = (TextView) root.findViewById(R.id.tvQuestion);
        tvAnswer = (TextView) root.findViewById(R.id.tvExpName);
        ivImage = (ImageView) root.findViewById(R.id.ivImage);
        // Kept for Picasso in loadImage. The cast below needs the host to be an AppCompatActivity
        // with a support action bar.
        context = getActivity();

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Fact of the day");

        // Runs last so the views are bound before any callback writes into them.
        fillData();
    }

    private void fillData() {
        presenter = new FactOfDayPresenter(this);
        // The model is read under "factofday", the same key the list adapters use for their intent
        // extra. getInstance sets no arguments, so the caller must supply them before the fragment
        // is shown.
        Bundle bundle = getArguments();

        if (bundle != null) {
            presenter.attemptFillingData((FactOfDayModel) bundle.getSerializable("factofday"));
        } else {
            factOfDayFailed();
        }
    }

    @Override
    public void factOfDaySuccess(FactOfDayModel factOfDayModel, int factType) {
        tvQuestion.setText(factOfDayModel.getQuestion());
        tvAnswer.setText(factOfDayModel.getAnswer());

        // 0: text only, 1: with image, 2: with source link, 3: with image and source link
        switch (factType) {
            case FactOfDayPresenter.FACT_TYPE_QA:
                ivImage.setVisibility(View.GONE);
                btnSource.setVisibility(View.GONE);
                break;
            case FactOfDayPresenter.FACT_TYPE_QAI:
                loadImage(factOfDayModel.getImageUrl());
                btnSource.setVisibility(View.GONE);
                break;
            case FactOfDayPresenter.FACT_TYPE_QAS:
                ivImage.setVisibility(View.GONE);
                setViewSourceButton(factOfDayModel.getSourceLink());
                break;
            case FactOfDayPresenter.FACT_TYPE_FULL:
                loadImage(factOfDayModel.getImageUrl());
                setViewSourceButton(factOfDayModel.getSourceLink());
                break;
            // An unrecognised factType leaves the image and button as the layout has them, and the
            // button gets no click listener.
            default:
                break;
        }

    }

    /**
     * The link is parsed only when the button is clicked, then opened with ACTION_VIEW by whatever
     * app handles that URI.
     */
    private void setViewSourceButton(final String sourceLink) {
        btnSource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(sourceLink));
                startActivity(i);
            }
        });
    }

    /**
     * Picasso shows the place_holder drawable in ivImage until the download finishes.
     */
    private void loadImage(String imageUrl) {
        Picasso.with(context).load(imageUrl).placeholder(R.drawable.place_holder).into(ivImage);
    }

    /**
     * Requires the host to be a NotificationActivity, or the cast throws ClassCastException.
     */
    @Override
    public void factOfDayFailed() {
        ((NotificationActivity) getActivity()).finishThisActivity();
    }

    /**
     * Returns a fragment with no arguments, so fillData takes the failure path unless arguments
     * are set before the view is created.
     */
    public static FactOfDayFragment getInstance() {
        return new FactOfDayFragment();
    }
}
