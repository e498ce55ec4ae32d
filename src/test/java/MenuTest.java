/*
 * Drives start-up and the main menu through Phone, sending keypad codes to the emulated display
 * and reading GameScreen's menu fields after each key. JUnit builds a new instance for each test,
 * so the field initializers launch a fresh MIDlet every time, and the @After method ends its game
 * loop and MIDlet. Menu keys go through Phone.menuKey, which holds a key until the game thread has
 * taken it, so each assertion after it sees the handled state. The exit test restarts the MIDlet
 * in the same emulator to read the saved toggles back.
 */
import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The jobs before play: start, menu, the two toggles, help and exit. */
public class MenuTest {
    Phone phone = new Phone();
    /**
     * Captured once, so it must be read again after phone.restart(), which picks up a new
     * GameScreen.
     */
    GameScreen game = phone.game;

    @After
    public void stop() {
        phone.stop();
    }

    /**
     * Two labels are stored per item, and the item's value picks one: item 2 with value 1 reads
     * menuLabels[5].
     */
    String label(int item) {
        return GameText.menuLabels[item * 2 + game.menu.menuValues[item]];
    }

    @Test
    public void startShowsLogoThenIntroThenMenu() {
        assertNotNull(phone.midlet.logoCanvas.logo);
        Phone.waitFor(() -> Display.getDisplay(phone.midlet).getCurrent() == game);
        // Records the slide count, then waits for it to drop by more than two, which shows the
        // intro advancing without a key.
        int frame = game.menu.slideFrames;
        Phone.waitFor(() -> game.menu.slideFrames < frame - 2);
        assertEquals(0, game.menu.subMenu);
        assertEquals(1, game.input);
        // toMenu skips the intro with '1'; three more frames confirm that the slide has finished
        // and the main list (state 0) shows.
        phone.toMenu();
        phone.frames(3);
        assertEquals(0, game.menu.slideFrames);
        assertEquals(0, game.menu.menuState);
    }

    @Test
    public void menuMovesWithinItemsAndStartCountsDownToLevelOne() {
        phone.toMenu();
        // '8' and -2 both move down; six moves from item 0 end at 4, so the selection stops at the
        // last item.
        for (int i = 0; i < 6; i++) {
            phone.menuKey(i % 2 == 0 ? '8' : -2);
        }
        assertEquals(4, game.menu.selectedItem);
        // Likewise '2' and -1 move up and stop at item 0.
        for (int i = 0; i < 6; i++) {
            phone.menuKey(i % 2 == 0 ? '2' : -1);
        }
        assertEquals(0, game.menu.selectedItem);
        phone.menuKey('5');
        // timeleft counts down while the level loads; Phone.playing needs it at -1 with dead at 0.
        Phone.waitFor(() -> game.tilemap != null && game.tilemap.timeleft > 0);
        Phone.waitFor(phone::playing);
        assertEquals(0, game.Level);
        assertEquals(68, game.start_position_x);
        assertEquals(200, game.start_position_y);
        assertEquals(10, game.lives);
        assertEquals(165, game.fuel);
    }

    @Test
    public void soundItemTurnsSoundOffAndOn() {
        phone.toMenu();
        assertEquals("sound on", label(1));
        // One step down to the sound item, then choose it.
        phone.menuKey('8');
        phone.menuKey('5');
        assertEquals("sound off", label(1));
        assertEquals(0, game.sound.enabled);
        // Turning sound off leaves every loaded sound in stopped state 1.
        for (int i = 0; i < game.sound.soundCount; i++) {
            assertEquals(1, game.sound.sounds[i].getState());
        }
        // -7 also chooses the selected item, toggling sound back on.
        phone.menuKey(-7);
        assertEquals("sound on", label(1));
        assertEquals(1, game.sound.enabled);
    }

    @Test
    public void vibraItemSwitchesVibrationOnAndOff() {
        phone.toMenu();
        assertEquals("vibra off", label(2));
        assertFalse(game.effects.vibrationEnabled);
        phone.menuKey('8');
        phone.menuKey('8');
        phone.menuKey('5');
        assertEquals("vibra on", label(2));
        assertTrue(game.effects.vibrationEnabled);
        // Choosing again toggles the item back without moving the selection.
        phone.menuKey('5');
        assertFalse(game.effects.vibrationEnabled);
    }

    @Test
    public void helpScrollsWithinItsTextAndReturns() {
        phone.toMenu();
        for (int i = 0; i < 3; i++) {
            phone.menuKey('8');
        }
        phone.menuKey('5');
        assertEquals(1, game.menu.menuState);
        // The lowest scroll offset is 10 pixels per help line less 50; twenty lines would give
        // 150.
        int last = GameText.helpText.length * 10 - 50;
        phone.hold('8', () -> game.menu.scrollOffset == last);
        // Holding five frames past the end shows that scrolling stops there; the same is done at
        // the top below.
        phone.press('8');
        phone.frames(5);
        phone.release('8');
        assertEquals(last, game.menu.scrollOffset);
        phone.press('2');
        Phone.waitFor(() -> game.menu.scrollOffset == 0);
        phone.frames(5);
        phone.release('2');
        assertEquals(0, game.menu.scrollOffset);
        phone.menuKey('5');
        assertEquals(0, game.menu.menuState);
        assertEquals(3, game.menu.selectedItem);
    }

    @Test
    public void exitSavesBothTogglesForTheNextStart() {
        phone.toMenu();
        // Sound is turned off, vibration on, then two steps down reach exit (item 4), which is
        // chosen.
        phone.menuKey('8');
        phone.menuKey('5');
        phone.menuKey('8');
        phone.menuKey('5');
        phone.menuKey('8');
        phone.menuKey('8');
        phone.menuKey('5');
        assertTrue(phone.midlet != org.microemu.MIDletBridge.getCurrentMIDlet());
        // Saved as soundMode 1 with vibrationMode 0, which the restart reads back as "sound off"
        // and "vibra on".
        assertEquals(1, phone.midlet.saveData[0]);
        assertEquals(0, phone.midlet.saveData[1]);

        // The record store lives in emulator memory, so it survives this restart within one
        // emulator.
        phone.restart();
        game = phone.game;
        assertEquals(1, game.soundMode);
        assertEquals(0, game.vibrationMode);
        phone.toMenu();
        assertEquals("sound off", label(1));
        assertEquals("vibra on", label(2));
    }
}
