/*
 * Turns the device vibra on and off by mode, where 0 enables vibration and any other value
 * disables it.
 */
import com.nokia.mid.ui.DeviceControl;

public class VibrationController {
    boolean vibrationEnabled;

    public VibrationController(int mode) {
        if (mode == 0) {
            this.vibrationEnabled = true;
        } else {
            this.vibrationEnabled = false;
        }
    }

    public void vibrate(int intensity, int duration) {
        if (this.vibrationEnabled) {
            try {
                // Exceptions from the device call are swallowed.
                DeviceControl.startVibra(intensity, duration);
            }
            catch (Exception ex) {
                return;
            }
        }
    }

    public void stopVibration() {
        DeviceControl.stopVibra();
    }

    public void setVibrationMode(int mode) {
        if (mode == 0) {
            this.vibrationEnabled = true;
        } else {
            this.vibrationEnabled = false;
            // Disabling also stops any vibration already running.
            this.stopVibration();
        }
    }
}
