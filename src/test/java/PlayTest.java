/*
 * Plays the game from the menu through Phone and checks flight, pickups, hazards, crashes, level
 * changes, pause, the cheat and the HUD by reading GameScreen fields and pixels of the last drawn
 * frame. Phone.place sets position and clears speed while holding the game's lock, so each move
 * lands between two passes of the game loop. Waits poll through Phone.waitFor for up to 30
 * seconds, and frame counts come from the display's repaint listener. Each test gets a new Phone,
 * and the @After method stops the loop and the MIDlet.
 */
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The jobs of play, each started from the menu as the player starts it. */
public class PlayTest {
    Phone phone = new Phone();
    GameScreen game = phone.game;

    @After
    public void stop() {
        phone.stop();
    }

    /**
     * Types the key sequence that unlocks the cheat; any test that uses the cheat's '4' or '7'
     * keys calls this first.
     */
    void cheat() {
        phone.type("#43377727773*1");
        assertEquals(1, game.cheatUnlocked);
    }

    /** The cheat's level skip: waits for the next level to play. */
    void skip(int next) {
        // Waits for both the new level index and play, since the level is loading for a while
        // after the index changes.
        phone.type("7");
        Phone.waitFor(() -> game.Level == next && phone.playing());
    }

    @Test
    public void keysFlyTheLanderAndTheCameraFollows() {
        phone.startPlay();
        assertEquals(52, game.camera_position_set_y);
        // Holding right from x 300 until 360 sets the camera target to 200; flying left to 0
        // brings it to 0, and both runs together use more than 60 units of the 165 fuel.
        phone.place(300, 70);
        phone.hold('6', () -> game.player_position_x == 360);
        assertEquals(200, game.camera_position_set_x);
        phone.hold('4', () -> game.player_position_x == 0);
        assertEquals(0, game.camera_position_set_x);
        assertTrue(game.fuel < 165 - 60);

        int fuel = game.fuel;
        int y = game.player_position_y;
        int frames = phone.frames;
        phone.press('2');
        phone.frames(10);
        phone.release('2');
        // Upward thrust costs about one fuel per drawn frame: fuel used and frames drawn may
        // differ by at most 2.
        assertTrue(Math.abs(fuel - game.fuel - (phone.frames - frames)) <= 2);
        assertTrue(game.player_position_y < y);

        // Counts the frames gravity alone needs to take vertical speed from 0 to 6.
        Phone.waitFor(() -> game.player_speed_y == 0);
        int gravity = phone.frames;
        Phone.waitFor(() -> game.player_speed_y == 6);
        gravity = phone.frames - gravity;
        phone.hold('2', () -> game.player_speed_y == -10);
        Phone.waitFor(() -> game.player_speed_y == 0);
        fuel = game.fuel;
        int down = phone.frames;
        // From rest, holding '8' reaches speed 6 in fewer frames than gravity does, and it costs
        // no fuel.
        phone.hold('8', () -> game.player_speed_y >= 6);
        assertTrue(phone.frames - down < gravity);
        assertEquals(fuel, game.fuel);

        // Burning all the fuel carries the lander to y 0, where the camera target is 0; after that
        // '2' no longer lifts it, so it falls past y 20.
        phone.hold('2', () -> game.fuel == 0);
        Phone.waitFor(() -> game.player_position_y == 0);
        assertEquals(0, game.camera_position_set_y);
        phone.press('2');
        Phone.waitFor(() -> game.player_position_y > 20);
        phone.release('2');
        assertEquals(0, game.fuel);
    }

    @Test
    public void collectablesAreTakenOnce() {
        phone.startPlay();
        // Fuel rises from 165 to 215, lives from 10 to 15, and the one item is taken.
        phone.place(300, 165);
        Phone.waitFor(() -> game.fuel == 215);
        phone.place(256, 40);
        Phone.waitFor(() -> game.lives == 15);
        phone.place(270, 100);
        Phone.waitFor(() -> game.itemsLeft == 0);
        // Revisiting both spots gives nothing more, and none of the three layers keeps its first
        // sprite active.
        phone.place(300, 165);
        phone.frames(2);
        phone.place(256, 40);
        phone.frames(2);
        assertEquals(215, game.fuel);
        assertEquals(15, game.lives);
        assertFalse(game.bonusLayer1.active[0] || game.bonusLayer2.active[0] || game.bonusLayer3.active[0]);
    }

