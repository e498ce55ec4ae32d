/*
 * Checks the game's building blocks one class at a time, calling them as GameScreen does rather
 * than through play. One Phone is started and stopped at once for the whole class, so the game
 * object supplies its map, font renderer and sounds with no game loop changing fields. Tests write
 * GameScreen fields directly, and since the object is shared, values such as tilemap and player
 * position stay set for later tests. The sounds are stopped once all tests are done.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the jobs rest on, each class through the calls the game makes. */
public class RulesTest {
    static Phone phone;
    static GameScreen game;

    @BeforeClass
    public static void startStopped() {
        phone = new Phone();
        // Stopping before any test runs keeps the game loop from overwriting the fields the tests
        // set.
        phone.stop();
        game = phone.game;
    }

    @AfterClass
    public static void stopSound() {
        game.sound.stopAll();
    }

    @Test
    public void checkTilePassesTheListedTilesAndBlocksTheRestAndOutside() {
        // Loads a real 48 by 32 level map, so checkTile has cells to read.
        game.tilemap = new LevelView(game, 176, 220, "/lc_m1.map", 48, 32);
        int[] passable = {131, 133, 154, 159, 170, 175, 186, 191, 148, 149, 164, 165, 180, 181, 103, 106, 108, 109, 111, 138, 140, 141, 143, 126, 123};
        int[] blocking = {0, 1, 130, 132, 134, 150, 153, 160, 166, 169, 176, 185, 192, 224, 255, 102, 107, 110, 139, 142, 147};
        for (int tile : passable) {
            // Cell (5, 7) sits at index 5 + 7 * 48 = 341; the byte cast stores tile 255 as -1.
            game.tilemap.level_map[5 + 7 * 48] = (byte) tile;
            assertEquals("tile " + tile, 0, game.checkTile(5, 7));
        }
        for (int tile : blocking) {
            game.tilemap.level_map[5 + 7 * 48] = (byte) tile;
            assertEquals("tile " + tile, 1, game.checkTile(5, 7));
        }
        // The last cell passes, while any column outside 0 to 47 or row outside 0 to 31 is
        // blocked.
        assertEquals(0, game.checkTile(47, 31));
        assertEquals(1, game.checkTile(-1, 0));
        assertEquals(1, game.checkTile(0, -1));
        assertEquals(1, game.checkTile(48, 0));
        assertEquals(1, game.checkTile(0, 32));
    }

    @Test
    public void cellMarkerMarksPlatformsExitsAndTheEscapeLine() {
        byte[] grid = new byte[100];
        // The grid is 10 wide, so cell (5, 5) is index 55 and (1, 5) is index 51.
        CellMarker platform = new CellMarker(2, 5, 0, 0, grid, 10);
        // Cells (2, 5) and (5, 5) mark and return 1, and each call rewrites grid[55]; x 6 and row
        // 4 return 0.
        assertEquals(1, platform.markCell(2, 5, 3));
        assertEquals(-106, grid[55]);
        assertEquals(1, platform.markCell(5, 5, 3));
        assertEquals(0, platform.markCell(6, 5, 3));
        assertEquals(-90, grid[55]);
        assertEquals(0, platform.markCell(3, 4, 3));

        CellMarker exit = new CellMarker(2, 5, 1, 1, grid, 10);
        // With a third argument of 2 the exit marker returns 1, with 0 it returns 2, and x 1
        // returns 0.
        assertEquals(1, exit.markCell(3, 5, 2));
        assertEquals(-90, grid[51]);
        assertEquals(2, exit.markCell(3, 5, 0));
        assertEquals(-106, grid[51]);
        assertEquals(0, exit.markCell(1, 5, 0));
        // With -1 it returns 0 and leaves the planted 7 in grid[51] unchanged.
        grid[51] = 7;
        assertEquals(0, exit.markCell(3, 5, -1));
        assertEquals(7, grid[51]);

        CellMarker line = new CellMarker(10);
        // The line marker built with 10 returns 3 at row 9 and 0 at row 10.
        assertEquals(3, line.markCell(0, 9, 5));
        assertEquals(0, line.markCell(0, 10, 5));
    }

