// Stand-in for the ad SDK's (avds) statistics record handed to ad callbacks: which ad network
// (supplier = platform type) the event came from, and the id of the splash ad shown (splashId).
package com.galtenor.kxqp.avds;

public class Avds_TongjiData {
    public int supplier;
    public String splashId;

    public Avds_TongjiData(int supplier) {
        this.supplier = supplier;
    }

    @Override
    public String toString() {
        return "Avds_TongjiData{supplier=" + supplier + ", splashId=" + splashId + "}";
    }
}