    @Test
    public void hazardsCostALifeAndTrapsPushDown() {
        phone.toMenu();
        // Two steps down turn vibration on and two steps up return to start, so the hit below
        // calls the vibra.
        phone.menuKey('8');
        phone.menuKey('8');
        phone.menuKey('5');
        phone.menuKey('2');
        phone.menuKey('2');
        phone.menuKey('5');
        Phone.waitFor(phone::playing);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Collects what the vibra call prints; the finally block restores the console even if the
        // wait times out.
        System.setOut(new PrintStream(printed, true));
        try {
            phone.place(150, 200);
            Phone.waitFor(() -> game.lives < 10);
        } finally {
            System.setOut(out);
        }
        // Reads under the game's lock so lives, speed and position all come from one pass.
        synchronized (game) {
            assertEquals(9, game.lives);
            // The hazard costs one life and pushes the lander upward, clear of it.
            assertTrue(game.player_speed_y < 0);
            assertTrue(game.player_position_y < 248);
        }
        assertTrue(printed.toString().contains("vibra on: 100 for 100 ms"));

        // At this spot a trap pushes the lander down at speed 15.
        phone.place(200, 184);
        Phone.waitFor(() -> game.player_speed_y == 15);

        cheat();
        skip(1);
        Sparkle flame = game.flames[0];
        // On level index 1, the lander is placed while the first flame is off and its timer is
        // past 5; it loses no life for three frames.
        Phone.waitFor(() -> flame.blinkState == 0 && flame.blinkTimer > 5);
        phone.place(130, 40);
        phone.frames(3);
        assertEquals(10, game.lives);
        // Places the lander again every five frames until the flame burns, which must cost a life.
        Phone.waitFor(() -> {
            phone.place(130, 40);
            phone.frames(5);
            return game.lives < 10;
        });
    }

    @Test
    public void lastLifeExplodesAndRestartsTheLevel() {
        phone.startPlay();
        // Taking the fuel pickup first shows that the restart puts it back.
        phone.place(300, 165);
        Phone.waitFor(() -> !game.bonusLayer1.active[0]);
        phone.place(150, 200);
        // Expects crash state 2 to show refresh frames 8 and then 9, with both fields read from
        // one pass under the lock.
        for (int frame = 8; frame < 10; frame++) {
            int shown = frame;
            Phone.waitFor(() -> {
                synchronized (game) {
                    return game.crashState == 2 && game.refresh == shown;
                }
            });
        }
        Phone.waitFor(() -> game.crashState == 0);
        synchronized (game) {
            // After the restart the lander is back at start x 68, and lives, fuel, the pickup and
            // the item count are back to their level starts.
            assertEquals(68, game.player_previous_x);
            assertEquals(10, game.lives);
            assertEquals(165, game.fuel);
            assertTrue(game.bonusLayer1.active[0]);
            assertEquals(1, game.itemsLeft);
        }
    }

    @Test
    public void landingWithAllItemsLoadsTheNextLevel() {
        phone.startPlay();
        // Flying over the item on the way, the lander lands with itemsLeft at 0, so the next level
        // (index 1) loads with start (52, 460).
        phone.place(250, 100);
        Phone.waitFor(() -> game.dead == 1);
        assertEquals("landed", game.message);
        assertEquals(0, game.itemsLeft);
        Phone.waitFor(() -> game.Level == 1 && game.tilemap.timeleft > 0);
        Phone.waitFor(phone::playing);
        assertEquals(52, game.start_position_x);
        assertEquals(460, game.start_position_y);
    }

    @Test
    public void escapingTheSixthLevelShowsTheStoryThenANewGameStartsAtLevelOne() {
        phone.startPlay();
        cheat();
        // Skips to level index 5, then thrusts up from (180, 120) until the game ends with
        // "escaped".
        for (int level = 1; level <= 5; level++) {
            skip(level);
        }
        phone.place(180, 120);
        phone.hold('2', () -> game.dead == 1);
        assertEquals("escaped", game.message);
        // After the escape, input returns to 1 on the story slides (subMenu 1) rather than the
        // main list.
        Phone.waitFor(() -> game.input == 1);
        assertEquals(1, game.menu.subMenu);
        assertTrue(game.menu.slideFrames > 0);
        phone.toMenu();
        // A '7' typed in the menu does not carry into the new game, which still starts at level
        // index 0.
        phone.type("7");
        phone.menuKey('5');
        Phone.waitFor(() -> game.tilemap != null && game.tilemap.timeleft > 0);
        assertEquals(0, game.Level);
        Phone.waitFor(phone::playing);
        assertEquals(0, game.Level);
    }