    @Test
    public void rowAnimationWaitsFiresAndRestores() {
        byte[] map = new byte[30];
        java.util.Arrays.fill(map, (byte) -102);
        // Starts at column 2, row 1 of a 10-wide map, so its first cell is index 12 and six cells
        // run to index 17.
        RowAnimation trap = new RowAnimation(2, 1, map, 10, 6, 40, 0);
        trap.advance();
        assertEquals(-32, map[12]);
        // After the first frame, update returns false 19 times and true on the 20th call.
        for (int i = 0; i < 19; i++) {
            assertFalse(trap.update());
        }
        assertTrue(trap.update());
        trap.advance();
        assertEquals(-31, map[12]);
        // Three more advances reach frame -30 at index 12, with -101 at the last cell, 17.
        for (int i = 0; i < 3; i++) {
            trap.advance();
        }
        assertEquals(-30, map[12]);
        assertEquals(-101, map[17]);
        assertTrue(trap.update());
        // After a stop request, one advance writes the fill value -102 back over 12 to 17 and
        // leaves 18 alone.
        trap.requestStop();
        trap.advance();
        for (int i = 12; i < 18; i++) {
            assertEquals(-102, map[i]);
        }
        assertEquals(-102, map[18]);

        // With the last argument 1, a stop request followed by one advance leaves -32 at index 22.
        RowAnimation right = new RowAnimation(0, 2, map, 10, 3, 40, 1);
        right.advance();
        assertEquals(-32, map[22]);
        right.requestStop();
        right.advance();
        assertEquals(-32, map[22]);
    }

    @Test
    public void scrollEffectMirrorsItsHalvesAndSweepsThePhases() {
        byte[] map = new byte[40];
        java.util.Arrays.fill(map, (byte) 7);
        // Covers rows 1 and 2 from column 1; the first render writes row 1 at columns 1 and 4 and
        // row 2 across columns 1 to 4, leaving index 15 as it was.
        ScrollEffect effect = new ScrollEffect(1, 1, map, 10, 2, 2, 0);
        effect.render();
        assertEquals(-122, map[11]);
        assertEquals(-122, map[14]);
        assertEquals(-125, map[21]);
        assertEquals(-125, map[22]);
        assertEquals(-128, map[23]);
        assertEquals(-128, map[24]);
        assertEquals(7, map[15]);
        // Two more renders move the phases along row 1 and change index 22 to -124.
        effect.render();
        effect.render();
        assertEquals(-122, map[11]);
        assertEquals(-125, map[12]);
        assertEquals(-128, map[13]);
        assertEquals(-124, map[22]);
        // Four more renders clear indexes 22 and 23 back to 7 while 21 keeps -125; restore returns
        // row 1 to 7.
        for (int i = 0; i < 4; i++) {
            effect.render();
        }
        assertEquals(7, map[22]);
        assertEquals(7, map[23]);
        assertEquals(-125, map[21]);
        effect.restore();
        for (int i = 11; i < 15; i++) {
            assertEquals(7, map[i]);
        }
    }

    @Test
    public void sparkleIsHarmlessBeforeItBurns() {
        Sparkle bar = new Sparkle(0, 0, null, 0, 0, 16, 64);
        // Once the bar starts its burn, it stays invisible for eight updates, then stays visible
        // until blinkState returns to 0.
        while (bar.blinkState == 0) {
            bar.update();
        }
        for (int i = 0; i < 7; i++) {
            assertFalse(bar.visible);
            bar.update();
        }
        assertFalse(bar.visible);
        bar.update();
        assertTrue(bar.visible);
        while (bar.blinkState != 0) {
            assertTrue(bar.visible);
            bar.update();
        }
        assertFalse(bar.visible);

        // With the extra argument 1 the sparkle is visible from the first update of its burn.
        Sparkle fire = new Sparkle(0, 0, null, 0, 0, 16, 56, 1);
        while (fire.blinkState == 0) {
            assertFalse(fire.visible);
            fire.update();
        }
        assertTrue(fire.visible);
    }

    @Test
    public void elapsedTimerCountsMinutesAndSecondsUnlessPaused() {
        ElapsedTimer timer = new ElapsedTimer();
        // Cancelling stops the scheduled ticks, so only direct run calls count.
        timer.cancel();
        for (int i = 0; i < 125; i++) {
            // 125 runs give 2 minutes and 5 seconds, as 125 = 2 * 60 + 5.
            timer.run();
        }
        assertEquals(2, timer.getMinutes());
        assertEquals(5, timer.getSeconds());
        timer.pause();
        timer.run();
        assertEquals(5, timer.getSeconds());
        timer.resume();
        timer.run();
        assertEquals(6, timer.getSeconds());
        timer.reset();
        assertEquals(0, timer.getMinutes());
        assertEquals(0, timer.getSeconds());
    }

