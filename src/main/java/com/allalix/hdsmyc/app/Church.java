/*
 * Maps the Parse class "Iglesias" to typed accessors for one church record. Most string setters
 * store "" for null, empty or the word "null", and the matching getters return "" in those cases,
 * so callers get a non-null string. The exceptions are listed here. The ID is uppercased on both
 * read and write. The phone getter only returns values that begin with "+". A null location is
 * stored as (0,0). getDistance measures from the map centre held in Application, and getQuery
 * gives a query typed to this class.
 */
package com.allalix.hdsmyc.app;

import com.parse.ParseClassName;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;

@ParseClassName("Iglesias")
public class Church extends ParseObject {

    // Getters and setters treat empty strings and the word "null" as missing values.


    //     [IGLESIA_ID]=
    public String getID() {
        // Uppercasing on read as well as write means a mixed-case ID written by another client
        // still reads back in upper case, for example "ab12c" reads as "AB12C".
        return getString("IGLESIA_ID").toUpperCase();
    }
    public void setID(String value) {
        put("IGLESIA_ID", value.toUpperCase());
    }

    //     [IGLESIA_DESC]=
    public String getDesc() {
        // Reads the field up to three times. A stored "null" or "" both come back as "", so
        // callers cannot tell an empty field from one that was never set.
        if (getString("IGLESIA_DESC")!=null&&getString("IGLESIA_DESC").length()>0&&!getString("IGLESIA_DESC").equals("null")){
            return getString("IGLESIA_DESC");
        } else {
            return "";
        }
    }
    public void setDesc(String value) {
        // A null argument is stored as "", so the field always exists on the server after a set.
        if (value!=null&&value.length()>0&&!value.equals("null")){
            put("IGLESIA_DESC", value);
        } else {
            put("IGLESIA_DESC", "");
        }
    }

    //     IGLESIA_DESC_LONG
    public String getLongDesc() {
        if (getString("IGLESIA_DESC_LONG")!=null&&getString("IGLESIA_DESC_LONG").length()>0&&!getString("IGLESIA_DESC_LONG").equals("null")){
            return getString("IGLESIA_DESC_LONG");
        } else {
            return "";
        }
    }
    public void setLongDesc(String value) {
        if (value!=null&&value.length()>0&&!value.equals("null")){
            put("IGLESIA_DESC_LONG", value);
        } else {
            put("IGLESIA_DESC_LONG", "");
        }
    }

    //     [IGLESIA_ADDRESS]=
    public String getAddress() {
        if (getString("IGLESIA_ADDRESS")!=null&&getString("IGLESIA_ADDRESS").length()>0&&!getString("IGLESIA_ADDRESS").equals("null")){
            return getString("IGLESIA_ADDRESS");
        } else {
            return "";
        }
    }
    public void setAddress(String value) {
        if (value!=null&&value.length()>0&&!value.equals("null")){
            put("IGLESIA_ADDRESS", value);
        } else {
            put("IGLESIA_ADDRESS", "");
        }
    }

    //    [IGLESIA_LOCALIDAD]=
    public String getCity() {
        if (getString("IGLESIA_LOCALIDAD")!=null&&getString("IGLESIA_LOCALIDAD").length()>0&&!getString("IGLESIA_LOCALIDAD").equals("null")){
            return getString("IGLESIA_LOCALIDAD");
        } else {
            return "";
        }
    }
    public void setCity(String value) {
        if (value!=null&&value.length()>0&&!value.equals("null")){
            put("IGLESIA_LOCALIDAD", value);
        } else {
            put("IGLESIA_LOCALIDAD", "");
        }
    }

    //     [IGLESIA_PROVINCIA]=
    public String getCountry() {
        if (getString("IGLESIA_PROVINCIA")!=null&&getString("IGLESIA_PROVINCIA").length()>0&&!getString("IGLESIA_PROVINCIA").equals("null")){
            return getString("IGLESIA_PROVINCIA");
        } else {
            return "";
        }
    }
    public void setCountry(String value) {
        if (value!=null&&value.length()>0&&!value.equals("null")){
            put("IGLESIA_PROVINCIA", value);
        } else {
            put("IGLESIA_PROVINCIA", "");
        }
    }

