/*
 * Wraps four platform Sound objects built from hex-encoded data and plays them by index, gated by
 * the enabled flag. playExclusive stops the sound it last started before playing a new one, while
 * playSound only plays a sound whose state is nonzero. stopAll also clears enabled, so later play
 * calls are ignored until enable is called. Every index is range-checked against soundCount.
 */
import com.nokia.mid.sound.Sound;

import java.io.InputStream;

public class SoundPlayer {
    Sound[] sounds;
    int soundCount;
    byte[] soundDataA;
    byte[] soundDataB;
    int currentSound;
    int enabled;
    InputStream in;
    byte[] bBuffer;
    static int soundOn = 0;
    static int soundOff = 1;
    static int disableSound = 0;

    /**
     * Reads until length bytes are in or the stream ends; an exception is swallowed and the stream
     * is not closed.
     */
    public void readFully(InputStream stream, byte[] buffer, int length) {
        try {
            int read = 0;
            int n;
            while (read < length && (n = stream.read(buffer, read, length - read)) > 0) {
                read += n;
            }
            // On a normal finish the stream is closed; if read throws, the close is skipped.
            stream.close();
        }
        catch (Exception ex) {
            return;
        }
    }

    public void playExclusive(int index, int volume) {
        // enabled is 1 when sound is on; out-of-range indices are ignored, not thrown.
        if (this.enabled == 1 && index >= 0 && index < this.soundCount) {
            try {
                // Stops the sound last started here, so a new exclusive sound cuts off the
                // previous one.
                this.sounds[this.currentSound].stop();
                this.sounds[index].play(volume);
                this.currentSound = index;
            }
            catch (Exception ex) {
                return;
            }
        }
    }

    public void playSound(int index, int volume) {
        if (this.enabled == 1 && index >= 0 && index < this.soundCount) {
            try {
                // A sound whose getState returns 0 is not played.
                if (this.sounds[index].getState() != 0) {
                    this.sounds[index].play(volume);
                }
            }
            catch (Exception ex) {
                return;
            }
        }
    }

    public void stopSound(int index) {
        // Unlike the play calls, stopping works even when disabled, and a null slot is skipped.
        if (index >= 0 && index < this.soundCount && this.sounds[index] != null) {
            this.sounds[index].stop();
        }
    }

    public int getSoundState(int index) {
        // Returns 0 for an out-of-range index or when getState throws, for example on a null slot.
        int state = 0;
        if (index >= 0 && index < this.soundCount) {
            try {
                state = this.sounds[index].getState();
            }
            catch (Exception ex) {
                return state;
            }
        }
        return state;
    }

    public void stopAll() {
        this.enabled = 0;
        for (int i = 0; i < this.soundCount; ++i) {
            if (this.sounds[i] != null) {
                this.sounds[i].stop();
            }
        }
    }

    public void enable() {
        this.enabled = 1;
    }

    public SoundPlayer(int activeSounds, int initialMuteState) {
        this.soundCount = 4;
        this.sounds = new Sound[this.soundCount];
        // initialMuteState 0 enables playback and 1 disables it, matching soundOn and soundOff.
        this.enabled = 1 - initialMuteState;
        // A failure part way through is ignored and leaves the later slots null, which the gain
        // loop and the stop calls skip; play and getState catch their exception.
        try {
            String soundTokenA = "024A3A5525B9A58DA404000D1E6986A06A0A2B0000";
            this.sounds[0] = new Sound(SoundPlayer.hexToBytes(soundTokenA), 1);
            this.sounds[0].init(SoundPlayer.hexToBytes(soundTokenA), 1);
            String soundTokenB = "024A3A5525B9D1C9BC04004D145A04E05A04E05A04E04204E0A2304918288C12460420460A23049181C81381081381C81381C81381081681381681381681380000";
            this.sounds[1] = new Sound(SoundPlayer.hexToBytes(soundTokenB), 1);
            this.sounds[1].init(SoundPlayer.hexToBytes(soundTokenB), 1);
            String soundTokenC = "024A3A59B58DD1BDB9940400064E0A310000";
            this.sounds[2] = new Sound(SoundPlayer.hexToBytes(soundTokenC), 1);
            this.sounds[2].init(SoundPlayer.hexToBytes(soundTokenC), 1);
            String soundTokenD = "024A3A59B58DD1BDB99404000A460460460A30C000";
            this.sounds[3] = new Sound(SoundPlayer.hexToBytes(soundTokenD), 1);
            this.sounds[3].init(SoundPlayer.hexToBytes(soundTokenD), 1);
        }
        catch (Exception ex) {
        }
        // Gain 255 is applied only when activeSounds equals soundOn (0).
        if (activeSounds == soundOn) {
            for (int i = 0; i < this.soundCount; ++i) {
                if (this.sounds[i] != null) {
                    this.sounds[i].setGain(255);
                }
            }
        }
        this.currentSound = 0;
    }

    private static byte[] hexToBytes(String hexString) {
        // Decodes two hex characters per byte, high nibble first, from digits and upper-case A-F:
        // "4A" gives 74. An odd length makes charAt(i + 1) throw StringIndexOutOfBoundsException.
        byte[] result = new byte[hexString.length() / 2];
        for (int i = 0; i < hexString.length(); i += 2) {
            char nibbleLow = hexString.charAt(i + 1);
            int lowValue = nibbleLow >= '0' && nibbleLow <= '9' ? nibbleLow - 48 : nibbleLow - 65 + 10;
            char nibbleHigh = hexString.charAt(i);
            byte highValue = nibbleHigh >= '0' && nibbleHigh <= '9' ? (byte)((nibbleHigh - 48) * 16 + lowValue) : (byte)((nibbleHigh - 65 + 10) * 16 + lowValue);
            result[i / 2] = highValue;
        }
        return result;
    }
}
