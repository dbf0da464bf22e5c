/*
 * Lists facts of the day in a vertical RecyclerView. initViews sets up the list and asks a
 * FactOfDayListPresenter, built with this fragment as its view, to fetch data.
 * factOfDayListSuccess installs a MyAdapter over the returned models, and factOfDayListFailed
 * shows a toast instead. Each row shows the question, the answer and a time label built by
 * NotificationUtility.getTimeAgo from the fact's date. A tap opens NotificationActivity with a
 * copy of that fact.
 */
package com.briratia.sparkschool.features.notification.views.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briratia.sparkschool.R;
import com.briratia.sparkschool.data.model.notification.FactOfDayModel;
import com.briratia.sparkschool.features.notification.NotificationUtility;
import com.briratia.sparkschool.features.notification.interfaces.IFactOfDayListView;
import com.briratia.sparkschool.features.notification.presenter.FactOfDayListPresenter;
import com.briratia.sparkschool.features.notification.views.activities.NotificationActivity;

import java.util.List;

public class FactOfDayListFragment extends Fragment implements IFactOfDayListView {

    private RecyclerView mRecyclerView;
    View root;
    Activity context;

    private NotificationUtility notificationUtility;
    private FactOfDayListPresenter presenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fact_of_day_list, container, false);
        initViews();
        return root;
    }

    private void initViews() {
        // context must be set first, because the layout manager below and the failure toast both
        // use it.
        context = getActivity();
        notificationUtility = new NotificationUtility();
        presenter = new FactOfDayListPresenter(this);
        mRecyclerView = (RecyclerView) root.findViewById(R.id.my_recycler_view);
        // Tells the RecyclerView that its own size does not change with the adapter's content.
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Called last so the RecyclerView already has its layout manager when a result arrives.
        presenter.attemptFetchingData();
    }

    @Override
    public void factOfDayListSuccess(List<FactOfDayModel> factOfDayModels) {
        // Each success builds a new adapter, which replaces any list shown before.
        MyAdapter mAdapter = new MyAdapter(factOfDayModels);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void factOfDayListFailed() {
        Toast.makeText(context, "Failed", Toast.LENGTH_LONG).show();
    }

    public static FactOfDayListFragment getInstance() {
        return new FactOfDayListFragment();
    }


    /**
     * Binds the presenter's list to fact_of_the_day_single rows. The list is held as given, so
     * getItemCount and each binding read it directly.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private List<FactOfDayModel> dataSet;

        // Provide a suitable constructor (depends on the kind of dataset)
        public MyAdapter(List<FactOfDayModel> factOfDayModels) {
            dataSet = factOfDayModels;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                       int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fact_of_the_day_single, parent, false);

            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            holder.tvQuestion.setText(dataSet.get(position).getQuestion());
            holder.tvAnswer.setText(dataSet.get(position).getAnswer());

            // The copy carries question, answer, image URL and source link only. It is what the
            // click hands on, not the list item itself.
            final FactOfDayModel factOfDayModel = new FactOfDayModel();
            factOfDayModel.setQuestion(dataSet.get(holder.getAdapterPosition()).getQuestion());
            factOfDayModel.setAnswer(dataSet.get(holder.getAdapterPosition()).getAnswer());
            factOfDayModel.setImageUrl(dataSet.get(holder.getAdapterPosition()).getImageUrl());
            factOfDayModel.setSourceLink(dataSet.get(holder.getAdapterPosition()).getSourceLink());

            // getTime gives the date in milliseconds since the epoch for getTimeAgo, so each fact
            // in the list needs a non-null date.
            holder.tvTime.setText(notificationUtility.getTimeAgo(dataSet.get(holder.getAdapterPosition()).getDate().getTime()));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The extras pair the copy under "factofday" with FactOfDayModel.TYPE under
                    // "type". "factofday" is also the key FactOfDayFragment reads from its
                    // arguments.
                    Intent intent = new Intent(context, NotificationActivity.class)
                            .putExtra("factofday", factOfDayModel)
                            .putExtra("type", FactOfDayModel.TYPE);
                    startActivity(intent);

                }
            });

        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return dataSet.size();
        }

        // Provide a reference to the views for each data item
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView tvQuestion, tvAnswer;
            private ImageView locked;
            public TextView tvTime;

            /**
             * Looks up the row's views once so each bind only sets their content.
             */
            public ViewHolder(View v) {
                super(v);
                tvQuestion = (TextView) v.findViewById(R.id.tvQuestion);
                tvAnswer = (TextView) v.findViewById(R.id.tvAnswer);
                locked = (ImageView) v.findViewById(R.id.locked);
                tvTime = (TextView) v.findViewById(R.id.tvTime);
            }
        }
    }
}
