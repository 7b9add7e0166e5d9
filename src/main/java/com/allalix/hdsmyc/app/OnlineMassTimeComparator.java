/*
 * Orders online masses by the instant their start time falls on today, earliest first.
 */
package com.allalix.hdsmyc.app;

import java.util.Comparator;

class OnlineMassTimeComparator implements Comparator<OnlineMass> {

    @Override
    public int compare(OnlineMass o, OnlineMass o2) {
        return o.getTodaysMassInstant().compareTo(o2.getTodaysMassInstant());
    }
}
