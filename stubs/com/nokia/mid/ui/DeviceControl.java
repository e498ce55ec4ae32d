// Stand-in for the phone's own Nokia UI API (com.nokia.mid.ui), which no registry serves:
// only what this game calls. There is no vibra motor here, so each call prints one line.
package com.nokia.mid.ui;

public class DeviceControl {
    public static void startVibra(int freq, long duration) {
        System.out.println("vibra on: " + freq + " for " + duration + " ms");
    }

    public static void stopVibra() {
        System.out.println("vibra off");
    }
}
