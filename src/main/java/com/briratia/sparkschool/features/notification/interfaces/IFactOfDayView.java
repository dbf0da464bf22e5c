/*
 * Callbacks that receive a checked fact-of-day model with its layout type, or a failure.
 */
package com.briratia.sparkschool.features.notification.interfaces;

import com.briratia.sparkschool.data.model.notification.FactOfDayModel;

public interface IFactOfDayView
{
    void factOfDaySuccess(FactOfDayModel factOfDayModel, int factType);
    void factOfDayFailed();
}
