// Stand-in for the CountryCodePicker library (com.hbb20): a small working picker. It shows the
// selected country's code; a click opens a list of countries, and choosing one notifies the
// listener. India (+91) is the default.
package com.hbb20;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class CountryCodePicker extends TextView {

    /**
     * This stub offers only these seven countries, where the library lists nearly every country.
     * The two arrays are parallel, and selected indexes both.
     */
    private static final String[] NAMES = {"India", "United States", "United Kingdom", "Australia",
            "Singapore", "United Arab Emirates", "Nepal"};
    private static final String[] CODES = {"91", "1", "44", "61", "65", "971", "977"};
    private static final int DEFAULT_INDEX = 0;

    private int selected = DEFAULT_INDEX;
    private OnCountryChangeListener listener;

    public interface OnCountryChangeListener {
        void onCountrySelected();
    }

    public CountryCodePicker(Context context) {
        this(context, null);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        // The custom picker attributes in attrs reach only TextView and are never read, unlike the
        // library, which takes its settings from them.
        super(context, attrs);
        showSelected();
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showList();
            }
        });
    }

    private void showSelected() {
        setText(NAMES[selected] + " +" + CODES[selected]);
    }

    private void showList() {
        String[] items = new String[NAMES.length];
        for (int i = 0; i < NAMES.length; i++) items[i] = NAMES[i] + " (+" + CODES[i] + ")";
        new AlertDialog.Builder(getContext())
                .setTitle("Select country")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selected = which;
                        showSelected();
                        if (listener != null) listener.onCountrySelected();
                    }
                })
                .show();
    }

    public String getSelectedCountryCode() {
        return CODES[selected];
    }

    public String getSelectedCountryName() {
        return NAMES[selected];
    }

    public void setOnCountryChangeListener(OnCountryChangeListener listener) {
        this.listener = listener;
    }
}
