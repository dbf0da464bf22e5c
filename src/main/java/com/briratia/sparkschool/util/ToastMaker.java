/*
 * Builds a centred, short toast from a custom layout whose icon depends on a type code: error and
 * success set their own drawables, and normal hides the icon.
 */
package com.briratia.sparkschool.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briratia.sparkschool.R;

public class ToastMaker {

    /**
     * Type codes accepted by show; the two-argument show uses the normal type.
     */
    public static final int TOAST_TYPE_NORMAL = 3;
    public static final int TOAST_TYPE_ERROR = 1;
    public static final int TOAST_TYPE_SUCCESS = 2;

    public static void show(Context mContext, String text) {
        ToastMaker.show(mContext, text, TOAST_TYPE_NORMAL);
    }

    public static void show(Context mContext, String text, int TYPE) {
        Toast toast = new Toast(mContext);
        // Inflated with no parent because the toast, not a view group, hosts the view.
        View view = LayoutInflater.from(mContext).inflate(R.layout.toast_layout, null);
        TextView msg_view = view.findViewById(R.id.custom_toast_text);
        ImageView imageIcon = view.findViewById(R.id.icon);
        msg_view.setText(text);
        // A type that matches none of the cases leaves the icon as the layout defines it.
        switch (TYPE) {
            case TOAST_TYPE_ERROR:
                imageIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.error_toast));
                break;
            case TOAST_TYPE_SUCCESS:
                imageIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.success_toast));
                break;
            case TOAST_TYPE_NORMAL:
                imageIcon.setVisibility(View.GONE);
                break;
        }
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        // show() is called three times on the same Toast object.
        for(int i = 1; i <= 3; i++) toast.show();
    }
}
