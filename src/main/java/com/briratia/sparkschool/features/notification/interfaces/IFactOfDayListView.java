/*
 * Callbacks that receive a loaded list of fact-of-day models or report that loading failed.
 */
package com.briratia.sparkschool.features.notification.interfaces;

import com.briratia.sparkschool.data.model.notification.FactOfDayModel;

import java.util.List;

public interface IFactOfDayListView
{
    void factOfDayListSuccess(List<FactOfDayModel> factOfDayModels);
    void factOfDayListFailed();
}
