/*
 * Contract for a component that checks a single fact-of-day model.
 */
package com.briratia.sparkschool.features.notification.interfaces;

import com.briratia.sparkschool.data.model.notification.FactOfDayModel;

public interface IFactOfDayInteractor
{
    void validateFactOfDay(FactOfDayModel factOfDayModel);
}
