/*
 * Builds the notification screen's list. A fresh NotificationUtility first deletes expired
 * discount coupons, then gathers the remaining coupons, free experiences and web notifications,
 * which are sorted newest first and handed to the view.
 */
package com.briratia.sparkschool.features.notification.presenter;

import com.briratia.sparkschool.features.notification.DateCompator;
import com.briratia.sparkschool.features.notification.NotificationUtility;
import com.briratia.sparkschool.features.notification.interfaces.IFactOfDayListInteractor;
import com.briratia.sparkschool.features.notification.interfaces.INotificationView;

import java.util.Collections;
import java.util.List;

public class NotificationListPresenter implements IFactOfDayListInteractor
{
    private INotificationView view;

    public NotificationListPresenter(INotificationView view)
    {
        this.view = view;
    }

    public void attemptFetchingData()
    {
        fetchListOfData();
    }

    @Override
    public void fetchListOfData()
    {
        NotificationUtility notificationUtility = new NotificationUtility();
        // The purge must run before the read so coupons past their validity are not returned.
        notificationUtility.checkExpiredNotification();
        List<Object> list = notificationUtility.getNotifications();

        // getNotifications appends the three types one after another, so this sort is what
        // interleaves them into a single newest-first order.
        Collections.sort(list, new DateCompator());

        // getNotifications always returns a new list, so this branch always calls success,
        // possibly with an empty list.
        if (list != null)
        {
            view.success(list);
        }
        else view.failed();
    }
}
