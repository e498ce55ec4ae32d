/*
 * Counts whole seconds on a java.util.Timer thread that fires once per second and skips ticks
 * while paused. The count is then split into minutes and seconds for display.
 */
import java.util.Timer;
import java.util.TimerTask;

public class ElapsedTimer extends TimerTask {
    volatile int seconds;
    volatile boolean paused;

    public synchronized void reset() {
        this.seconds = 0;
    }

    public int getSeconds() {
        // Gives seconds within the current minute: 125 total gives 5 here and 2 from getMinutes.
        return this.seconds % 60;
    }

    public int getMinutes() {
        return this.seconds / 60;
    }

    public synchronized void run() {
        if (!this.paused) {
            ++this.seconds;
        }
    }

    public void pause() {
        this.paused = true;
    }

    public void resume() {
        this.paused = false;
    }

    public ElapsedTimer(int delay) {
        this.seconds = 0;
        Timer timer = new Timer();
        // Scheduling happens in the constructor, so counting begins after delay milliseconds with
        // no separate start call.
        timer.scheduleAtFixedRate(this, delay, 1000L);
        this.paused = false;
    }

    public ElapsedTimer() {
        this.seconds = 0;
        Timer timer = new Timer();
        timer.scheduleAtFixedRate(this, 1000L, 1000L);
        this.paused = false;
    }
}
