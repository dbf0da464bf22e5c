/*
 * Decides whether a free-experience model may be shown. A question, experience name and scene name
 * are required; a positive ttl sets how many days the entry lives, and any other ttl falls back to
 * LIFE_TIME. A model that passes the field checks is then tested against the clock, and the view
 * gets success only if its lifetime has not run out.
 */
package com.briratia.sparkschool.features.notification.presenter;

import com.briratia.sparkschool.data.model.notification.FreeExpModel;
import com.briratia.sparkschool.features.notification.interfaces.IFreeExpInteractor;
import com.briratia.sparkschool.features.notification.interfaces.IFreeExpView;

import java.util.Calendar;
import java.util.Date;

public class FreeExpPresenter implements IFreeExpInteractor
{
    private IFreeExpView view;

    /**
     * Fallback lifetime in days, used when the model has no positive ttl; checkExpired still adds
     * one day to it.
     */
    public static final int LIFE_TIME = 0;

    public FreeExpPresenter(IFreeExpView view)
    {
        this.view  = view;
    }

    public void attemptFillingData(FreeExpModel freeExpModel)
    {
        validateFreeExp(freeExpModel);
    }

    @Override
    public void validateFreeExp(FreeExpModel freeExpModel)
    {
        boolean success = false;
        int ttl = LIFE_TIME;

        if(freeExpModel!=null)
        {

            boolean hasQuestion = freeExpModel.getQuestion() != null && freeExpModel.getQuestion().length() > 0;
            boolean hasExpName = freeExpModel.getExpName() != null && freeExpModel.getExpName().length() > 0;
            boolean hasSceneName = freeExpModel.getSceneName() != null && freeExpModel.getSceneName().length() > 0;
            boolean hasTTL = freeExpModel.getTtl() > 0 ;


            // A ttl of zero or less does not reject the model; it only selects the fallback
            // lifetime in the next branch.
            if(hasQuestion && hasExpName && hasSceneName && hasTTL)
            {
                ttl = freeExpModel.getTtl();
                success = true;
            }
            else if(hasQuestion && hasExpName && hasSceneName)
            {
                ttl = LIFE_TIME;
                success = true;
            }
            else
            {
                success = false;
            }
        }




        // An expired model, or one missing required fields, gets freeExpFailed.
        if(success)
        {
            // checkExpired returns true while the model is still within its lifetime, so true
            // leads to freeExpSuccess.
            if(checkExpired(ttl,  freeExpModel.getDate()))
                view.freeExpSuccess(freeExpModel);
            else
                view.freeExpFailed();
        }
        else
            view.freeExpFailed();

    }



    /**
     * Adds ttl plus one days to the creation time and reports whether that moment is still ahead
     * of now. Example: ttl 3 gives created time + 4 days; ttl 0 gives created time + 1 day. Unlike
     * checkValidDate, the count starts from the exact creation time, not from midnight.
     */
    private boolean checkExpired(int ttl, Date createdDate)
    {
        boolean validDate = true;


        Calendar cal = Calendar.getInstance();
        cal.setTime(createdDate);
        cal.add(Calendar.DATE, ttl+1);

        Date d1 = new Date(cal.getTimeInMillis());
        Date d2 = new Date();

        validDate = d1.after(d2);

        return validDate;


    }
}
