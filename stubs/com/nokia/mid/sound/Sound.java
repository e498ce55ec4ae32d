// Stand-in for the phone's own Nokia Sound API (com.nokia.mid.sound), which no registry serves:
// only what this game calls. It keeps the ringtone data and its playing/stopped state, and
// prints one line when it plays instead of sounding.
package com.nokia.mid.sound;

public class Sound {
    // 0 while playing, as SoundPlayer reads it; 1 once stopped.
    int state = 1;
    int gain;
    byte[] data;

    public Sound(byte[] data, int type) {
        init(data, type);
    }

    public void init(byte[] data, int type) {
        this.data = data;
        this.state = 1;
    }

    public void play(int loop) {
        this.state = 0;
        System.out.println("sound: " + this.data.length + " bytes, loop " + loop + ", gain " + this.gain);
    }

    public void stop() {
        this.state = 1;
    }

    public int getState() {
        return this.state;
    }

    public void setGain(int gain) {
        this.gain = gain;
    }
}
