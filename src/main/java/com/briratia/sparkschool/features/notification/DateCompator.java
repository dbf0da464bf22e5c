/*
 * Orders notification models newest first by their date, reading the date from whichever of the
 * four notification model types each argument is, so lists that mix these types can be sorted
 * together.
 */
package com.briratia.sparkschool.features.notification;

import com.briratia.sparkschool.data.model.notification.DiscountCouponModel;
import com.briratia.sparkschool.data.model.notification.FactOfDayModel;
import com.briratia.sparkschool.data.model.notification.FreeExpModel;
import com.briratia.sparkschool.data.model.notification.WebNotificationModel;

import java.util.Comparator;
import java.util.Date;

public class DateCompator implements Comparator<Object>
{
    @Override
    public int compare(Object a, Object b)
    {
        // Both dates start as the current time, so an argument of any other type sorts as if it
        // were created at the moment of comparison.
        Date date1 = new Date();
        Date date2 = new Date();


        if(a instanceof FreeExpModel)
            date1 = ((FreeExpModel) a).getDate();
        else if (a instanceof FactOfDayModel)
            date1 = ((FactOfDayModel) a).getDate();
        else if(a instanceof DiscountCouponModel)
            date1 = ((DiscountCouponModel) a).getDate();
        else if(a instanceof WebNotificationModel)
            date1 = ((WebNotificationModel) a).getDate();

        if(b instanceof FreeExpModel)
            date2 = ((FreeExpModel) b).getDate();
        else if (b instanceof FactOfDayModel)
            date2 = ((FactOfDayModel) b).getDate();
        else if(b instanceof DiscountCouponModel)
            date2 = ((DiscountCouponModel) b).getDate();
        else if(b instanceof WebNotificationModel)
            date2 = ((WebNotificationModel) b).getDate();




        // Comparing the second date against the first reverses natural order: if a is later than b
        // the result is negative, so a sorts ahead.
        return date2.compareTo(date1);
    }
}
