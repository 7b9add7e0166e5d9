package com.allalix.hdsmyc.app;

import java.util.Comparator;

class ChurchDistanceComparator implements Comparator<Church> {
    @Override
    public int compare(Church iglesia1, Church iglesia2) {
        // Nearest first; scaling by 1000 keeps fractional differences from truncating.
        return (int) (iglesia1.getDistance()*1000 - iglesia2.getDistance()*1000);
    }
}
