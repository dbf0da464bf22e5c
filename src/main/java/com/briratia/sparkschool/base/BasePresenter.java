package com.briratia.sparkschool.base;

/**
 * Marker for presenters; V is the view the presenter drives.
 */
public interface BasePresenter<V> {
}
