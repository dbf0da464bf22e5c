/*
 * Turns each push's data map into one notification model, chosen by its type number, and stores it
 * through NotificationUtility.copyToRealm. For every kind except facts, it also clears the viewed
 * flag in SessionManager. onNewToken saves the latest messaging token in SessionManager. Each call
 * creates its own helpers, so no state is kept between messages.
 */
package com.briratia.sparkschool.features.notification;

import com.briratia.sparkschool.data.model.notification.DiscountCouponModel;
import com.briratia.sparkschool.data.model.notification.FactOfDayModel;
import com.briratia.sparkschool.data.model.notification.FreeExpModel;
import com.briratia.sparkschool.data.model.notification.WebNotificationModel;
import com.briratia.sparkschool.data.source.local.SessionManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Stores each incoming push as one of the four notification models. The data map holds "type"
 * (the models' TYPE, 1 to 4) and that model's fields under their own names.
 */
public class NotificationMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        // Stays null for an unknown type, which also skips the viewed-flag update below.
        Object model = null;

        // Integer.parseInt throws when type is missing or not a number, which ends this call
        // before anything is stored.
        switch (Integer.parseInt(data.get("type"))) {
            case FactOfDayModel.TYPE:
                model = new FactOfDayModel(data.get("question"), data.get("answer"), data.get("imageUrl"), data.get("sourceLink"));
                break;
            case FreeExpModel.TYPE:
                // Without a ttl the offer gets the presenter's default lifetime.
                int ttl = data.get("ttl") != null ? Integer.parseInt(data.get("ttl")) : 0;
                // For example, a ttl of "3600" becomes 3600; a missing ttl passes 0.
                model = new FreeExpModel(data.get("question"), data.get("expName"), data.get("sceneName"), ttl);
                break;
            case DiscountCouponModel.TYPE:
                model = new DiscountCouponModel(data.get("message"), data.get("image"), data.get("promoCode"), data.get("validity"));
                break;
            case WebNotificationModel.TYPE:
                model = new WebNotificationModel(data.get("title"), data.get("body"), data.get("url"));
                break;
            default:
                break;
        }

        // Reached with a null model when the type is unknown.
        new NotificationUtility().copyToRealm(model);

        // Facts are not in the notification centre, so only the other kinds make the home badge
        // blink again.
        if (model != null && !(model instanceof FactOfDayModel)) {
            new SessionManager(this).setNotificationViewed(false);
        }
    }

    @Override
    public void onNewToken(String token) {
        // Replaces the stored token each time the messaging service issues a new one.
        new SessionManager(this).setFcmToken(token);
    }
}
