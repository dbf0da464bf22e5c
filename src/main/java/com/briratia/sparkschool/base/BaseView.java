package com.briratia.sparkschool.base;

/**
 * Marker for views; P is the presenter that drives the view.
 */
public interface BaseView<P> {
}
