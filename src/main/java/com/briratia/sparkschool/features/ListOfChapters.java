/*
 * Lists the chapters of one subject in a vertical list. The subject index arrives in the "postion"
 * extra set by the home grid; onCreate reloads the chapter data, keeps every chapter whose subject
 * equals getSubjects() at that index, and hands the matches and the index to ChaptersAdapter. The
 * action bar title comes from the first match, and both up and home close the screen. It also
 * refreshes Utility.REFER_URL in the background with a fresh invite short link.
 */
package com.briratia.sparkschool.features;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.briratia.sparkschool.R;
import com.briratia.sparkschool.data.model.activitiesdata.ActivityDetails;
import com.briratia.sparkschool.data.model.activitiesdata.Chapters;
import com.briratia.sparkschool.data.source.local.ChaptersAdapter;
import com.briratia.sparkschool.data.source.local.SessionManager;
import com.briratia.sparkschool.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class ListOfChapters extends AppCompatActivity {
    int position;
    SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_of_chapters);
        // The intent must carry extras; if the bundle lacks this key getInt returns 0, which
        // selects the first subject.
        position = getIntent().getExtras().getInt("postion");
        sessionManager = new SessionManager(this);

        // Needs a signed-in user, since generateDynamicLink reads getUid() without a null check.
        generateDynamicLink();

        ActivityDetails activityDetails = Utility.getChapterData(this);

        // Example: with subjects Maths and Science and position 1, the list keeps, in their stored
        // order, only chapters whose getSubject() equals Science.
        List<Chapters> chaptersList = GetChapterBasedOnSubject(activityDetails.getChapters(), activityDetails.getSubjects()[position]);
        Chapters[] chaptersArray = chaptersList.toArray(new Chapters[chaptersList.size()]);

        RecyclerView chapterList = (RecyclerView) findViewById(R.id.chapter_recycler_view);

        chapterList.setLayoutManager(new LinearLayoutManager(ListOfChapters.this));
        chapterList.setAdapter(new ChaptersAdapter(chaptersArray, position));
        // The title is read from the first match, so at least one chapter must carry the chosen
        // subject.
        getSupportActionBar().setTitle(chaptersArray[0].getSubject());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    /**
     * A linear scan with an exact, case-sensitive match that keeps the input order; an empty array
     * gives an empty list.
     */
    private List<Chapters> GetChapterBasedOnSubject(Chapters[] _chapters, String _subject) {
        List<Chapters> chapters = new ArrayList<>();
        for (int i = 0; i < _chapters.length; i++) {
            if (_chapters[i].getSubject().equals(_subject)) {
                chapters.add(_chapters[i]);
            }
        }

        return chapters;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up closes this activity directly and reports the event as handled.
        finish();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home item is handled as a back press and returns true so the superclass does
                // not handle it again.
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds the same invite short link as the home screen and only stores it in
     * Utility.REFER_URL; a failed request leaves the old value in place.
     */
    public void generateDynamicLink() {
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
                        Uri mInvitationUrl = shortDynamicLink.getShortLink();
                        Utility.REFER_URL = mInvitationUrl.toString();

                    }
                });
    }
}
