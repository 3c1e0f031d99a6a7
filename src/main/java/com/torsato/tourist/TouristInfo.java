package com.torsato.tourist;

/**
 * What the tourist dialog carries to its button: the reporter that sends the stat, and the stat.
 */
class TouristInfo {
    final TouristReporter reporter;
    final String statData;
    final String statInfo;
    final String statExtra;

    TouristInfo(TouristReporter reporter, String statData, String statInfo, String statExtra) {
        this.reporter = reporter;
        this.statData = statData;
        this.statInfo = statInfo;
        this.statExtra = statExtra;
    }
}