    //     [IGLESIA_TEL1]= // only numbers starting with "+" are returned
    public String getTel1() {
        // Only international-format numbers pass. "+541112345" is returned, while "01112345" or
        // the word "null" gives "". The length check comes first so substring never runs on an
        // empty string.
        if (getString("IGLESIA_TEL1")!=null&&getString("IGLESIA_TEL1").length()>0&&getString("IGLESIA_TEL1").substring(0,1).equals("+")){
            return getString("IGLESIA_TEL1");
        } else {
            return "";
        }
    }
    public void setTel1(String value) {
        // The setter accepts numbers without "+", so a value stored here can read back from
        // getTel1 as "".
        if (value!=null&&value.length()>0&&!value.equals("null")){
            put("IGLESIA_TEL1", value);
        } else {
            put("IGLESIA_TEL1", "");
        }
    }

    //     [IGLESIA_COORDINATE]= // It's a ParseGeoPoint class of iglesia


    //     [IGLESIA_HORARIOS_DA]=
    public String getRegularMassTimes() {
        // The regular, summer and confession times are kept as free text; nothing here parses
        // them.
        if (getString("IGLESIA_HORARIOS_DA")!=null&&getString("IGLESIA_HORARIOS_DA").length()>0&&!getString("IGLESIA_HORARIOS_DA").equals("null")){
            return getString("IGLESIA_HORARIOS_DA");
        } else {
            return "";
        }
    }
    public void setRegularMassTimes(String value) {
        if (value!=null&&value.length()>0&&!value.equals("null")){
            put("IGLESIA_HORARIOS_DA", value);
        } else {
            put("IGLESIA_HORARIOS_DA", "");
        }
    }

    //     [IGLESIA_HORARIOS_V]=
    public String getSummerMassTimes() {
        if (getString("IGLESIA_HORARIOS_V")!=null&&getString("IGLESIA_HORARIOS_V").length()>0&&!getString("IGLESIA_HORARIOS_V").equals("null")){
            return getString("IGLESIA_HORARIOS_V");
        } else {
            return "";
        }
    }
    public void setSummerMassTimes(String value) {
        if (value!=null&&value.length()>0&&!value.equals("null")){
            put("IGLESIA_HORARIOS_V", value);
        } else {
            put("IGLESIA_HORARIOS_V", "");
        }
    }

    //     [IGLESIA_HORARIOS_CONF]=
    public String getConfessionTimes() {
        if (getString("IGLESIA_HORARIOS_CONF")!=null&&getString("IGLESIA_HORARIOS_CONF").length()>0&&!getString("IGLESIA_HORARIOS_CONF").equals("null")){
            return getString("IGLESIA_HORARIOS_CONF");
        } else {
            return "";
        }
    }
    public void setConfessionTimes(String value) {
        if (value!=null&&value.length()>0&&!value.equals("null")){
            put("IGLESIA_HORARIOS_CONF", value);
        } else {
            put("IGLESIA_HORARIOS_CONF", "");
        }
    }

    //     IGLESIA_INFO_ADICIONAL=
    public String getAdditionalInfo() {
        if (getString("IGLESIA_INFO_ADICIONAL")!=null&&getString("IGLESIA_INFO_ADICIONAL").length()>0&&!getString("IGLESIA_INFO_ADICIONAL").equals("null")){
            return getString("IGLESIA_INFO_ADICIONAL");
        } else {
            return "";
        }
    }
    public void setAdditionalInfo(String value) {
        if (value!=null&&value.length()>0&&!value.equals("null")){
            put("IGLESIA_INFO_ADICIONAL", value);
        } else {
            put("IGLESIA_INFO_ADICIONAL", "");
        }
    }

