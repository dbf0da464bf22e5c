/*
 * Keeps per-user app state in two SharedPreferences files named after the package: a plain one
 * holding only the login flag, and one wrapped in ObscuredSharedPreferences holding the activation
 * code, contact details, counters and flags. Writes to the plain file go through one shared editor
 * and commit synchronously. Every write to the obscured file opens a new editor and applies
 * asynchronously. Each instance opens both files itself, while the public static fields hold one
 * value per process, shared by all instances.
 */
package com.briratia.sparkschool.data.source.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.briratia.sparkschool.util.ObscuredSharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class SessionManager {

    SharedPreferences pref;
    /**
     * Zero equals Context.MODE_PRIVATE, so both files are readable only by this app.
     */
    int PRIVATE_MODE = 0;
    private String PREF_NAME = "";
    private String PREF_NAME_OBSCURED = "";
    private static final String IS_LOGIN = "IsLoggedIn";
    private static final String ACTIVATION_CODE = "activation_code";
    private static final String USER_PHONE = "user_phone";
    private static final String FCM_TOKEN = "fcm_token";
    private static final String CONTACT_EMAIL = "contact_email";
    private static final String CONTACT_WHATSAPP = "contact_whatasApp";
    private static final String USER_TYPE = "user_type";
    private static final String ASKED_FOR_RATING = "asked_for_rating";
    private static final String NUMBER_OF_EXP_OPENED = "number_of_exp";
    private static final String LOCATION_OBTAINED = "location_obtained";
    private static final String ACTIVATION_CHECKED_ONCE = "activation_checked_once";
    private static final String NOTIFICATION_VIEWED = "notification_viewed";
    private static final String CURRENT_STANDARD = "lia_current_standard";
    private static final String OTHER_CLASSES_ALLOWED = "lia_other_classes_allowed";

    private static final String IS_OTHER_CLASSES_ALLOWED = "lia_is_other_classes_allowed";


    /**
     * Static, so every SessionManager instance and any caller share one value for the process
     * lifetime.
     */
    public static boolean isOtherClassesAllowed = false;
    public static String LAST_SCENE_OPENED = null;
    public static String LAST_VIDEO_OPENED = null;


    // Editor for Shared preferences
    SharedPreferences.Editor editor;
    SharedPreferences obscuredSharedPref;

    // Context
    Context _context;

    public SessionManager(Context context) {
        PREF_NAME = context.getPackageName();
        PREF_NAME_OBSCURED = context.getPackageName() + "Obscured";
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // One editor is kept for the instance, so createLoginSession and destroyLoginSession both
        // stage into it before commit.
        editor = pref.edit();
        obscuredSharedPref = new ObscuredSharedPreferences(context,
                context.getSharedPreferences(PREF_NAME_OBSCURED, PRIVATE_MODE));
    }

    /**
     * Create login session
     */
    public void createLoginSession() {
        editor.putBoolean(IS_LOGIN, true);
        editor.commit();
    }


    /**
     * Clear session details
     */
    public void destroyLoginSession() {
        editor.putBoolean(IS_LOGIN, false);
        // These two resets go to the obscured file and are applied at once, apart from the
        // IS_LOGIN commit; the activation code and other stored values stay in place after logout.
        setActivationCheckedOnce(false);
        setLocationObtained(false);
        editor.commit();
    }

    /**
     * Quick check for login
     **/
    public boolean checkLogin() {
        // Returns false when the key was never written, so a fresh install counts as logged out.
        if (pref.getBoolean(IS_LOGIN, false))
            return true;
        else
            return false;
    }

    public void setActivationCode(String activation) {
        obscuredSharedPref.edit().putString(ACTIVATION_CODE, activation).apply();
    }

    public String getActivationCode() {
        // Returns null when no code was ever stored; callers such as ChaptersAdapter check both
        // null and empty.
        String activationCode = obscuredSharedPref.getString(ACTIVATION_CODE, null);
        return activationCode;
    }

    /**
     * True only for a non-null, non-empty code: a stored "" gives false. Each getActivationCode
     * call reads the preferences again.
     */
    public boolean isActivated(){
        if(getActivationCode()!=null&&getActivationCode().length()>0)
        return true;
        else
            return false;
    }

    public void setFcmToken(String token) {
        obscuredSharedPref.edit().putString(FCM_TOKEN, token).apply();
    }

    public String getFcmToken() {
        String fcm_token = obscuredSharedPref.getString(FCM_TOKEN, null);
        return fcm_token;
    }

    public void setContactEmail(String contactEmail) {
        obscuredSharedPref.edit().putString(CONTACT_EMAIL, contactEmail).apply();
    }

    public String getContactEmail() {
        String contactMail = obscuredSharedPref.getString(CONTACT_EMAIL, null);
        return contactMail;
    }

    public void setUserPhone(String userPhone) {
        obscuredSharedPref.edit().putString(USER_PHONE, userPhone).apply();
    }

    public String getUserPhone() {
        String userPhone = obscuredSharedPref.getString(USER_PHONE, null);
        return userPhone;
    }

    public void setContactWhatsapp(String contactWhatsapp) {
        obscuredSharedPref.edit().putString(CONTACT_WHATSAPP, contactWhatsapp).apply();
    }

    public String getContactWhatsapp() {
        String whatsapp = obscuredSharedPref.getString(CONTACT_WHATSAPP, null);
        return whatsapp;
    }


    public String getUserType() {
        String userType = obscuredSharedPref.getString(USER_TYPE, null);
        return userType;
    }

    public void setUserType(String userType) {
        obscuredSharedPref.edit().putString(USER_TYPE, userType).apply();
    }

    public boolean getAskedForRating() {
        boolean ratingAsked = obscuredSharedPref.getBoolean(ASKED_FOR_RATING, false);
        return ratingAsked;
    }

    public void setAskedForRating(boolean value) {
        obscuredSharedPref.edit().putBoolean(ASKED_FOR_RATING, value).apply();
    }

    public int getNumberOfExpOpened() {
        int numOfExp = obscuredSharedPref.getInt(NUMBER_OF_EXP_OPENED, 0);
        return numOfExp;
    }

    /**
     * Reads the stored count, defaulting to 0, and writes it back plus one, so the first call
     * stores 1 and the second stores 2.
     */
    public void updateNumberOfExpOpened() {
        int numOfExp = obscuredSharedPref.getInt(NUMBER_OF_EXP_OPENED, 0);
        numOfExp = numOfExp + 1;
        obscuredSharedPref.edit().putInt(NUMBER_OF_EXP_OPENED, numOfExp).apply();
    }


    public boolean isLocationObtained() {
        boolean locationObtained = obscuredSharedPref.getBoolean(LOCATION_OBTAINED, false);
        return locationObtained;
    }

    public void setLocationObtained(boolean value) {
        obscuredSharedPref.edit().putBoolean(LOCATION_OBTAINED, value).apply();
    }

    public boolean isActivationCheckedOnce() {
        boolean activationCheckedOnce = obscuredSharedPref.getBoolean(ACTIVATION_CHECKED_ONCE, false);
        return activationCheckedOnce;
    }

    public void setActivationCheckedOnce(boolean value) {
        obscuredSharedPref.edit().putBoolean(ACTIVATION_CHECKED_ONCE, value).apply();
    }

    public boolean isNotificationViewed() {
        boolean notificationViewed = obscuredSharedPref.getBoolean(NOTIFICATION_VIEWED, false);
        return notificationViewed;
    }

    public void setNotificationViewed(boolean value) {
        obscuredSharedPref.edit().putBoolean(NOTIFICATION_VIEWED, value).apply();
    }

    public void setCurrentStandard(String standard) {
        obscuredSharedPref.edit().putString(CURRENT_STANDARD, standard).apply();
    }

    public String getCurrentStandard() {
        // Falls back to "CBS10" when no standard has been stored.
        String currentStandard= obscuredSharedPref.getString(CURRENT_STANDARD, "CBS10");
        return currentStandard;
    }


    /**
     * Boolean flag under its own key, separate from the string stored by setAllowedClasses under
     * OTHER_CLASSES_ALLOWED.
     */
    public void setIsOtherClassesAllowed(boolean _isOtherClassesAllowed) {
        obscuredSharedPref.edit().putBoolean(IS_OTHER_CLASSES_ALLOWED, _isOtherClassesAllowed).apply();
    }

    public boolean IsOtherClassesAllowed(){
        boolean isOtherclassAllowed = obscuredSharedPref.getBoolean(IS_OTHER_CLASSES_ALLOWED,false);
        return isOtherclassAllowed;
    }


    public String getAllowedClasses() {
        String allowedClasses = obscuredSharedPref.getString(OTHER_CLASSES_ALLOWED, null);
        return allowedClasses;
    }

    public void setAllowedClasses(String allowedClasses) {
        // The argument must not be null: toString() on null throws NullPointerException before
        // anything is stored.
        Log.d("SessionManager","Allowed classes "+allowedClasses.toString());
        obscuredSharedPref.edit().putString(OTHER_CLASSES_ALLOWED, allowedClasses).apply();
    }





    /**
     * A per-instance set that starts empty for each SessionManager; the allowed classes saved in
     * preferences are a single String, and this set is separate from that.
     */
    Set<String> allowedClasses = new HashSet<String>();

}