    @Test
    public void pauseStopsPlayAndTheTimerUntilContinueAndAPhonePauseKeepsTheGame() throws Exception {
        phone.startPlay();
        // Both '*' and -6 pause; -6 goes through menuKey so that the game thread has taken it
        // before the check.
        int[] pauseKeys = {'*', -6};
        for (int key : pauseKeys) {
            phone.place(150, 100);
            phone.frames(2);
            // Pixel (17, 32) is grey 0x878787 only on the pause screen.
            assertNotEquals(0x878787, phone.pixel(17, 32));
            if (key == '*') {
                phone.type("*");
            } else {
                phone.menuKey(key);
            }
            assertEquals(1, game.paused);
            int y = game.player_position_y;
            int seconds = game.controller.seconds;
            // Over 120 frames neither position nor timer seconds change while paused; '5' then
            // resumes and the lander falls again.
            phone.frames(120);
            assertEquals(y, game.player_position_y);
            assertEquals(seconds, game.controller.seconds);
            assertEquals(0x878787, phone.pixel(17, 32));
            phone.menuKey('5');
            assertEquals(0, game.paused);
            Phone.waitFor(() -> game.player_position_y > y);
        }
        // A pause and resume from the emulator keeps the same GameScreen on the display and play
        // going.
        MIDletBridge.getMIDletAccess(phone.midlet).pauseApp();
        MIDletBridge.getMIDletAccess(phone.midlet).startApp();
        assertEquals(game, phone.midlet.gameScreen);
        assertEquals(game, Display.getDisplay(phone.midlet).getCurrent());
        assertTrue(phone.playing());
    }

    @Test
    public void cheatRefillsAndSkipsEveryLevelThenWraps() {
        phone.startPlay();
        cheat();
        // The cheat sets lives to 100 and fuel to 200; its '4' key refills fuel after some is
        // burned.
        assertEquals(100, game.lives);
        assertEquals(200, game.fuel);
        phone.hold('2', () -> game.fuel < 190);
        phone.type("4");
        assertTrue(game.fuel > 190);
        // The skip comes from the display's event thread; it waits while a pass of the game loop
        // runs, so no pass finds the map released.
        Thread[] events = new Thread[1];
        // Records which thread is the display's event thread, so the wait below can see it
        // blocked.
        Display.getDisplay(phone.midlet).callSerially(() -> events[0] = Thread.currentThread());
        phone.sync();
        synchronized (game) {
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed('7');
            Phone.waitFor(() -> game.tilemap.level_map == null || events[0].getState() == Thread.State.BLOCKED);
            // The map is still present after the event thread blocked, so the level skip did not
            // run during this pass.
            assertNotNull(game.tilemap.level_map);
        }
        phone.release('7');
        Phone.waitFor(() -> game.Level == 1 && phone.playing());
        // Skips 2, 3, 4, 5, 0, 1 in turn: past index 5 the cheat wraps to level index 0, and the
        // game thread keeps running.
        for (int level = 2; level <= 7; level++) {
            skip(level % 6);
        }
        assertTrue(game.gmain.isAlive());
    }

    @Test
    public void hudDrawsFuelLivesItemsAndTime() {
        phone.startPlay();
        Phone.waitFor(() -> game.controller.seconds >= 1);
        phone.frames(2);
        // The HUD's elapsed seconds follow the timer after at least one second.
        assertTrue(game.elapsedSeconds >= 1);
        // The fuel bar on row 207 is fuel >> 2 pixels long, 165 >> 2 = 41; the lives bar on row
        // 217 is 4 pixels per life, 40.
        assertEquals(165 >> 2, barLength(207));
        assertEquals(10 * 4, barLength(217));
        phone.place(300, 165);
        Phone.waitFor(() -> game.fuel == 215);
        phone.frames(2);
        assertEquals(215 >> 2, barLength(207));
        // The pixel one right and one down from each digit position has the bar colour, so the
        // digits are drawn in that colour.
        int bar = phone.pixel(78, 207);
        int[][] digits = {{38, 208}, {28, 206}, {33, 206}, {41, 206}, {46, 206}};
        for (int[] digit : digits) {
            assertEquals(bar, phone.pixel(digit[0] + 1, digit[1] + 1));
        }
    }

    /** How many pixels of the bar colour row y holds from x = 78. */
    int barLength(int y) {
        // The colour at x 78 sets the bar colour; the count stops at the first other pixel.
        int bar = phone.pixel(78, y);
        int x = 78;
        while (phone.pixel(x, y) == bar) {
            x++;
        }
        return x - 78;
    }
}
