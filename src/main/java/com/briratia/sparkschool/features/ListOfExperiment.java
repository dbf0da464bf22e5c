/*
 * Shows a chapter's activities as a list and records per-user usage of each one in Firebase
 * Realtime Database. onCreate reads the chapter from the intent and fills the RecyclerView. It may
 * offer a rating sheet, sends signed-out users to SplashScreen, and otherwise uploads any time
 * still pending from an earlier scene. Tapping a row opens either a referral dialog or a dialog
 * offering a video (YouTubeActivity) or the experiment (OpenUnityActivity). Opening the experiment
 * stores the scene name in the player prefs file. When the user comes back, onRestart reads that
 * name and its stored time, clears the name, and appends the time to the scene's list in the
 * database.
 */
package com.briratia.sparkschool.features;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.briratia.sparkschool.R;
import com.briratia.sparkschool.data.model.activitiesdata.Chapters;
import com.briratia.sparkschool.data.source.local.SessionManager;
import com.briratia.sparkschool.features.rating.RatingBottomSheet;
import com.briratia.sparkschool.features.referral.ReferralConfirmDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ListOfExperiment extends AppCompatActivity {

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    int position;
    Chapters chapterData;
    FirebaseDatabase databaseFB;
    private FirebaseAuth mAuthFB;
    FirebaseUser userFB;
    /**
     * Private prefs file named after the package plus ".v2.playerprefs". It holds the last scene
     * and video names and a per-scene "_timeSpent" integer; playerPrefsEditor is reused by every
     * method that writes to it.
     */
    SharedPreferences playerPrefs;
    SharedPreferences.Editor playerPrefsEditor;
    /**
     * Set in onStart and used as the context for dialogs, so it is null until onStart has run; the
     * dialogs are only reached from row clicks, which happen after that.
     */
    private Activity activity;
    /**
     * Kept so onRestart can dismiss the loading dialog opened before a scene starts.
     */
    private Dialog progressDialog;
    private SessionManager sessionManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_of_experiments);

        mRecyclerView = findViewById(R.id.my_recycler_view);

        // The launching intent must carry extras containing the key "postion" exactly as spelled
        // here; getExtras() is dereferenced directly.
        position = getIntent().getExtras().getInt("postion");
        // Must be non-null: its name is used for the title at once, and the adapter reads its
        // activities array.
        chapterData = (Chapters) getIntent().getSerializableExtra("activities");

        getSupportActionBar().setTitle(chapterData.getName());

        databaseFB = FirebaseDatabase.getInstance();
        mAuthFB = FirebaseAuth.getInstance();
        userFB = mAuthFB.getCurrentUser();

        playerPrefs =  getSharedPreferences(getApplicationContext().getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE);
        playerPrefsEditor = playerPrefs.edit();
        playerPrefsEditor.putString("testing", "test val");
        playerPrefsEditor.apply();
        Log.d("ListOfExperiments",playerPrefs.getString("testing", ""));

        if (userFB != null)
            Log.d("ListOfExperiments",userFB.getUid());
        Log.d("ListOfExperiments","In list oncreate");

        // Row content changes do not alter the RecyclerView's own size, so it can skip relayout of
        // itself when items change.
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new MyAdapter(chapterData);
        mRecyclerView.setAdapter(mAdapter);

        sessionManager = new SessionManager(this);

        // Offers the rating sheet at most once, and only to activated users who have opened at
        // least one experiment. The flag is set before showing, so dismissing the sheet does not
        // bring it back. This runs before the sign-in check below.
        if (sessionManager.getActivationCode() != null && sessionManager.getActivationCode().length()>0 &&
                sessionManager.getNumberOfExpOpened() > 0 && sessionManager.getAskedForRating() == false){
            sessionManager.setAskedForRating(true);
            RatingBottomSheet ratingBottomSheet = new RatingBottomSheet();
            ratingBottomSheet.show(getSupportFragmentManager(), "RatingBottomSheet");
        }
        // The return keeps AddTimeSpentInExptToDB from running without a user, since it calls
        // userFB.getUid().
        if(FirebaseAuth.getInstance().getCurrentUser() == null){
            startActivity(new Intent(ListOfExperiment.this, SplashScreen.class));
            finish();
            return;
        }
        // Uploads time left from a scene opened in an earlier session, if its name is still stored
        // in prefs.
        AddTimeSpentInExptToDB();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Refreshed on every start so dialogs always use this live Activity.
        activity = this;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from a scene: the loading dialog goes and the scene's time is uploaded.
        if (progressDialog != null) progressDialog.dismiss();
        AddTimeSpentInExptToDB();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button; any other item goes to the default
        // handling.
        boolean val=false;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                val=true;
                break;
            default:
                val = super.onOptionsItemSelected(item);
        }
        return val;
    }

    public void showProgressDialog(){
        AlertDialog.Builder builder;
        // On Lollipop and later the builder uses the Material alert theme; older versions get the
        // default dialog style.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(activity);
        }
        // The dialog has no buttons. It stays up until onRestart dismisses it or the user cancels
        // it, as AlertDialog is cancelable by default.
        progressDialog = builder.setMessage("Loading please wait")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();

    }

    /**
     * Records that an experiment scene was opened. The name goes into both
     * SessionManager.LAST_SCENE_OPENED and prefs, and AddTimeSpentInExptToDB later reads the prefs
     * copy. The database node is userDetails/<uid>/listOfApps/<app_code>/<app_class>/<scene>, read
     * once and then updated.
     */
    public void AddExptOpenedToDB(final String _sceneName){

        SessionManager.LAST_SCENE_OPENED = _sceneName;
        playerPrefsEditor.putString(getResources().getString(R.string.last_scene_opened), _sceneName);

        playerPrefsEditor.apply();

        final DatabaseReference refToExptDB = databaseFB.getReference().child("userDetails").child(userFB.getUid())
                .child("listOfApps").child(getResources().getString(R.string.app_code))
                .child(getResources().getString(R.string.app_class)).child(SessionManager.LAST_SCENE_OPENED);

        Log.d("ListOfExperiments", "Opening Unity "+ playerPrefs.getString(getResources().getString(R.string.last_scene_opened),""));

        refToExptDB.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if(dataSnapshot.exists()){
                    Log.d("ListOfExperiments","Datasnapshot exists");
                    //update time // update count
                    refToExptDB.child("exptLastOpened").setValue(Calendar.getInstance().getTime().toString());

                    // The count is read as text and parsed, so a stored 4 becomes 5. A node
                    // without this child starts from 0 and is written as 1. A non-numeric value
                    // would make parseInt throw.
                    int _exptOpenCount = 0;
                    if (dataSnapshot.child("exptOpenedCount").exists())
                        _exptOpenCount = Integer.parseInt(dataSnapshot.child("exptOpenedCount").getValue().toString());

                    refToExptDB.child("exptOpenedCount").setValue(_exptOpenCount+1);

                }
                else {
                    Log.d("ListOfExperiments", "Datasnapshot not exists");
                    //first time click
                    //create time // count =1
                    refToExptDB.child("exptLastOpened").setValue(Calendar.getInstance().getTime().toString());
                    refToExptDB.child("exptOpenedCount").setValue(1);

                }
            }

            // A failed or denied read writes nothing, so this open is not counted.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * Writes to the same per-scene node as AddExptOpenedToDB, under separate video fields.
     * Experiment and video statistics therefore share one node per scene name.
     */
    public void AddVideoOpenedToDB(final String _sceneName){

        SessionManager.LAST_VIDEO_OPENED = _sceneName;
        playerPrefsEditor.putString(getResources().getString(R.string.last_video_opened), _sceneName);
        playerPrefsEditor.apply();

        final DatabaseReference refToVideoDB;
        Log.d("ListOfExperiments", "Opening Video "+ playerPrefs.getString(getResources().getString(R.string.last_video_opened),""));

        Log.d("ListOfExperiments", "Opening Video UID = "+userFB.getUid());
        Log.d("ListOfExperiments", "Opening Video app code = "+getResources().getString(R.string.app_code));
        Log.d("ListOfExperiments", "Opening Video app class = "+getResources().getString(R.string.app_class));
        Log.d("ListOfExperiments", "Opening Video scene name = "+_sceneName);

        refToVideoDB = databaseFB.getReference().child("userDetails").child(userFB.getUid())
                .child("listOfApps").child(getResources().getString(R.string.app_code))
                .child(getResources().getString(R.string.app_class)).child(_sceneName);


        refToVideoDB.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {
                    Log.d("ListOfExperiments","Datasnapshot exists");
                    refToVideoDB.child("videoLastOpened").setValue(Calendar.getInstance().getTime().toString());
                    // The node can already exist from experiment statistics without a video count,
                    // so that case starts the count at 1 instead of parsing.
                    if(dataSnapshot.child("videoOpenedCount").exists()) {
                        Log.d("ListOfExperiments", "video opened count exist");
                        int _exptOpenCount = Integer.parseInt(dataSnapshot.child("videoOpenedCount").getValue().toString());
                        refToVideoDB.child("videoOpenedCount").setValue(_exptOpenCount + 1);
                    }
                    else{
                        Log.d("ListOfExperiments", "video opened count not exist");
                        refToVideoDB.child("videoOpenedCount").setValue(1);

                    }
                } else {
                    Log.d("ListOfExperiments", "Datasnapshot not exists");
                    //first time click
                    //create time // count =1
                    refToVideoDB.child("videoLastOpened").setValue(Calendar.getInstance().getTime().toString());
                    refToVideoDB.child("videoOpenedCount").setValue(1);

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * Uploads the time recorded for the last opened scene. An empty stored name means nothing is
     * pending and nothing is sent.
     */
    public void AddTimeSpentInExptToDB(){

        Log.d("ListOfExperiments","Add time spent"+SessionManager.LAST_SCENE_OPENED);
        String _lastSceneOpened = playerPrefs.getString(getResources().getString(R.string.last_scene_opened), "");
        Log.d("ListOfExperiments", "Last scene is "+_lastSceneOpened);
        if (!"".equals(_lastSceneOpened)) {
            // The key is the scene name plus "_timeSpent", e.g. "Lens" gives "Lens_timeSpent". A
            // missing key yields 0, which is still appended.
            final int _timeSpentInCurrentScene = playerPrefs.getInt((_lastSceneOpened+ "_timeSpent"), 0);
            Log.d("ListOfExperiments","Shared prefs value is = "+_timeSpentInCurrentScene);

            final DatabaseReference refToExptDB = databaseFB.getReference().child("userDetails").child(userFB.getUid())
                    .child("listOfApps").child(getResources().getString(R.string.app_code))
                    .child(getResources().getString(R.string.app_class)).child(_lastSceneOpened);

            // The name is cleared before the asynchronous read, so a second call, e.g. onCreate
            // followed by onRestart, finds "" and does not append the same time twice. The value
            // already sits in the final local used by the callback.
            playerPrefsEditor.putString(getResources().getString(R.string.last_scene_opened), "");
            playerPrefsEditor.apply();
            Log.d("ListOfExperiment", "Time Spent");

            refToExptDB.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    //TIME SPENT IN THE EXPERIMENT
                    if (dataSnapshot.child("exptTimeSpent").exists()) {
                        //update time // update count
                        Log.d("ListOfExperiments", "Datasnapshot exists");
                        // The existing list is read child by child and written back whole with the
                        // new entry last, e.g. [30, 45] plus 20 becomes [30, 45, 20]. The database
                        // stores it under index keys 0, 1, 2.
                        Iterable<DataSnapshot> _timeSpent = dataSnapshot.child("exptTimeSpent").getChildren();
                        List<Integer> _timeSpentList = new ArrayList<Integer>();
                        for (DataSnapshot child : _timeSpent) {
                            _timeSpentList.add(child.getValue(Integer.class));
                        }

                        _timeSpentList.add(_timeSpentInCurrentScene);
                        refToExptDB.child("exptTimeSpent").setValue(_timeSpentList);

                    } else {
                        Log.d("ListOfExperiments", "Datasnapshot not exists");
                        List<Integer> _timeSpentList = new ArrayList<Integer>();
                        _timeSpentList.add(_timeSpentInCurrentScene);
                        refToExptDB.child("exptTimeSpent").setValue(_timeSpentList);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
    }

    /**
     * Builds one row per element of the chapter's activities array. As an inner class it uses the
     * activity's sessionManager, activity field and database-recording methods.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        private Chapters dataSet;

        public MyAdapter(Chapters myDataset) {
            dataSet = myDataset;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.single_list_item, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {

            // The lock icon is hidden for every row when an activation code exists. Otherwise it
            // is shown only for rows whose isPaid is false.
            holder.experimentTitle.setText(dataSet.getActivities()[position].getName());
            if (sessionManager.getActivationCode()!= null && !sessionManager.getActivationCode().isEmpty()){
                holder.locked.setVisibility(View.INVISIBLE);
            }
            else{
                Log.d("ListOfExperiments", "IN else part");
                if (!dataSet.getActivities()[holder.getAdapterPosition()].getIsPaid()){
                    holder.locked.setVisibility(View.VISIBLE);
                    Log.d("ListOfExperiments", "IN else part of if");

                }
                else{
                    holder.locked.setVisibility(View.INVISIBLE);
                    Log.d("ListOfExperiments", "IN else part of else");

                }
            }

            // The row index is read when the click happens rather than when the row is bound, so
            // it matches the row's current place.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSceneActivity(holder.getAdapterPosition(),dataSet.getActivities()[holder.getAdapterPosition()].getIsPaid());
                }

                // Builds a title-less dialog headed by the activity's name, with one button for
                // the video and one for the experiment.
                private void showVideoDialog(final int position) {

                    final Dialog dialog = new Dialog(activity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.start_video_dialog);
                    ((TextView) dialog.findViewById(R.id.tvHeading)).setText(dataSet.getActivities()[position].getName());

                    dialog.findViewById(R.id.btnPlayVideo).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The video open is recorded before YouTubeActivity starts, and the
                            // activity's video URL is passed as KEY_VIDEO_ID.
                            AddVideoOpenedToDB(dataSet.getActivities()[position].getSceneName());
                            Intent intent = new Intent(ListOfExperiment.this,
                                    YouTubeActivity.class);
                            intent.putExtra("KEY_VIDEO_ID",dataSet.getActivities()[position].getVideoURL());
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    });

                    dialog.findViewById(R.id.btnPlayExperiment).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            showProgressDialog();
                            // The Handler is created on the UI thread, so the Runnable runs there
                            // 500 ms after the loading dialog is shown.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    openUnityActivity(dataSet.getActivities()[position].getSceneName(),
                                            "UNITY");
                                }
                            }, 500);
                       }
                    });
                    dialog.show();

                }


                // With an activation code, every row opens the video dialog. Without one, rows
                // with paid false open the referral dialog and rows with paid true open the video
                // dialog.
                private void openSceneActivity(final int position, final boolean paid) {

                    if (sessionManager.getActivationCode()!= null && !sessionManager.getActivationCode().isEmpty()){
                        showVideoDialog(position);
                    }
                    else{

                        if(!paid){
                            ReferralConfirmDialog referralConfirmDialog = new ReferralConfirmDialog();
                            referralConfirmDialog.showDialog(ListOfExperiment.this);
                        }
                        else{
                            showVideoDialog(position);
                        }
                    }
                }

            });
        }
        /**
         * Records the open first, so the scene name is in prefs before the scene runs and
         * onRestart can upload its time. For activated users it also increments the experiment
         * count that gates the rating sheet in onCreate. Only project type "UNITY" launches an
         * activity; other types are only recorded.
         */
        private void openUnityActivity(String scenename, String projectType) {

            AddExptOpenedToDB(scenename);

            if (sessionManager.getActivationCode()!= null && sessionManager.getActivationCode().length() > 0){
                sessionManager.updateNumberOfExpOpened();
            }
            if (projectType.equals("UNITY")) {
                Intent intent = new Intent(ListOfExperiment.this,
                        OpenUnityActivity.class);
                intent.putExtra("scene_name", scenename);
                startActivity(intent);
            }
        }

        @Override
        public int getItemCount() {
            // The row count is the activities array length, so a chapter with zero activities
            // shows an empty list.
            return dataSet.getActivities().length;
        }


        /**
         * Caches the title and lock views found once per inflated row, so binding does not repeat
         * the lookups.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView experimentTitle;
            private ImageView locked;

            public ViewHolder(View v) {
                super(v);
                experimentTitle = v.findViewById(R.id.experimentTitle);
                locked = v.findViewById(R.id.locked);
            }
        }
    }
}