    //     [IGLESIA_EMAIL]=
    public String getEmail() {
        if (getString("IGLESIA_EMAIL")!=null&&getString("IGLESIA_EMAIL").length()>0&&!getString("IGLESIA_EMAIL").equals("null")){
            return getString("IGLESIA_EMAIL");
        } else {
            return "";
        }
    }
    public void setEmail(String value) {
        if (value!=null&&value.length()>0&&!value.equals("null")){
            put("IGLESIA_EMAIL", value);
        } else {
            put("IGLESIA_EMAIL", "");
        }
    }

    //     [IGLESIA_WEBSITE]=
    public String getWebsite() {
        if (getString("IGLESIA_WEBSITE")!=null&&getString("IGLESIA_WEBSITE").length()>0&&!getString("IGLESIA_WEBSITE").equals("null")){
            return getString("IGLESIA_WEBSITE");
        } else {
            return "";
        }
    }
    public void setWebsite(String value) {
        if (value!=null&&value.length()>0&&!value.equals("null")){
            put("IGLESIA_WEBSITE", value);
        } else {
            put("IGLESIA_WEBSITE", "");
        }
    }

    public ParseGeoPoint getLocation() {
        // Unlike the string getters, this one substitutes no default, so it returns whatever the
        // field holds.
        return getParseGeoPoint("IGLESIA_COORDINATE");
    }
    public void setLocation(ParseGeoPoint value) {
        if (value!=null){
            put("IGLESIA_COORDINATE", value);
        } else {
            // Storing (0,0) for null keeps the coordinate field present, so getLocation and
            // getDistance find a point after a set.
            put("IGLESIA_COORDINATE", new ParseGeoPoint(0,0));
        }
    }

    public double getDistance() {
        // It returns the distance in kilometers, between the center of the map and the corresponding church
        return getParseGeoPoint("IGLESIA_COORDINATE").distanceInKilometersTo(Application.currentCenterOfMapGeopoint());
    }


    //     [IGLESIA_LAST_CONFIRMATION_DATE]=
    public String getLastConfirmationDate() {
        // The date is stored and returned as plain text with no format check.
        if (getString("IGLESIA_LAST_CONFIRMATION_DATE")!=null&&getString("IGLESIA_LAST_CONFIRMATION_DATE").length()>0&&!getString("IGLESIA_LAST_CONFIRMATION_DATE").equals("null")){
            return getString("IGLESIA_LAST_CONFIRMATION_DATE");
        } else {
            return "";
        }
    }
    public void setLastConfirmationDate(String value) {
        if (value!=null&&value.length()>0&&!value.equals("null")){
            put("IGLESIA_LAST_CONFIRMATION_DATE", value);
        } else {
            put("IGLESIA_LAST_CONFIRMATION_DATE", "");
        }
    }

    //     [IGLESIA_SOURCE]=
    public String getSource() {
        if (getString("IGLESIA_SOURCE")!=null&&getString("IGLESIA_SOURCE").length()>0&&!getString("IGLESIA_SOURCE").equals("null")){
            return getString("IGLESIA_SOURCE");
        } else {
            return "";
        }
    }
    public void setSource(String value) {
        if (value!=null&&value.length()>0&&!value.equals("null")){
            put("IGLESIA_SOURCE", value);
        } else {
            put("IGLESIA_SOURCE", "");
        }
    }

    //   [IGLESIA_OUTSTANDING]=
    public Boolean getOutstandingIndicator() {
        // Returns the Parse boolean boxed to Boolean; a missing field reads as false.
        return getBoolean("IGLESIA_OUTSTANDING");
    }


    public static ParseQuery<Church> getQuery() {
        // Gives a query typed to Church, so results need no casting.
        return ParseQuery.getQuery(Church.class);
    }

    @Override
    public String toString(){
        // Produces text such as "[IGLESIA_ID]=AB12C   [IGLESIA_DESC]=Name   [IGLESIA_COORDINATE]=
        // (-34.6,-58.4)". It reads the location twice, once for each coordinate.
        return "[IGLESIA_ID]=" + getID() + "   [IGLESIA_DESC]=" + getDesc() + "   [IGLESIA_COORDINATE]= (" + getLocation().getLatitude() + "," + getLocation().getLongitude() + ")";
    }
}