    /** The first column drawText lights in a 120-wide line. */
    int firstLit(String text, int alignment) {
        // Draws on a black 120 by 8 image and scans row 2 for the first lit pixel.
        Image line = Image.createImage(120, 8);
        Graphics g = line.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 120, 8);
        game.textRenderer.drawText(text, 0, 120, 0, g, 0, alignment);
        int[] row = new int[120];
        line.getRGB(row, 0, 120, 0, 2, 120, 1);
        int x = 0;
        while ((row[x] & 0xffffff) == 0) {
            x++;
        }
        return x;
    }

    @Test
    public void fontRendererCentresOnTheWidthWithANarrowI() {
        // Centred, "hi" starts at x 55 and "h!" at 54, so "i" is drawn narrower than "!"; a
        // leading space shifts left-aligned text by 6.
        assertEquals(55, firstLit("hi", FontRenderer.centerAlign));
        assertEquals(54, firstLit("h!", FontRenderer.centerAlign));
        assertEquals(0, firstLit("hi", FontRenderer.leftAlign));
        assertEquals(6, firstLit(" hi", FontRenderer.leftAlign));
    }

    @Test
    public void tileMapViewKeepsEachMapCellInItsRingSlotAfterAScrollAndClampsInsideTheMap() {
        // The map is 64 by 30, with each cell holding its own index, so any cache slot can be
        // checked against the map.
        byte[] map = new byte[64 * 30];
        for (int i = 0; i < map.length; i++) {
            map[i] = (byte) i;
        }
        TileMapView view = new TileMapView();
        view.createBuffer(176, 202);
        view.setMap(map, 64, 30, Image.createImage(128, 128), 16);
        int[][] scrolls = {{200, 16}, {333, 9}, {0, 0}};
        for (int[] scroll : scrolls) {
            view.scrollTo(scroll[0], scroll[1]);
            // Cells are 8 pixels, and after each scroll the map cell at (col, row) must sit in the
            // cache slot at (col % cacheCols, row % cacheRows).
            for (int row = scroll[1] / 8; row < scroll[1] / 8 + view.cacheRows; row++) {
                for (int col = scroll[0] / 8; col < scroll[0] / 8 + view.cacheCols; col++) {
                    assertEquals(map[row * 64 + col], view.cache[row % view.cacheRows * view.cacheCols + col % view.cacheCols]);
                }
            }
        }
        // An offset far past the map is clamped to 335 and 31.
        view.scrollToClamped(1000, 1000);
        assertEquals(335, view.scrollX);
        assertEquals(31, view.scrollY);
    }

    /**
     * Counts onHit calls, so a test can see each time a sprite is taken.
     */
    static class Layer extends SpriteLayer {
        int hits;

        Layer() {
            super(2, null, 0, 0, 8, 16, game);
        }

        public void onHit() {
            hits++;
        }
    }

    /** Whether the lander at (x, y) takes a sprite at (100, 100). */
    boolean takes(int x, int y) {
        Layer layer = new Layer();
        layer.addSprite(100, 100);
        game.player_position_x = x;
        game.player_position_y = y;
        layer.checkCollision();
        return layer.hits == 1;
    }

    @Test
    public void spriteLayerCountsTouchingEdgesAsOverlap() {
        // A hit is counted from x 80 to 106 and from y 84 to 116, and one pixel beyond either end
        // misses, so touching edges count as overlap.
        assertTrue(takes(80, 100));
        assertFalse(takes(79, 100));
        assertTrue(takes(106, 100));
        assertFalse(takes(107, 100));
        assertTrue(takes(90, 84));
        assertFalse(takes(90, 83));
        assertTrue(takes(90, 116));
        assertFalse(takes(90, 117));

        game.player_position_y = 100;
        Layer layer = new Layer();
        layer.addSprite(100, 100);
        layer.addSprite(100, 100);
        layer.addSprite(0, 0);
        // The two sprites at (100, 100) are each taken once across two checks, and reviveAll makes
        // both takeable again.
        layer.checkCollision();
        layer.checkCollision();
        assertEquals(2, layer.hits);
        layer.reviveAll();
        layer.checkCollision();
        assertEquals(4, layer.hits);
    }
}
