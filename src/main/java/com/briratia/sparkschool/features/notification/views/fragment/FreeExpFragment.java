/*
 * Shows a free-experiment offer that arrives as fragment arguments and lets the user start it.
 * initViews binds the views, sets the action bar title and calls fillData, which gives the model
 * to a FreeExpPresenter built with this fragment as its view. freeExpSuccess fills the texts and
 * makes the button open OpenUnityActivity with the model's scene name. freeExpFailed, also used
 * when no arguments exist, instead makes the button show an expiry toast.
 */
package com.briratia.sparkschool.features.notification.views.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.briratia.sparkschool.R;
import com.briratia.sparkschool.data.model.notification.FreeExpModel;
import com.briratia.sparkschool.features.OpenUnityActivity;
import com.briratia.sparkschool.features.notification.interfaces.IFreeExpView;
import com.briratia.sparkschool.features.notification.presenter.FreeExpPresenter;

public class FreeExpFragment extends Fragment implements IFreeExpView {
    Activity context;
    FreeExpPresenter presenter;
    View root;
    private TextView tvQuestion, tvExpName;
    private Button btnStartFreeExp;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // root must be set before initViews, since every view lookup goes through it.
        root = inflater.inflate(R.layout.free_exp_activity, container, false);
        initViews();
        return root;
    }


    private void initViews() {
        btnStartFreeExp = (Button) root.findViewById(R.id.btnStartFreeExp);
        tvQuestion = (TextView) root.findViewById(R.id.tvQuestion);
        tvExpName = (TextView) root.findViewById(R.id.tvExpName);
        // Kept for the Unity intent. The cast below needs an AppCompatActivity host with a support
        // action bar.
        context = getActivity();

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Free experiment");

        fillData();
    }


    private void fillData() {
        presenter = new FreeExpPresenter(this);
        Bundle bundle = getArguments();

        if (bundle != null) {
            // The model is read under "freeexp", the key the notification list uses for its
            // free-experiment extra.
            presenter.attemptFillingData((FreeExpModel) bundle.getSerializable("freeexp"));
        } else {
            freeExpFailed();
        }

    }

    @Override
    public void freeExpSuccess(FreeExpModel freeExpModel) {
        tvQuestion.setText(freeExpModel.getQuestion());
        // For example, an experiment name of "Magnet" gives "Lets try to know by performing Magnet
        // experiment".
        tvExpName.setText("Lets try to know by performing " + freeExpModel.getExpName() + " experiment");
        setViewFreeExpButton(freeExpModel.getSceneName());
    }

    @Override
    public void freeExpFailed() {
        // On failure the texts stay as the layout has them and only the button's behaviour
        // changes. It still shows, but reports the offer as expired.
        btnStartFreeExp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getActivity(), "This offer has expired .", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setViewFreeExpButton(final String sceneName) {
        btnStartFreeExp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context, OpenUnityActivity.class);
                // OpenUnityActivity receives the scene under "scene_name". The value is captured
                // when the listener is set.
                intent.putExtra("scene_name", sceneName);
                startActivity(intent);
            }
        });
    }


    public static FreeExpFragment getInstance() {
        return new FreeExpFragment();
    }
}
