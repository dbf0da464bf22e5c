/*
 * Decides whether a fact-of-day model can be shown and which layout type fits it. Question and
 * answer are required; image and source link are optional extras. The result goes straight to the
 * view: success with the chosen type, or failure.
 */
package com.briratia.sparkschool.features.notification.presenter;

import com.briratia.sparkschool.data.model.notification.FactOfDayModel;
import com.briratia.sparkschool.features.notification.interfaces.IFactOfDayInteractor;
import com.briratia.sparkschool.features.notification.interfaces.IFactOfDayView;

public class FactOfDayPresenter implements IFactOfDayInteractor
{
    private IFactOfDayView view;

    /**
     * Layout types chosen by validateFactOfDay: question and answer only, plus image, plus source,
     * or all four fields.
     */
    public static final int FACT_TYPE_QA = 0;
    public static final int FACT_TYPE_QAI = 1;
    public static final int FACT_TYPE_QAS = 2;
    public static final int FACT_TYPE_FULL = 3;


    public FactOfDayPresenter(IFactOfDayView view)
    {
        this.view  = view;
    }

    public void attemptFillingData(FactOfDayModel factOfDayModel)
    {
        validateFactOfDay(factOfDayModel);
    }

    @Override
    public void validateFactOfDay(FactOfDayModel factOfDayModel)
    {
        boolean success = false;
        // This default is only reported when success is set, which happens only through the QA
        // branch.
        int factType = FACT_TYPE_QA;

        if(factOfDayModel!=null)
        {
            boolean hasQuestion = factOfDayModel.getQuestion() != null && factOfDayModel.getQuestion().length() > 0;
            boolean hasAnswers = factOfDayModel.getAnswer() != null && factOfDayModel.getAnswer().length() > 0;
            boolean hasImage = factOfDayModel.getImageUrl() != null && factOfDayModel.getImageUrl().length() > 0;
            boolean hasSource = factOfDayModel.getSourceLink() != null && factOfDayModel.getSourceLink().length() > 0;

            if(hasQuestion && hasAnswers && hasImage && hasSource)
            {
                factType = FACT_TYPE_FULL;
                success = true;
            }
            else if(hasQuestion && hasAnswers && hasImage)
            {
                factType = FACT_TYPE_QAI;
                success = true;
            }
            else if(hasQuestion && hasAnswers && hasSource)
            {
                factType = FACT_TYPE_QAS;
                success = true;
            }
            else if(hasQuestion && hasAnswers)
            {
                factType = FACT_TYPE_QA;
                success = true;
            }
            else
            {
                // A null model or one missing the question or answer takes this failure path too,
                // since success stays false.
                success = false;
            }
        }

        if(success)
            view.factOfDaySuccess(factOfDayModel, factType);
        else
            view.factOfDayFailed();

    }

}
