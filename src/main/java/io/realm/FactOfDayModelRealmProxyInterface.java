/*
 * Declares realmGet$/realmSet$ accessor pairs for a daily fact's question, answer, source link,
 * image URL and date.
 */
package io.realm;

import java.util.Date;

public interface FactOfDayModelRealmProxyInterface {
    public String realmGet$question();
    public void realmSet$question(String value);
    /**
     * The setter comes before its getter here, and member order in an interface has no effect on
     * implementers.
     */
    public void realmSet$sourceLink(String value);
    public String realmGet$sourceLink();
    public String realmGet$answer();
    public void realmSet$answer(String value);
    public String realmGet$imageUrl();
    public void realmSet$imageUrl(String value);
    public Date realmGet$date();
    public void realmSet$date(Date value);
}
