/*
 * Holds one place's search data: sector, name, address, phone, latitude and longitude as strings,
 * plus a distance as an int. It is Parcelable so it can be passed in an Intent or Bundle.
 * writeToParcel and the Parcel constructor must handle the fields in the same order, and CREATOR
 * uses that constructor when the framework rebuilds an object.
 */
package com.telvevex.gyeonggilocalcurrency.Adapter;

import android.os.Parcel;
import android.os.Parcelable;

public class SearchResult implements Parcelable
{
    /**
     * Fields default to empty strings and 0, so a no-arg instance holds no null text, though the
     * setters and the full constructor accept null.
     */
    String strSectors = "";
    String strPlaceName = "";
    String strAddress = "";
    String strPhoneNumber = "";
    /**
     * Coordinates are kept as text; both adapters parse them with Double.parseDouble and catch
     * failures.
     */
    String strLocation_Lat = "";
    String strLocation_Lon = "";
    /**
     * Distance in meters as ResultAdapter formats it through setDistanceConvert, so 0 shows
     * nothing and 1500 shows '( 1.5 km )'.
     */
    int iDistance = 0;

    public SearchResult()
    {
    }
    /**
     * Reads in exactly the order writeToParcel writes; a null string written earlier is read back
     * as null, not as the empty default.
     */
    protected SearchResult(Parcel in) {
        strSectors = in.readString();
        strPlaceName = in.readString();
        strAddress = in.readString();
        strPhoneNumber = in.readString();
        strLocation_Lat = in.readString();
        strLocation_Lon = in.readString();
        iDistance = in.readInt();
    }

    /**
     * Required by Parcelable; Android uses it to rebuild single objects and typed arrays from a
     * Parcel.
     */
    public static final Creator<SearchResult> CREATOR = new Creator<SearchResult>() {
        @Override
        public SearchResult createFromParcel(Parcel in) {
            return new SearchResult(in);
        }

        @Override
        public SearchResult[] newArray(int size) {
            return new SearchResult[size];
        }
    };

    public SearchResult(String strSectors, String strPlaceName, String strAddress, String strPhoneNumber, String strLocation_Lat, String strLocation_Lon, int iDistance) {
        this.strSectors = strSectors;
        this.strPlaceName = strPlaceName;
        this.strAddress = strAddress;
        this.strPhoneNumber = strPhoneNumber;
        this.strLocation_Lat = strLocation_Lat;
        this.strLocation_Lon = strLocation_Lon;
        this.iDistance = iDistance;
    }

    public int getiDistance() {
        return iDistance;
    }

    public void setiDistance(int iDistance) {
        this.iDistance = iDistance;
    }

    public String getStrSectors() {
        return strSectors;
    }

    public void setStrSectors(String strSectors) {
        this.strSectors = strSectors;
    }

    public String getStrPlaceName() {
        return strPlaceName;
    }

    public void setStrPlaceName(String strPlaceName) {
        this.strPlaceName = strPlaceName;
    }

    public String getStrAddress() {
        return strAddress;
    }

    public void setStrAddress(String strAddress) {
        this.strAddress = strAddress;
    }

    public String getStrPhoneNumber() {
        return strPhoneNumber;
    }

    public void setStrPhoneNumber(String strPhoneNumber) {
        this.strPhoneNumber = strPhoneNumber;
    }

    public String getStrLocation_Lat() {
        return strLocation_Lat;
    }

    public void setStrLocation_Lat(String strLocation_Lat) {
        this.strLocation_Lat = strLocation_Lat;
    }

    public String getStrLocation_Lon() {
        return strLocation_Lon;
    }

    public void setStrLocation_Lon(String strLocation_Lon) {
        this.strLocation_Lon = strLocation_Lon;
    }

    @Override
    public int describeContents() {
        // 0 means the contents include no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor; changing one without the other shifts
        // every field that follows.
        dest.writeString(strSectors);
        dest.writeString(strPlaceName);
        dest.writeString(strAddress);
        dest.writeString(strPhoneNumber);
        dest.writeString(strLocation_Lat);
        dest.writeString(strLocation_Lon);
        dest.writeInt(iDistance);

    }
}
