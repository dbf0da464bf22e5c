/*
 * Shows all notifications in one vertical RecyclerView, reusing the fact-of-the-day list and row
 * layouts. initViews sets up the list and asks a NotificationListPresenter, built with this
 * fragment as its view, to fetch data. success installs a MyAdapter over a List<Object>, and
 * failed shows a toast. The adapter picks a branch by the runtime class of each item: fact of the
 * day, free experiment, discount coupon or web notification. Each branch fills the question,
 * answer and time texts, copies selected fields into a new model, and makes a tap open
 * NotificationActivity with that copy and the model's TYPE.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briratia.sparkschool.R;
import com.briratia.sparkschool.data.model.notification.DiscountCouponModel;
import com.briratia.sparkschool.data.model.notification.FactOfDayModel;
import com.briratia.sparkschool.data.model.notification.FreeExpModel;
import com.briratia.sparkschool.data.model.notification.WebNotificationModel;
import com.briratia.sparkschool.features.notification.NotificationUtility;
import com.briratia.sparkschool.features.notification.interfaces.INotificationView;
import com.briratia.sparkschool.features.notification.presenter.NotificationListPresenter;
import com.briratia.sparkschool.features.notification.views.activities.NotificationActivity;

import java.util.List;

public class NotificationListFragment extends Fragment implements INotificationView {
    Activity context;
    View root;

    private RecyclerView mRecyclerView;
    private NotificationListPresenter presenter;
    NotificationUtility notificationUtility;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This is the list layout FactOfDayListFragment uses, so it must contain my_recycler_view.
        root = inflater.inflate(R.layout.fact_of_day_list, container, false);

        initViews();
        return root;
    }

    private void initViews() {
        // context is set before the layout manager and the failure toast need it.
        context = getActivity();
        notificationUtility = new NotificationUtility();
        presenter = new NotificationListPresenter(this);
        mRecyclerView = (RecyclerView) root.findViewById(R.id.my_recycler_view);
        // The RecyclerView's own size stays fixed whatever the adapter holds.
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Runs after the layout manager is attached so a result can be shown at once.
        presenter.attemptFetchingData();
    }


    @Override
    public void success(List<Object> notifications) {
        // The list may mix model classes; MyAdapter decides per item how to show it.
        MyAdapter mAdapter = new MyAdapter(notifications);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void failed() {
        Toast.makeText(context, "Failed", Toast.LENGTH_LONG).show();
    }

    public static NotificationListFragment getInstance() {
        return new NotificationListFragment();
    }



    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        /**
         * Held as given, so each bind and getItemCount read this list directly.
         */
        private List<Object> dataSet;

        // Provide a suitable constructor (depends on the kind of dataset)
        MyAdapter(List<Object> list) {
            dataSet = list;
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
            // A recycled row may come from a coupon, so the icon and badge start as the layout has them.
            holder.ivIcons.setImageResource(android.R.drawable.ic_dialog_info);
            // Only the coupon branch changes the icon and badge, so every other branch relies on
            // these two resets.
            holder.ivDiscount.setVisibility(View.GONE);

            // Each item is matched by instanceof in this order. For example, a list of [fact,
            // coupon] binds row 0 through this branch and row 1 through the coupon branch. An item
            // of any other class matches no branch, so its row keeps the texts and click listener
            // it last had.
            if (dataSet.get(holder.getAdapterPosition()) instanceof FactOfDayModel) {
                // The copy carries question, answer, image URL and source link. The date for the
                // time label is read from the list item instead.
                final FactOfDayModel factOfDayModel = new FactOfDayModel();
                factOfDayModel.setQuestion(((FactOfDayModel) dataSet.get(holder.getAdapterPosition())).getQuestion());
                factOfDayModel.setAnswer(((FactOfDayModel) dataSet.get(holder.getAdapterPosition())).getAnswer());
                factOfDayModel.setImageUrl(((FactOfDayModel) dataSet.get(holder.getAdapterPosition())).getImageUrl());
                factOfDayModel.setSourceLink(((FactOfDayModel) dataSet.get(holder.getAdapterPosition())).getSourceLink());


                holder.tvQuestion.setText(factOfDayModel.getQuestion());
                holder.tvAnswer.setText(factOfDayModel.getAnswer());
                // getTime gives milliseconds since the epoch for getTimeAgo, so every item,
                // whatever its class, needs a non-null date.
                holder.tvTime.setText(notificationUtility.getTimeAgo(((FactOfDayModel) dataSet.get(holder.getAdapterPosition())).getDate().getTime()));

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same extras as FactOfDayListFragment: the copy under "factofday" and
                        // FactOfDayModel.TYPE under "type".
                        Intent intent = new Intent(context, NotificationActivity.class)
                                .putExtra("factofday", factOfDayModel)
                                .putExtra("type", FactOfDayModel.TYPE);
                        startActivity(intent);

                    }
                });
            } else if (dataSet.get(holder.getAdapterPosition()) instanceof FreeExpModel) {
                // The free-experiment copy carries the question, experiment name, scene name, ttl
                // and date, so the expiry check sees when it arrived.
                final FreeExpModel freeExpModel = new FreeExpModel();
                freeExpModel.setQuestion(((FreeExpModel) dataSet.get(holder.getAdapterPosition())).getQuestion());
                freeExpModel.setExpName(((FreeExpModel) dataSet.get(holder.getAdapterPosition())).getExpName());
                freeExpModel.setSceneName(((FreeExpModel) dataSet.get(holder.getAdapterPosition())).getSceneName());
                freeExpModel.setTtl(((FreeExpModel) dataSet.get(holder.getAdapterPosition())).getTtl());
                freeExpModel.setDate(((FreeExpModel) dataSet.get(holder.getAdapterPosition())).getDate());

                holder.tvQuestion.setText(freeExpModel.getQuestion());
                // The second text line shows the experiment name.
                holder.tvAnswer.setText(freeExpModel.getExpName());
                holder.tvTime.setText(notificationUtility.getTimeAgo(((FreeExpModel) dataSet.get(holder.getAdapterPosition())).getDate().getTime()));

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // "freeexp" is the key FreeExpFragment reads its model from.
                        Intent intent = new Intent(context, NotificationActivity.class)
                                .putExtra("freeexp", freeExpModel)
                                .putExtra("type", FreeExpModel.TYPE);
                        startActivity(intent);
                    }
                });

            } else if (dataSet.get(holder.getAdapterPosition()) instanceof DiscountCouponModel) {

                // The coupon copy carries message, promo code, image and validity. The date shown
                // comes from the list item.
                final DiscountCouponModel discountCouponModel = new DiscountCouponModel();
                discountCouponModel.setMessage(((DiscountCouponModel) dataSet.get(holder.getAdapterPosition())).getMessage());
                discountCouponModel.setPromoCode(((DiscountCouponModel) dataSet.get(holder.getAdapterPosition())).getPromoCode());
                discountCouponModel.setImage(((DiscountCouponModel) dataSet.get(holder.getAdapterPosition())).getImage());
                discountCouponModel.setValidity(((DiscountCouponModel) dataSet.get(holder.getAdapterPosition())).getValidity());

                // A coupon clears the icon and shows the discount badge.
                holder.ivIcons.setImageDrawable(null);
                holder.ivDiscount.setVisibility(View.VISIBLE);
                holder.tvQuestion.setText(discountCouponModel.getMessage());
                // For example, a promo code of "SAVE10" reads "Apply promo code SAVE10".
                holder.tvAnswer.setText("Apply promo code " + discountCouponModel.getPromoCode());
                holder.tvTime.setText(notificationUtility.getTimeAgo(((DiscountCouponModel) dataSet.get(holder.getAdapterPosition())).getDate().getTime()));

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The coupon travels under "discount", with DiscountCouponModel.TYPE as
                        // its type.
                        Intent intent = new Intent(context, NotificationActivity.class)
                                .putExtra("discount", discountCouponModel)
                                .putExtra("type", DiscountCouponModel.TYPE);
                        startActivity(intent);
                    }
                });
            } else if (dataSet.get(holder.getAdapterPosition()) instanceof WebNotificationModel) {
                // The web copy carries title, body and URL, and its title and body fill the two
                // text lines.
                final WebNotificationModel webNotificationModel = new WebNotificationModel();
                webNotificationModel.setTitle(((WebNotificationModel) dataSet.get(holder.getAdapterPosition())).getTitle());
                webNotificationModel.setBody(((WebNotificationModel) dataSet.get(holder.getAdapterPosition())).getBody());
                webNotificationModel.setUrl(((WebNotificationModel) dataSet.get(holder.getAdapterPosition())).getUrl());

                holder.tvQuestion.setText(webNotificationModel.getTitle());
                holder.tvAnswer.setText(webNotificationModel.getBody());
                holder.tvTime.setText(notificationUtility.getTimeAgo(((WebNotificationModel) dataSet.get(holder.getAdapterPosition())).getDate().getTime()));

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The web notification travels under "webnotification", with
                        // WebNotificationModel.TYPE as its type.
                        Intent intent = new Intent(context, NotificationActivity.class)
                                .putExtra("webnotification", webNotificationModel)
                                .putExtra("type", WebNotificationModel.TYPE);
                        startActivity(intent);
                    }
                });
            }

        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return dataSet.size();
        }

        // Provide a reference to the views for each data item
        class ViewHolder extends RecyclerView.ViewHolder {
            /**
             * These are package-private so onBindViewHolder can set them. The private image fields
             * are reachable as well, since Java lets code in the enclosing class use private
             * members of a nested class.
             */
            TextView tvQuestion, tvAnswer, tvTime;
            private LinearLayout ll_title_container;
            private ImageView ivIcons, ivDiscount;

            /**
             * Looks up every row view once, so binding only sets content.
             */
            ViewHolder(View v) {
                super(v);
                tvQuestion = (TextView) v.findViewById(R.id.tvQuestion);
                tvAnswer = (TextView) v.findViewById(R.id.tvAnswer);
                tvTime = (TextView) v.findViewById(R.id.tvTime);
                ll_title_container = (LinearLayout) v.findViewById(R.id.ll_title_container);
                ivIcons = (ImageView) v.findViewById(R.id.ivIcons);
                ivDiscount = (ImageView) v.findViewById(R.id.ivDiscount);


            }
        }
    }
}
