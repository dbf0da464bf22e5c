/*
 * Loads every stored fact-of-day model from the default Realm, newest first, and passes the list
 * to the view. attemptFetchingData only delegates to fetchListOfData, which does the query, the
 * copy into a plain list and the callback in one pass.
 */
package com.briratia.sparkschool.features.notification.presenter;

import com.briratia.sparkschool.data.model.notification.FactOfDayModel;
import com.briratia.sparkschool.features.notification.DateCompator;
import com.briratia.sparkschool.features.notification.interfaces.IFactOfDayListInteractor;
import com.briratia.sparkschool.features.notification.interfaces.IFactOfDayListView;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FactOfDayListPresenter implements IFactOfDayListInteractor
{
    private IFactOfDayListView view;


    public FactOfDayListPresenter(IFactOfDayListView view)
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
        Realm realm = Realm.getDefaultInstance();

        RealmQuery<FactOfDayModel> factOfDayModelRealmQuery = realm.where(FactOfDayModel.class);
        // The list holds the live Realm objects themselves, not unmanaged copies.
        RealmResults<FactOfDayModel> factOfDayModelsRealmResult = factOfDayModelRealmQuery.findAllSorted("date",Sort.DESCENDING);

        List<FactOfDayModel> factOfDayModels = new ArrayList<>();
        factOfDayModels.addAll(factOfDayModelsRealmResult);

        // The query is already sorted by date descending, so sorting again with DateCompator keeps
        // the same newest-first order.
        Collections.sort(factOfDayModels, new DateCompator());


        // The list is created above and never null, so the view always gets factOfDayListSuccess,
        // possibly with an empty list.
        if (factOfDayModels != null)
        {
            view.factOfDayListSuccess(factOfDayModels);
        } else view.factOfDayListFailed();
    }
}
