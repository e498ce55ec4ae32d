import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

import static org.junit.Assert.assertTrue;

/**
 * Starts landercolor the way the phone does, in headless MicroEmulator, hands keys to its
 * display as the keypad does and keeps the last frame the display drew.
 */
class Phone {
    landercolor midlet;
    GameScreen game;
    volatile int frames;
    volatile int[] screen;

    Phone() {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "landercolor"});
        started();
        try {
            Field context = DeviceFactory.getDevice().getDeviceDisplay().getClass().getDeclaredField("context");
            context.setAccessible(true);
            ((NoUiDisplayComponent) ((EmulatorContext) context.get(DeviceFactory.getDevice().getDeviceDisplay()))
                    .getDisplayComponent()).addDisplayRepaintListener(image -> {
                        this.screen = ((BufferedImage) ((J2SEMutableImage) image).getImage())
                                .getRGB(0, 0, 176, 220, null, 0, 176);
                        this.frames++;
                    });
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Picks up the MIDlet the emulator has just started. */
    void started() {
        this.midlet = (landercolor) MIDletBridge.getCurrentMIDlet();
        this.game = this.midlet.gameScreen;
    }

    /** Starts the MIDlet again in the same emulator, with the same record store. */
    void restart() {
        stop();
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        started();
    }

    /** Waits until the display's event thread has handled every key sent so far. */
    void sync() {
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(done::countDown);
        waitFor(() -> done.getCount() == 0);
    }

    void press(int key) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        sync();
    }

    void release(int key) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
        sync();
    }

    void type(String keys) {
        for (char key : keys.toCharArray()) {
            press(key);
            release(key);
        }
    }

    /** Holds the key until the condition holds, then lets it go. */
    void hold(int key, BooleanSupplier done) {
        press(key);
        waitFor(done);
        release(key);
    }

    /** A menu key, which the game takes once per press: held until the game thread has it. */
    void menuKey(int key) {
        hold(key, () -> this.game.keyCode == 255);
    }

    /** Waits for n more frames to be drawn. */
    void frames(int n) {
        int end = this.frames + n;
        waitFor(() -> this.frames >= end);
    }

    /** The colour at (x, y) of the last frame drawn, as 0xRRGGBB. */
    int pixel(int x, int y) {
        return this.screen[y * 176 + x] & 0xffffff;
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.yield();
        }
    }

    boolean playing() {
        return this.game.tilemap != null && this.game.tilemap.timeleft == -1 && this.game.dead == 0;
    }

    /** Skips the intro with any key, then chooses the selected menu item. */
    void toMenu() {
        type("1");
        waitFor(() -> this.game.menu.slideFrames == 0);
    }

    /** Chooses "start" and waits for level 1 to play. */
    void startPlay() {
        toMenu();
        menuKey('5');
        waitFor(this::playing);
    }

    /** Moves the lander, between two passes of the game loop. */
    void place(int x, int y) {
        synchronized (this.game) {
            this.game.player_position_x = x;
            this.game.player_position_y = y;
            this.game.player_speed_x = 0;
            this.game.player_speed_y = 0;
        }
    }

    /** Ends the game loop and the MIDlet, which saves nothing, so the next start has the defaults. */
    void stop() {
        this.game.gmain = null;
        this.game.controller.cancel();
        this.midlet.notifyDestroyed();
    }
}
