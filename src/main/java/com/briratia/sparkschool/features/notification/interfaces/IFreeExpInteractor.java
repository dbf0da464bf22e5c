/*
 * Contract for a component that checks a single free-experience model.
 */
package com.briratia.sparkschool.features.notification.interfaces;

import com.briratia.sparkschool.data.model.notification.FreeExpModel;

public interface IFreeExpInteractor
{
    void validateFreeExp(FreeExpModel freeExpModel);
}
