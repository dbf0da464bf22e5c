/*
 * Callbacks that receive an accepted free-experience model, or a rejection.
 */
package com.briratia.sparkschool.features.notification.interfaces;

import com.briratia.sparkschool.data.model.notification.FreeExpModel;

public interface IFreeExpView
{
    void freeExpSuccess(FreeExpModel freeExpModel);
    void freeExpFailed();
}
