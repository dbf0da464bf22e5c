/*
 * Collects helpers for an activity screen and for bundled app data. An instance wraps one Activity
 * and uses it for a non-cancelable progress dialog, which showProgressDialog creates and
 * hideProgressDialog later dismisses, and for pushing the CleverTap location. The static methods
 * check network state and test whether a day/month/year string is still current. They also parse
 * bundled raw JSON with Gson into experiment and activity models and set their paid flags. Several
 * public static fields are non-final and shared by every caller.
 */
package com.briratia.sparkschool.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;
import com.google.gson.Gson;
import com.briratia.sparkschool.R;
import com.briratia.sparkschool.data.model.activitiesdata.ActivityDetails;
import com.briratia.sparkschool.data.model.experiment.ExperimentCategory;
import com.briratia.sparkschool.data.model.experiment.ExperimentList;
import com.briratia.sparkschool.data.model.experiment.ExperimentModel;
import com.briratia.sparkschool.data.source.local.SessionManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class Utility {
    /**
     * Static and non-final, so any code can change it and every reader sees the change.
     */
    public static boolean IS_PREMIUM_MEMBER = false;
    public static final String BASE_URL = "https://edu-app.example/";
    public static final String CONGRATULATION_MESSAGE = "Congratulation :You are a pro customer now";
    /**
     * Replaced on each showProgressDialog call, so hideProgressDialog only reaches the most recent
     * one.
     */
    private AlertDialog progressDialog;
    private Activity context;
    private AlertDialog.Builder dialogBuilder;
    public static final String ABOUT_URL = "http://info-site.example/about/index.html";
    public static final String SPECIAL_DISCOUNT_URL = "http://info-site.example/offers";
    public static String REFER_URL = "https://invite-link.example/invite";

    /**
     * Public, static and non-final, so a reassignment is seen by every other reader.
     */
    public static String Standard = "CBS10";

    /**
     * The activity serves both as the dialog's context and as the isFinishing check, so it should
     * be the screen the dialog belongs to.
     */
    public Utility(Activity context) {
        this.context = context;
    }

    /**
     * Each call builds a fresh dialog from the progress layout and overwrites the field, so pair
     * every show with a hide before showing again.
     */
    public void showProgressDialog() {
        dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View dialogView = inflater.inflate(R.layout.progress_dialog_layout, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(false);

        progressDialog = dialogBuilder.create();
        progressDialog.setCanceledOnTouchOutside(false);
        // Showing is skipped on a finishing activity; if show still throws, the dialog is
        // dismissed and the exception is swallowed.
        if (context != null && !context.isFinishing()) {
            try {
                progressDialog.show();
            } catch (Exception e) {
                progressDialog.dismiss();
            }
        }
    }

    public void hideProgressDialog() {
        // Nothing is dismissed while the activity is finishing, and the null check covers a hide
        // with no earlier show.
        if (!context.isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    public void cleverUpdateLocation() {
        try {
            CleverTapAPI clevertap = CleverTapAPI.getInstance(context);

            // The location is read from the CleverTap instance itself and pushed back with an
            // event only when it is not null.
            Location location = clevertap.getLocation(); // location is android.location.Location

            if (location != null) {
                clevertap.setLocation(location);
                Log.i("ctaploc", "" + location);
                clevertap.event.push("location obtained");
            }

        } catch (CleverTapMetaDataNotFoundException e) {
            // Missing metadata or permissions are only printed, and the caller gets no sign that
            // the update failed.
            e.printStackTrace();
        } catch (CleverTapPermissionsNotSatisfied cleverTapPermissionsNotSatisfied) {
            cleverTapPermissionsNotSatisfied.printStackTrace();
        }

    }

    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives false; otherwise the result is whether that network is connected
        // or still connecting.
        NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
        if (activeNetwork != null)
            if (activeNetwork.isConnectedOrConnecting()) {

                return true;
            }
        return false;
    }

    public static boolean checkValidDate(String validTill) {
        boolean isValid = true;
        // Parsed day first, in the device's default locale; a string in another layout fails to
        // parse and counts as invalid.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            try {
                Calendar c = Calendar.getInstance();
                c.setTime(sdf.parse(validTill));
                // A day D parses to the midnight that starts it, and adding one day moves that to
                // the start of D + 1, so the date stays valid through all of day D and expires
                // when the next day begins.
                c.add(Calendar.DATE, 1);  // number of days to add
                Date validDate = new Date(c.getTimeInMillis());

                Date currentDate = new Date();
                if (validDate.after(currentDate))
                    isValid = true;
                else isValid = false;
            } catch (ParseException e) {
                e.printStackTrace();
                // Unparseable input counts as expired.
                isValid = false;
            }

        return isValid;
    }

    /**
     * Reads a whole raw resource as UTF-8 text into a string.
     */
    private static String readDataFromJson(Context context, int id) {
        BufferedReader reader = null;
        InputStream is = context.getResources().openRawResource(id);
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            int n;
            // read returns -1 at end of stream, and each write copies only the n chars just read,
            // because the rest of the buffer may hold data from an earlier chunk.
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
            is.close();
        } catch (IOException e) {
            // Any error is only printed, and whatever was read so far is returned, possibly
            // nothing.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return writer.toString();
    }

    public static ExperimentList getSerializedData(Context context) {
        // Scene names that mark an experiment as paid; only the presence of a key matters, since
        // every stored value is true.
        HashMap<String, Boolean> data = new HashMap<>();
        data.put("CBS100101_BurningMagnesiumRibbon", true);
        data.put("CBS100201_pHTestByColourIndicator", true);
        data.put("CBS100305_PhysicalPropertyHeat", true);
        data.put("CBS100402_AllotropesOfCarbon", true);
        data.put("CBS100601_AutotrophicNutrition", true);
        data.put("CBS100701_Neuron", true);
        data.put("CBS100802_FemaleReproductionSystem", true);
        data.put("CBS100905_Fossils", true);
        data.put("CBS101002_FocalLengthOfConcaveMirror", true);
        data.put("CBS101103_Myopia", true);
        data.put("CBS101204_OhmsLaw", true);
        data.put("CBS101309_ElectricMotor", true);
        data.put("CBS101401_ThermoElectric", true);
        data.put("CBS101502_FoodChain", true);
        data.put("CBS101610_TraditionalWaterHarvesting", true);
        Gson gson = new Gson();
        // The bundled experiment JSON is parsed with Gson into categories of experiment models.
        ExperimentList experimentList = gson.fromJson(readDataFromJson(context, R.raw.experiment), ExperimentList.class);
        for (int i = 0; i < experimentList.getExperimentCategories().size(); i++) {
            for (int j = 0; j < experimentList.getExperimentCategories().get(i).getExperimentModel().size(); j++) {
                // Each model in each category is marked paid when its scene name is a key above
                // and unpaid otherwise, so a model named CBS101204_OhmsLaw becomes paid and one
                // with an unlisted name becomes unpaid.
                if (data.get(experimentList.getExperimentCategories().get(i).getExperimentModel().get(j).getSceneName()) != null)
                    experimentList.getExperimentCategories().get(i).getExperimentModel().get(j).setPaid(true);
                else
                    experimentList.getExperimentCategories().get(i).getExperimentModel().get(j).setPaid(false);
            }
        }
        return experimentList;
    }

    public static ActivityDetails getChapterData(Context context) {
        Gson gson = new Gson();
        ActivityDetails activityDetails;
        SessionManager sessionManager = new SessionManager(context);
        // The raw file is chosen by the standard stored in SessionManager: CBS08, CBS09, CBS07 and
        // CBS06 each have their own file, and any other value falls back to the default activities
        // file.
        if (sessionManager.getCurrentStandard().equals("CBS08"))
            activityDetails = gson.fromJson(readDataFromJson(context, R.raw.activities_class08), ActivityDetails.class);
        else if (sessionManager.getCurrentStandard().equals("CBS09"))
            activityDetails = gson.fromJson(readDataFromJson(context, R.raw.activities_class09), ActivityDetails.class);
        else if (sessionManager.getCurrentStandard().equals("CBS07"))
            activityDetails = gson.fromJson(readDataFromJson(context, R.raw.activities_class07), ActivityDetails.class);
        else if (sessionManager.getCurrentStandard().equals("CBS06"))
            activityDetails = gson.fromJson(readDataFromJson(context, R.raw.activities_class06), ActivityDetails.class);
        else
            activityDetails = gson.fromJson(readDataFromJson(context, R.raw.activities), ActivityDetails.class);
        HashMap<String, Boolean> data = new HashMap<>();
        data.put("CBS100802_FemaleReproductionSystem", true);
        data.put("CBS090701_Monera", true);
        data.put("CBS090702_Protista", true);
        data.put("CBS090703_Fungi", true);

        data.put("CBS090704_PlantaeSet1@1", true);
        data.put("CBS090704_PlantaeSet1@2", true);
        data.put("CBS090704_PlantaeSet1@3", true);
        data.put("CBS090705_PlantaeSet2@1", true);
        data.put("CBS090705_PlantaeSet2@2", true);

        data.put("CBS090706_AnimaliaInvertebratesSet1@1", true);
        data.put("CBS090706_AnimaliaInvertebratesSet1@2", true);
        data.put("CBS090706_AnimaliaInvertebratesSet1@3", true);
        data.put("CBS090706_AnimaliaInvertebratesSet1@4", true);
        data.put("CBS090707_AnimaliaInvertebratesSet2@1", true);
        data.put("CBS090707_AnimaliaInvertebratesSet2@2", true);
        data.put("CBS090708_AnimaliaInvertebratesSet3@2", true);

        data.put("CBS090709_Reptilia", true);
        data.put("CBS090710_Amphibia", true);
        data.put("CBS090711_Aves", true);
        data.put("CBS090713_Mammalia", true);


        data.put("CBS090601_MeristematicTissue", true);
        data.put("CBS090602_SimplePermanentTissue", true);
        data.put("CBS090605_ConnectiveTissue", true);
        data.put("CBS090607_NervousTissue", true);
        data.put("CBS090606_MuscularTissues", true);

        // Each activity in each chapter is marked paid.
        for (int i = 0; i < activityDetails.getChapters().length; i++) { //Total number of chapter
            for (int j = 0; j < activityDetails.getChapters()[i].getActivities().length; j++) { // Total number of activity in a chapter
                activityDetails.getChapters()[i].getActivities()[j].setIsPaid(true);
            }
        }
        return activityDetails;
    }
}
