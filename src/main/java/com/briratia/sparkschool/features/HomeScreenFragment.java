/*
 * Builds the home screen: a two-column grid of subjects from Utility.getChapterData, a header with
 * the user's name, class label and premium label, and buttons for the drawer, notifications and
 * referral. onViewCreated wires it in order: views, then the grid adapter, then a background
 * short-link request that stores the invite link in Utility.REFER_URL, then a remote check of the
 * user's record. That check chains three asynchronous steps (token refresh, user record read,
 * publisher list read) and may end in a sign-out, a survey upload, or raising showDialog so the
 * survey dialog appears now or at the next onResume. The inner adapter opens ListOfChapters with
 * the tapped grid position.
 */
package com.briratia.sparkschool.features;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.briratia.sparkschool.R;
import com.briratia.sparkschool.base.BaseActivity;
import com.briratia.sparkschool.data.model.UserDetailsModel;
import com.briratia.sparkschool.data.model.activitiesdata.ActivityDetails;
import com.briratia.sparkschool.data.source.local.SessionManager;
import com.briratia.sparkschool.data.source.remote.AsyncTaskResponse;
import com.briratia.sparkschool.data.source.remote.AsyncTaskSurvey;
import com.briratia.sparkschool.features.notification.NotificationUtility;
import com.briratia.sparkschool.features.notification.views.activities.NotificationCenterActivity;
import com.briratia.sparkschool.features.referral.ReferralConfirmDialog;
import com.briratia.sparkschool.features.survey.SourceDialog;
import com.briratia.sparkschool.util.NullChecker;
import com.briratia.sparkschool.util.Utility;

import java.util.HashMap;

public class HomeScreenFragment extends Fragment {
    private Activity context;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private ActivityDetails activityDetails;
    private View rootView;
    /**
     * Raised only by checkUserType when the user has no source and their userType is not a
     * publisher key; showSurveyIfDue clears it as it shows the dialog, so each raise gives at most
     * one dialog.
     */
    private boolean showDialog = false;

