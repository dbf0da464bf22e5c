/*
 * Callbacks that receive the merged notification list, or a failure.
 */
package com.briratia.sparkschool.features.notification.interfaces;

import java.util.List;

public interface INotificationView
{
    void success(List<Object> notifications);
    void failed();
}
