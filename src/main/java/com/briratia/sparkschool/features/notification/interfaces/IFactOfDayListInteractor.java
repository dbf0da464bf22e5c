/*
 * Contract for a component that loads a list of data on request.
 */
package com.briratia.sparkschool.features.notification.interfaces;

public interface IFactOfDayListInteractor
{
    void fetchListOfData();
}
