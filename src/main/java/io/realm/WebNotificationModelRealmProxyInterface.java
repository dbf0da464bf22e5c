/*
 * Declares realmGet$/realmSet$ accessor pairs for a web notification's body, title, URL and date,
 * each getter matched by a setter of the same type.
 */
package io.realm;

import java.util.Date;

public interface WebNotificationModelRealmProxyInterface {
    public String realmGet$body();
    public void realmSet$body(String value);
    public String realmGet$title();
    public void realmSet$title(String value);
    public String realmGet$url();
    public void realmSet$url(String value);
    public Date realmGet$date();
    public void realmSet$date(Date value);
}
