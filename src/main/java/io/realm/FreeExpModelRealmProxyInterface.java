/*
 * Declares realmGet$/realmSet$ accessor pairs for a FreeExp record's ttl, sceneName, question,
 * date and expName.
 */
package io.realm;

import java.util.Date;

public interface FreeExpModelRealmProxyInterface {
    /**
     * This is a primitive int, so unlike the String and Date properties it can never be null.
     */
    public int realmGet$ttl();
    public void realmSet$ttl(int value);
    public String realmGet$sceneName();
    public void realmSet$sceneName(String value);
    public String realmGet$question();
    public void realmSet$question(String value);
    public Date realmGet$date();
    public void realmSet$date(Date value);
    public String realmGet$expName();
    public void realmSet$expName(String value);
}
