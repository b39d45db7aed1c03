/*
 * Mutable holder for one list row: each field starts null and changes only through its setter,
 * which stores the value as given with no checks or conversion, so readers of any getter must
 * allow for null.
 */
package com.telvevex.gyeonggilocalcurrency.Adapter.Cluster;

import android.location.Location;

/**
 * One row of the cluster list: a shop's name, sector, phone number, address and, when its
 * coordinates are known, its location.
 */
public class ClusterViewItem {
    private String strName;
    private String strSector;
    private String strNumber;
    private String strAddress;
    /**
     * Holds the very Location object passed to setItemLocation, not a copy, so later changes to
     * that object show up here.
     */
    private Location itemLocation;

    public String getStrName() {
        return strName;
    }

    public void setStrName(String strName) {
        this.strName = strName;
    }

    public String getStrSector() {
        return strSector;
    }

    public void setStrSector(String strSector) {
        this.strSector = strSector;
    }

    public String getStrNumber() {
        return strNumber;
    }

    public void setStrNumber(String strNumber) {
        this.strNumber = strNumber;
    }

    public String getStrAddress() {
        return strAddress;
    }

    public void setStrAddress(String strAddress) {
        this.strAddress = strAddress;
    }

    public Location getItemLocation() {
        return itemLocation;
    }

    public void setItemLocation(Location itemLocation) {
        this.itemLocation = itemLocation;
    }
}
