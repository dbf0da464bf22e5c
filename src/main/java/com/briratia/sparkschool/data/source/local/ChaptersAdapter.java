/*
 * Fills a RecyclerView with chapter names, shows a lock icon per row, and on tap either opens
 * ListOfExperiment for that chapter or shows ReferralConfirmDialog. The Context and SessionManager
 * are not given to the constructor; onCreateViewHolder captures them, and onBindViewHolder and the
 * click listener then use them, so binding relies on a holder having been created first. A
 * non-empty activation code read from SessionManager overrides every chapter's own lock flag, both
 * for the icon and for the tap. For example, with no activation code, a chapter whose
 * getIsLocked() is true shows the icon and opens the dialog when tapped.
 */
package com.briratia.sparkschool.data.source.local;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briratia.sparkschool.R;
import com.briratia.sparkschool.data.model.activitiesdata.Chapters;
import com.briratia.sparkschool.features.ListOfExperiment;
import com.briratia.sparkschool.features.referral.ReferralConfirmDialog;

import java.util.Arrays;

public class ChaptersAdapter extends RecyclerView.Adapter<ChaptersAdapter.ChapterViewHolder> {

    private Chapters[] chapters;
    private int subjectID;
    Context context;
    SessionManager sessionManager;

    public ChaptersAdapter(Chapters[] chapters, int subjectID) {
        // Shallow copy: later changes to the caller's array do not change the rows shown, but the
        // Chapters objects are shared. A null array throws NullPointerException here.
        this.chapters = Arrays.copyOf(chapters, chapters.length);
        this.subjectID=subjectID;
    }

    @Override
    public ChapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_list_item, parent, false);
        // This context is later cast to Activity for the dialog, so the RecyclerView must sit in
        // an Activity context.
        context = parent.getContext();
        sessionManager=new SessionManager(parent.getContext());
        return new ChapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChapterViewHolder holder, int position) {
        String title = chapters[position].getName();
        holder.textTitle.setText(title);
        // The lock decision has three outcomes: activated users see no icon at all; otherwise the
        // chapter's own flag decides, and true shows the icon and false hides it.
        if(sessionManager.getActivationCode()!=null && !sessionManager.getActivationCode().isEmpty()){
            holder.locked.setVisibility(View.INVISIBLE);
        }else if(chapters[position].getIsLocked()){
            holder.locked.setVisibility(View.VISIBLE);
        }else{
            holder.locked.setVisibility(View.INVISIBLE);
        }
        // A new listener is set on each bind and captures this bind's position, so a recycled view
        // always acts on the chapter it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sessionManager.getActivationCode()!=null && !sessionManager.getActivationCode().isEmpty()){
                    Intent intent=new Intent(context,ListOfExperiment.class);
                    // The extra key is spelled "postion", so the receiving activity must read
                    // exactly that key; the value is always 0.
                    intent.putExtra("postion",0);
                    intent.putExtra("activities",chapters[position]);
                    context.startActivity(intent);
                }else{
                    if(chapters[position].getIsLocked()){
                        ReferralConfirmDialog referralConfirmDialog=new ReferralConfirmDialog();
                        // This cast throws ClassCastException if the captured context is not an
                        // Activity.
                        referralConfirmDialog.showDialog((Activity) context);
                    }else{
                        Intent intent=new Intent(context,ListOfExperiment.class);
                        intent.putExtra("postion",0);
                        intent.putExtra("activities",chapters[position]);
                        context.startActivity(intent);
                    }
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return chapters.length;
    }

    public class ChapterViewHolder extends RecyclerView.ViewHolder {
        TextView textTitle;
        ImageView locked;
        public ChapterViewHolder(View itemView) {
            super(itemView);
            textTitle = (TextView) itemView.findViewById(R.id.experimentTitle);
            locked=itemView.findViewById(R.id.locked);

        }
    }

}
