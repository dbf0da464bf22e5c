/*
 * Stores and reads notification models through one default Realm instance opened at construction.
 * Incoming models are saved by type in their own transactions. Coupons whose validity string has
 * passed are purged before listing. Coupons, free experiences and web notifications are then
 * gathered into one untyped list for callers to sort. Time-ago and date-validity helpers turn
 * stored times into display text and expiry decisions.
 */
package com.briratia.sparkschool.features.notification;

import android.util.Log;

import com.briratia.sparkschool.data.model.notification.DiscountCouponModel;
import com.briratia.sparkschool.data.model.notification.FactOfDayModel;
import com.briratia.sparkschool.data.model.notification.FreeExpModel;
import com.briratia.sparkschool.data.model.notification.WebNotificationModel;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NotificationUtility
{
    /**
     * Opened once in the constructor and shared by every method of this instance; all queries and
     * transactions run against it.
     */
    private Realm realm;
    /**
     * Millisecond unit sizes used by getTimeAgo; DAY_MILLIS is 86,400,000, which still fits in an
     * int.
     */
    private final int SECOND_MILLIS = 1000;
    private final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private final int HOUR_MILLIS   = 60 * MINUTE_MILLIS;
    private final int DAY_MILLIS    = 24 * HOUR_MILLIS;

    public NotificationUtility()
    {
        realm = Realm.getDefaultInstance();
    }

    /**
     * Saves one model in its own transaction; null or any type other than the four listed is
     * silently ignored, and fact-of-day entries are stored here too even though getNotifications
     * does not return them.
     */
    public void copyToRealm(Object object)
    {
        if(object != null)
        {
            if(object instanceof FactOfDayModel)
            {
                FactOfDayModel factOfDayModel = (FactOfDayModel) object;
                realm.beginTransaction();
                realm.copyToRealm(factOfDayModel);
                realm.commitTransaction();

            }
            else if(object instanceof FreeExpModel)
            {
                FreeExpModel freeExpModel = (FreeExpModel) object;
                realm.beginTransaction();
                realm.copyToRealm(freeExpModel);
                realm.commitTransaction();

            }
            else if(object instanceof DiscountCouponModel)
            {
                DiscountCouponModel discountCouponModel = (DiscountCouponModel) object;
                realm.beginTransaction();
                realm.copyToRealm(discountCouponModel);
                realm.commitTransaction();
            }
            else if(object instanceof WebNotificationModel)
            {
                WebNotificationModel webNotificationModel = (WebNotificationModel) object;
                realm.beginTransaction();
                realm.copyToRealm(webNotificationModel);
                realm.commitTransaction();
            }



        }
    }

    /**
     * Deletes every discount coupon that checkValidDate rejects. Deletion matches on the validity
     * string, so all coupons sharing that string go in one transaction. The loop walks unmanaged
     * copies, which stay readable after their stored objects are deleted.
     */
    public void checkExpiredNotification()
    {
        RealmQuery<DiscountCouponModel> discountCouponModelRealmQuery = realm.where(DiscountCouponModel.class);
        RealmResults<DiscountCouponModel> discountCouponModelRealmResults = discountCouponModelRealmQuery.findAll();

        for(DiscountCouponModel model : realm.copyFromRealm(discountCouponModelRealmResults))
        {
            if(model!= null)
            {
                if(!checkValidDate(model.getValidity()))
                {
                    realm.beginTransaction();
                    RealmResults< DiscountCouponModel> results = realm.where(DiscountCouponModel.class).equalTo("validity", model.getValidity()).findAll();
                    results.deleteAllFromRealm();
                    realm.commitTransaction();
                }
            }
        }
    }

    /**
     * True only when getNotifications yields at least one entry; expired coupons are not purged
     * first, so they still count.
     */
    public boolean hasNotifications()
    {
        List<Object> list = getNotifications();
        if(list == null)
        {
            return false;
        }
        else if(list.size() > 0 )
        {
            return true;
        }

        return false;
    }


    /**
     * Each query is sorted newest first, but the three results are appended type after type
     * (coupons, then free experiences, then web notifications), so the combined list is not in
     * overall date order until a caller sorts it. Fact-of-day models are not included, and the
     * entries are live Realm objects rather than copies.
     */
    public List<Object> getNotifications()
    {
        RealmQuery<FreeExpModel> freeExpModelRealmQuery = realm.where(FreeExpModel.class);
        RealmResults<FreeExpModel> freeExpModelRealmResults = freeExpModelRealmQuery.findAllSorted("date", Sort.DESCENDING);

        RealmQuery<DiscountCouponModel> discountCouponModelRealmQuery = realm.where(DiscountCouponModel.class);
        RealmResults<DiscountCouponModel> discountCouponModelRealmResults = discountCouponModelRealmQuery.findAllSorted("date", Sort.DESCENDING);

        RealmQuery<WebNotificationModel> webNotificationModelRealmQuery = realm.where(WebNotificationModel.class);
        RealmResults<WebNotificationModel> webNotificationModelRealmResults = webNotificationModelRealmQuery.findAllSorted("date", Sort.DESCENDING);

        List<Object> list = new ArrayList<>();

        for(DiscountCouponModel model : discountCouponModelRealmResults)
        {
            list.add(model);
        }
        for(FreeExpModel model : freeExpModelRealmResults)
        {
            list.add(model);
        }

        for(WebNotificationModel model : webNotificationModelRealmResults)
        {
            list.add(model);
        }



        return list;
    }

    /**
     * Parses validTill as day/month/year, moves it forward one day, and calls the date valid while
     * that moment is still in the future; since parsing yields midnight, a coupon stays valid
     * through the whole of its last day.
     */
    public boolean checkValidDate(String validTill)
    {
        boolean validDate = true;

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

        try
        {
            Calendar cal = Calendar.getInstance();
            cal.setTime(simpleDateFormat.parse(validTill));
            cal.add(Calendar.DATE, 1);

            Date d1 = new Date(cal.getTimeInMillis());
            Date d2 = new Date();

            // Once the clock reaches the midnight that ends the validity day, d1 is no longer
            // after d2 and the date counts as expired.
            if(d1.after(d2))
            {
                validDate = true;
                Log.i("sdgsdgmksjngosdg", "true: " +validTill +"---"+ simpleDateFormat.format(d2.getTime()));
            }

            else
            {
                validDate = false;
                Log.i("sdgsdgmksjngosdg", "expired: " +validTill +"---"+ simpleDateFormat.format(d2.getTime()));
            }




        }
        catch (ParseException e)
        {
            // An unparseable validity string is treated as expired, so checkExpiredNotification
            // deletes such coupons.
            e.printStackTrace();
            validDate = false;
        }

        return validDate;

    }




    /**
     * Returns a rough English age for the timestamp, or null for times in the future or at or
     * before zero. Example: 1,500,000,000 is below the seconds threshold, so it becomes
     * 1,500,000,000,000 ms; a difference of 9,000,000 ms (150 minutes) passes the 90-minute branch
     * and gives 9,000,000 / 3,600,000 = "2 hours ago".
     */
    public String getTimeAgo(long timestamp)
    {
        String time = null;

        // Values under one trillion are taken as seconds rather than milliseconds.
        if (timestamp < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            timestamp *= SECOND_MILLIS;
        }

        long now = getCurrentTime();
        if (timestamp > now || timestamp <= 0) {
            return null;
        }

        // TODO: localize
        final long diff = now - timestamp;
        if (diff < MINUTE_MILLIS) {
            time = "just now";
        } else if (diff < 2 * MINUTE_MILLIS) {
            time = "a minute ago";
        } else if (diff < 50 * MINUTE_MILLIS) {
            // Integer division truncates: 49 minutes 59 seconds reads as "49 minutes ago".
            time =  diff / MINUTE_MILLIS + " minutes ago";
        } else if (diff < 90 * MINUTE_MILLIS) {
            time = "an hour ago";
        } else if (diff < 24 * HOUR_MILLIS) {
            time =  diff / HOUR_MILLIS + " hours ago";
        } else if (diff < 48 * HOUR_MILLIS) {
            time = "yesterday";
        } else {
            // From 48 hours on, whole days are counted, so 71 hours shows "2 days ago".
            time =  diff / DAY_MILLIS + " days ago";
        }

        return time;
    }



    private long getCurrentTime()
    {
        Date localTime = new Date();
        return localTime.getTime();
    }

}
