/*
 * Models one online Mass broadcast stored in the Parse class OnlineMasses. Most string getters
 * read one column and turn a null, empty or literal "null" value into the empty string. The time
 * methods combine the localTime24hString column, padded to a two-digit hour, with the church's
 * Timezone column. From these they give either the time in the device's zone and locale or today's
 * start as an Instant, which OnlineMassTimeComparator uses for sorting. getQuery is the entry
 * point for fetching these records.
 */
package com.allalix.hdsmyc.app;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;

/**
 * Parse maps this subclass to the OnlineMasses class on the server when creating and querying
 * instances.
 */
@ParseClassName("OnlineMasses")
public class OnlineMass extends ParseObject {

    public String getID() {
        return getObjectId();
    }
    public String getCelebrationType() {
        // Null, empty and the literal text "null" all yield ""; the other plain string getters
        // below follow the same rule for their own columns.
        return (getString("celebrationType") != null && getString("celebrationType").length() > 0 && !getString("celebrationType").equals("null")) ? getString("celebrationType") : "";
    }
    public String getLanguage() {
        // The stored language code selects a string resource named languageName_ plus the code, so
        // code "es" reads languageName_es; when no such resource exists getIdentifier returns 0
        // and getText throws Resources.NotFoundException.
        if (getString("language") != null && getString("language").length() > 0 && !getString("language").equals("null")) {
            return (String) Application.context().getResources().getText(Application.context().getResources()
                    .getIdentifier("languageName_" + getString("language"), "string",
                            Application.context().getPackageName()));
        } else {
            return "";
        }
    }
    public String getTransmittingFromChurchID() {
        return (getString("transmittingFromChurchID") != null && getString("transmittingFromChurchID").length() > 0 && !getString("transmittingFromChurchID").equals("null")) ? getString("transmittingFromChurchID") : "";
    }
    public String getTransmittingFromChurchName() {
        return (getString("transmittingFromChurchName") != null && getString("transmittingFromChurchName").length() > 0 && !getString("transmittingFromChurchName").equals("null")) ? getString("transmittingFromChurchName") : "";
    }
    public String getCityAndState() {
        return (getString("cityAndState") != null && getString("cityAndState").length() > 0 && !getString("cityAndState").equals("null")) ? getString("cityAndState") : "";
    }
    public String getCountry() {
        return (getString("country") != null && getString("country").length() > 0 && !getString("country").equals("null")) ? getString("country") : "";
    }
    public String getDaysOfWeek() {
        return (getString("daysOfWeek") != null && getString("daysOfWeek").length() > 0 && !getString("daysOfWeek").equals("null")) ? getString("daysOfWeek") : "";
    }
    public String getLocalTime24hString() {
        // A single-digit hour is padded so LocalTime.parse accepts it: "7:30" has its colon at
        // index 1 and becomes "07:30", while "19:00" is returned unchanged.
        return (getString("localTime24hString") != null && getString("localTime24hString").length() > 0 && !getString("localTime24hString").equals("null")) ? ((getString("localTime24hString").indexOf(":") == 1) ? "0" + getString("localTime24hString") : getString("localTime24hString")) : "";
    }
    public String getLocalTimeInThisDeviceLocale() {
        String localTimeStr = "";
        if (getLocalTime24hString() != null && getLocalTime24hString().length() > 0 && !getLocalTime24hString().equals("null")) {
            // The SHORT localized style follows the device locale, so "19:00" may appear as "7:00
            // PM" or as "19:00".
            DateTimeFormatter formatter = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT);
            localTimeStr = LocalTime.parse(getLocalTime24hString()).format(formatter);
        }
        return localTimeStr;
    }
    public String getChurchTimezone() {
        // This column name starts with a capital T, unlike the others.
        return (getString("Timezone") != null && getString("Timezone").length() > 0 && !getString("Timezone").equals("null")) ? getString("Timezone") : "";
    }
    public String getHereTimeInThisDeviceLocale() {
        String hereTimeStr = "";
        // Both the time and the time zone are needed; otherwise the result is the empty string.
        if (getString("localTime24hString") != null && getString("localTime24hString").length() > 0 && !getString("localTime24hString").equals("null") && getString("Timezone") != null && getString("Timezone").length() > 0 && !getString("Timezone").equals("null")) {
            ZoneId zoneHere;
            ZoneId zoneTarget;
            zoneTarget = ZoneId.of(getString("Timezone"));
            // Today's date in the device's default zone is combined with the stored time in the
            // church's zone; for example 19:00 in a zone at UTC-3 is 22:00 UTC and shows as 23:00
            // on a device at UTC+1. ZoneId.of throws for an unrecognised zone id.
            ZonedDateTime remoteTimezoneZonedTime = ZonedDateTime.of(
                    LocalDate.now(),
                    LocalTime.parse(getLocalTime24hString()),
                    zoneTarget);

            zoneHere = ZoneId.systemDefault();
            DateTimeFormatter formatter = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT);
            hereTimeStr = remoteTimezoneZonedTime.withZoneSameInstant(zoneHere).toLocalTime().format(formatter);
        }
        return hereTimeStr;
    }
    public Instant getTodaysMassInstant() {
        // Stays null when either the time or the time zone is missing.
        Instant remoteTimeInstant = null;
        if (getString("localTime24hString") != null && getString("localTime24hString").length() > 0 && !getString("localTime24hString").equals("null") && getString("Timezone") != null && getString("Timezone").length() > 0 && !getString("Timezone").equals("null")) {
            ZoneId zoneTarget;
            zoneTarget = ZoneId.of(getString("Timezone"));
            ZonedDateTime remoteTimezoneZonedTime = ZonedDateTime.of(
                    LocalDate.now(),
                    LocalTime.parse(getLocalTime24hString()),
                    zoneTarget);
            // The instant is today's occurrence only, so the same record yields a different
            // Instant each day.
            remoteTimeInstant = remoteTimezoneZonedTime.toInstant();
        }
        return remoteTimeInstant;
    }
    public String getLiveMassURL() {
        return (getString("liveMassURL") != null && getString("liveMassURL").length() > 0 && !getString("liveMassURL").equals("null")) ? getString("liveMassURL") : "";
    }

    public String getRecordedMassURL() {
        return (getString("recordedMassURL") != null && getString("recordedMassURL").length() > 0 && !getString("recordedMassURL").equals("null")) ? getString("recordedMassURL") : "";
    }

    public int getQuality() {
        // Parse returns 0 when the column is absent or not a number.
        return getInt("quality");
    }
    public int getDuration() {
        return getInt("duration");
    }

    /**
     * Returns a {@link ParseQuery} that can be used to query for OnlineMasses.
     */
    public static ParseQuery<OnlineMass> getQuery() {
        return ParseQuery.getQuery(OnlineMass.class);
    }

    @Override
    public String toString() {
        // The text shows the start time both in the church's zone and converted to the device's
        // zone.
        return "[onlineMassID]=" + getID()
                + "   [transmittingFromChurchName]=" + getTransmittingFromChurchName()
                + "   [cityAndState]= (" + getCityAndState() + ", starts at " + getLocalTime24hString() + " in " + getChurchTimezone() + "," + getHereTimeInThisDeviceLocale() + " here.)";
    }

}
