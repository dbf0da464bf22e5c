/*
 * Pairs the about screen's view and presenter: the presenter loads a page into a WebView and tells
 * the view once loading finishes.
 */
package com.briratia.sparkschool.features.about;

import android.webkit.WebView;

import com.briratia.sparkschool.base.BasePresenter;
import com.briratia.sparkschool.base.BaseView;

public interface AboutContract {
    interface View extends BaseView<Presenter> {
        void completedLoading();
    }

    interface Presenter extends BasePresenter<AboutContract.View> {
        void startLoading(WebView webView);
    }
}
