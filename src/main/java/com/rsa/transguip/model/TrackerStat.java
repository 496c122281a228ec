/*
 * Plain per-tracker data record whose fields TrackerStatComparator sorts on.
 */
package com.rsa.transguip.model;

public class TrackerStat {
    public String announce;
    public long id;
    public String lastAnnounceResult;
    public long nextAnnounceTime;
    public long seederCount;
}