    private SessionManager sessionManager;
    private TextView tvName;
    private TextView tvMembershipType;
    /**
     * Written by the short-link success callbacks and null until one of them completes;
     * shareLongDynamicLink reads it.
     */
    Uri mInvitationUrl;
    Button btnShare;
    TextView tvAppName;
    boolean played = false;
    /**
     * Non-null only when animateNotificationIcon started the blink, which is why onResume
     * null-checks it before cancelling.
     */
    Animation anim;

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater,
                                       ViewGroup container,
                                       Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.home_screen_new, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host activity is cached here and used later by the click listeners, the adapter and
        // the Firebase callbacks.
        context = getActivity();
        sessionManager = new SessionManager(context);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);

        // Supplies both the grid's item count and its labels via getSubjects(); ListOfChapters
        // loads the same data and indexes it with the position passed on tap, so both must see the
        // same subject order.
        activityDetails = Utility.getChapterData(context);

        tvName = (TextView) rootView.findViewById(R.id.tvName);
        tvMembershipType = (TextView) rootView.findViewById(R.id.tvMembershipType);
        // Starts hidden; fillData shows it for a premium member.
        tvMembershipType.setVisibility(View.INVISIBLE);
        btnShare = (Button) rootView.findViewById(R.id.btnShare);

        tvAppName = (TextView) rootView.findViewById(R.id.tvAppName);
        // getCurrentStandard() must be non-null, since equals is called on it; any value other
        // than the four codes tested falls through to the last branch.
        if(sessionManager.getCurrentStandard().equals("CBS08")){
            tvAppName.setText(getResources().getString(R.string.app_class_name_08));

        } else if(sessionManager.getCurrentStandard().equals("CBS09")){
            tvAppName.setText(getResources().getString(R.string.app_class_name_09));

        } else if(sessionManager.getCurrentStandard().equals("CBS07")){
            tvAppName.setText(getResources().getString(R.string.app_class_name_07));

        }else if(sessionManager.getCurrentStandard().equals("CBS06")){
            tvAppName.setText(getResources().getString(R.string.app_class_name_06));

        }else{
            tvAppName.setText(getResources().getString(R.string.app_class_name_10));
        }

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        // use a two-column grid layout manager
        mLayoutManager = new GridLayoutManager(context, 2);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // specify an adapter
        mAdapter = new MyAdapter(activityDetails);
        mRecyclerView.setAdapter(mAdapter);


        rootView.findViewById(R.id.ivHam).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).open();
            }
        });

        rootView.findViewById(R.id.ivNotification).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent notificationCenterIntent = new Intent(context, NotificationCenterActivity.class);
                notificationCenterIntent.putExtra("fromHomeScreen", true);
                startActivity(notificationCenterIntent);
                context.overridePendingTransition(0, 0);
            }
        });

        // Requires a signed-in user, because generateDynamicLink calls getUid() on
        // getCurrentUser() with no null check; it only stores the link, and the share button opens
        // ReferralConfirmDialog instead of using it here.
        generateDynamicLink();
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReferralConfirmDialog referralConfirmDialog = new ReferralConfirmDialog();
                referralConfirmDialog.showDialog(context);
            }
        });

        Activity activity = getActivity();

        // The remote check is started only while attached, since its callbacks read resources
        // through context.
        if (isAdded() && activity != null) {
            checkUserType();
        }

        animateNotificationIcon();
        fillData();

        // Share is hidden only for an activation code longer than one character, while fillData
        // shows the premium label for any non-empty code; with a one-character code both the label
        // and the share button are visible.
        if (sessionManager.getActivationCode() != null && sessionManager.getActivationCode().length() > 1) {
            btnShare.setVisibility(View.GONE);
        }
    }

    /**
     * The badge blinks while hasNotifications() returns true and notifications are not yet
     * marked viewed. Each fade from 0 to 1 takes 600 ms with a 100 ms start offset, then reverses,
     * with no end. Otherwise the badge is hidden and anim stays null, which onResume relies on.
     */
    private void animateNotificationIcon() {
        NotificationUtility notificationUtility = new NotificationUtility();
        boolean haveNotification = notificationUtility.hasNotifications();
        if (haveNotification && !(sessionManager.isNotificationViewed())) {
            anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(600); //You can manage the time of the blink with this parameter
            anim.setStartOffset(100);
            anim.setRepeatMode(Animation.REVERSE);
            anim.setRepeatCount(Animation.INFINITE);
            rootView.findViewById(R.id.badge).startAnimation(anim);
        } else {
            rootView.findViewById(R.id.badge).setVisibility(View.GONE);
        }
    }

    /**
     * The name stays at the layout's default when no Firebase user is signed in; the premium label
     * appears for any non-empty activation code.
     */
    private void fillData() {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser != null) {
            tvName.setText(firebaseUser.getDisplayName());
        }
        if (sessionManager.getActivationCode() != null && !sessionManager.getActivationCode().isEmpty()) {
            tvMembershipType.setText("PREMIUM MEMBER");
            tvMembershipType.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Takes no arguments and sets no state, so it is the same as calling the constructor.
     */
    public static HomeScreenFragment getInstance() {
        HomeScreenFragment homeScreenFragment = new HomeScreenFragment();
        return homeScreenFragment;
    }


    /**
     * Runs only for a signed-in user; every step below is a callback of the one before, so nothing
     * here blocks the screen.
     */
    private void checkUserType() {
        final FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        if (firebaseAuth.getCurrentUser() != null) {
            final FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
            // getToken(true) forces a refreshed ID token; it is kept only to pass to
            // AsyncTaskSurvey further down.
            firebaseUser.getToken(true)
                    .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                        @Override
                        public void onComplete(@NonNull Task<GetTokenResult> task) {
                            if (task.isSuccessful()) {
                                String idToken = task.getResult().getToken();
                                final FirebaseDatabase database = FirebaseDatabase.getInstance();
                                // Reads the record under userDetails keyed by this user's uid,
                                // once; a missing record ends the check with nothing done.
                                final DatabaseReference myRef = database.getReference().child("userDetails").child(firebaseUser.getUid());
                                myRef.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        if (dataSnapshot.exists()) {
                                            UserDetailsModel userDetailsModel = dataSnapshot.getValue(UserDetailsModel.class);
                                            // A record with no entry for this app's
                                            // R.string.app_code in getListOfApps() means the user
                                            // is signed out and sent to the splash screen.
                                            if (userDetailsModel != null && userDetailsModel.getListOfApps().get(context.getResources().getString(R.string.app_code)) == null) {
                                                signOut();
                                            } else {
                                                // source and userType both come from this app's
                                                // entry in the user's app map.
                                                String source = userDetailsModel.getListOfApps().get(context.getResources().getString(R.string.app_code)).getSource();
                                                final String userType = userDetailsModel.getListOfApps().get(context.getResources().getString(R.string.app_code)).getUserType();

                                                // Only a null or empty source goes on to the
                                                // publisher lookup; a non-empty source ends the
                                                // check here.
                                                if (source == null || source.length() <= 0) {

                                                    final String finalIdToken = idToken;
                                                    DatabaseReference publisherList = database.getReference().child("publicationDetails");
                                                    // Used as a set: each child key of
                                                    // publicationDetails is stored with the value true,
                                                    // so a non-null get means the key exists.
                                                    final HashMap<String, Boolean> publisherMap = new HashMap<>();
                                                    publisherList.addListenerForSingleValueEvent(new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                                            for (DataSnapshot child : dataSnapshot.getChildren()) {
                                                                publisherMap.put(child.getKey(), true);
                                                            }
                                                            // Example: if publicationDetails has children A and
                                                            // B and userType is B, the survey is sent with
                                                            // "Publisher" and its output ignored; a userType of
                                                            // C instead raises the survey dialog.
                                                            if (publisherMap.get(userType) != null) {
                                                                AsyncTaskSurvey asyncTaskSurvey = new AsyncTaskSurvey(finalIdToken, context.getResources().getString(R.string.app_name),
                                                                        context.getResources().getString(R.string.app_code), userType, "Publisher", new AsyncTaskResponse() {
                                                                    @Override
                                                                    public void onFinish(String output) {
                                                                    }
                                                                });
                                                                asyncTaskSurvey.execute();
                                                            } else {
                                                                // The flag is set before showSurveyIfDue so that, if
                                                                // this callback arrives while the fragment is not
                                                                // resumed, the dialog waits for onResume.
                                                                showDialog = true;
                                                                showSurveyIfDue();
                                                            }
                                                        }

                                                        // A cancelled publisher read is ignored, so neither
                                                        // the survey upload nor the dialog happens.
                                                        @Override
                                                        public void onCancelled(DatabaseError databaseError) {

                                                        }
                                                    });


                                                }
                                            }
                                        }
                                    }

                                    // A cancelled user record read is ignored too, leaving the
                                    // screen as it is.
                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                            }
                        }
                    });

        }
    }

    /**
     * Sends the invite text through ACTION_SEND as text/plain; mInvitationUrl must already be set,
     * as it is when generateDynamicLinkAndSend calls this from its success callback.
     */
    public void shareLongDynamicLink() {
        String msg = "visit my awesome website: " + mInvitationUrl.toString();
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
        shareIntent.setType("text/plain");
        startActivity(shareIntent);
    }

    /**
     * Builds the same short link as generateDynamicLink but shares it at once instead of storing
     * it in Utility.REFER_URL; it also needs a signed-in user.
     */
    public void generateDynamicLinkAndSend() {
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        String uid = firebaseAuth.getCurrentUser().getUid();

        // The current user's uid goes in the invitedby query parameter, so each user gets their
        // own invite link.
        String link = "https://links.example/invite/?invitedby=" + uid;

        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse(link))
                .setDynamicLinkDomain("links.example")
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder("com.briratia.sparkschool")
                                .setMinimumVersion(19)
                                .build())
                .setIosParameters(
                        new DynamicLink.IosParameters.Builder("com.briratia.sparkschool")
                                .setAppStoreId("123456789")
                                .setMinimumVersion("1.0.1")
                                .build())
                .buildShortDynamicLink()
                .addOnSuccessListener(new OnSuccessListener<ShortDynamicLink>() {
                    @Override
                    public void onSuccess(ShortDynamicLink shortDynamicLink) {
                        mInvitationUrl = shortDynamicLink.getShortLink();
                        shareLongDynamicLink();
                    }
                });
    }

    /**
     * Only success is handled, so if the request fails mInvitationUrl and Utility.REFER_URL keep
     * whatever they held before.
     */
    public void generateDynamicLink() {
        Log.d("generateDynamic", "inside");

        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        String uid = firebaseAuth.getCurrentUser().getUid();

        String link = "https://links.example/invite/?invitedby=" + uid;

        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse(link))
                .setDynamicLinkDomain("links.example")
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder("com.briratia.sparkschool")
                                .setMinimumVersion(19)
                                .build())
                .setIosParameters(
                        new DynamicLink.IosParameters.Builder("com.briratia.sparkschool")
                                .setAppStoreId("123456789")
                                .setMinimumVersion("1.0.1")
                                .build())
                .buildShortDynamicLink()
                .addOnSuccessListener(new OnSuccessListener<ShortDynamicLink>() {
                    @Override
                    public void onSuccess(ShortDynamicLink shortDynamicLink) {
                        // Short link created
                        mInvitationUrl = shortDynamicLink.getShortLink();
                        Utility.REFER_URL = mInvitationUrl.toString();
                        Log.d("mInvitationUrl1", mInvitationUrl.toString());
                    }
                });
    }

    /**
     * Order: Firebase sign-out, then the local session is cleared, then the splash screen starts
     * and the host activity finishes so the user cannot return to the home screen with back.
     */
    private void signOut() {
        if (sessionManager != null) {
            FirebaseAuth.getInstance().signOut();
            sessionManager.destroyLoginSession();
            context.startActivity(new Intent(context, SplashScreen.class));
            context.finish();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Shows a survey that came due while the fragment was not in front.
        showSurveyIfDue();

        // Once notifications are marked viewed elsewhere, the blink stops and the badge is hidden
        // on return; when no blink was started anim is null and the badge was already hidden.
        if (sessionManager.isNotificationViewed() && NullChecker.isNotNull(anim)) {
            anim.cancel();
            rootView.findViewById(R.id.badge).setVisibility(View.GONE);
        }
    }


    /**
     * Shows the survey once it is due and the home is in front; a due survey that arrives while
     * the home is away waits for onResume.
     */
    private void showSurveyIfDue() {
        if (showDialog && isResumed()) {
            showDialog = false;
            SourceDialog.getInstance().show(getFragmentManager(), "SourceDialog");
        }
    }

    /**
     * One grid cell per subject; a tap opens that subject's chapter list.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private ActivityDetails dataSet;
        TypedArray icons;
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView tvLabel;
            private ImageView ivIcons;

            public ViewHolder(View v) {
                super(v);
                tvLabel = (TextView) v.findViewById(R.id.tvLabel);
                ivIcons = (ImageView) v.findViewById(R.id.ivIcons);
            }
        }

        public MyAdapter(ActivityDetails myDataset) {
            dataSet = myDataset;
        }

        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_category_list_new, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // The label for a cell is the subject at the same index as its adapter position.
            holder.tvLabel.setText(dataSet.getSubjects()[position]);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ListOfChapters.class);
                    // The key is spelled "postion" and ListOfChapters reads that exact key, so
                    // both must change together.
                    intent.putExtra("postion", position);
                    startActivity(intent);
                }
            });
            // Icons are picked by position from R.array.category_imgs, so that array's order
            // must follow getSubjects() order. Each bind reads its own copy and recycles it.
            icons = context.getResources().obtainTypedArray(R.array.category_imgs);
            // Positions past the end of the icon array keep whatever image the inflated or
            // recycled cell already shows.
            if (position < icons.length()) {
                // -1 is returned when that array entry is not a resource reference.
                holder.ivIcons.setImageResource(icons.getResourceId(position, -1));
            }
            icons.recycle();
        }

        @Override
        public int getItemCount() {
            // The cell count is the number of subjects, so labels never index past getSubjects().
            return dataSet.getSubjects().length;
        }
    }


}
