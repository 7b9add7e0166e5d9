package com.allalix.hdsmyc.app;

import java.util.Comparator;

class ChurchDistanceComparator implements Comparator<Church> {
    @Override
    public int compare(Church iglesia1, Church iglesia2) {
        // Nearest first; Double.compare keeps fractional differences from truncating.
        return Double.compare(iglesia1.getDistance(), iglesia2.getDistance());
    }
}
