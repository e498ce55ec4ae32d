/*
 * Holds a level's images and tile map and draws the play screen from values read straight out of
 * the shared GameScreen each frame. The six-argument constructor loads the tile, ship, effect and
 * HUD images and then the map bytes. loadLevel loads the per-level background, and initMapRenderer
 * must build a TileMapView over level_map before drawWorld can scroll and paint it. release drops
 * the map and renderer and zeroes the game's trap and scroll counts, and most loading steps
 * request garbage collection after dropping references.
 */
import com.nokia.mid.ui.DirectGraphics;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LevelView {
    GameScreen game;
    Image tiles;
    Image levelImage;
    int screenWidth;
    int screenHeight;
    int hudY;
    byte[] level_map;
    int tileSize;
    int level_size_w;
    int level_size_h;
    int mapWidth;
    int mapHeight;
    int levelWidth;
    int levelHeight;
    TileMapView mapRenderer;
    Image shipImage = null;
    Image itemsImage;
    Image flameImage;
    Image fireBarImage;
    Image panelImage;
    Image barsImage;
    int timeleft;

    DirectGraphics directGraphics;


    public void loadMap(String mapName, int width, int height) {
        release();
        this.mapWidth = width;
        this.mapHeight = height;
        // Gives the pixel size of the map at 8 pixels per cell; height counts the three padding
        // rows, so a 20x10 map is 160 by 104 pixels.
        this.level_size_w = this.mapWidth * 8;
        this.level_size_h = (this.mapHeight + 3) * 8;
        // the map buffer keeps three extra rows below the loaded data
        this.level_map = new byte[this.mapWidth * (this.mapHeight + 3)];
        InputStream mapStream = this.getClass().getResourceAsStream(mapName);
        // Only width*height bytes are read, so the padding rows keep the zero a new byte array
        // starts with.
        this.readFully(mapStream, this.level_map, this.mapWidth * this.mapHeight);
        System.gc();
        this.levelWidth = width;
        this.levelHeight = height;
    }

    /**
     * Also zeroes the game's trap and scroll effect counts, so they restart together with the map.
     */
    public void release() {
        this.mapRenderer = null;
        this.game.trapCount = 0;
        this.game.scrollEffectCount = 0;
        this.level_map = null;
        System.gc();
    }

    public void loadLevel(int levelNumber) {
        // An existing renderer means a map is still held, so the renderer and level_map are
        // dropped first.
        if (this.mapRenderer != null) {
            this.release();
        }
        try {
            // Image names are 1-based: levelNumber 0 loads /level1-7210.png. A failed load is
            // ignored and leaves the previous levelImage in place.
            this.levelImage = Image.createImage("/level" + (levelNumber + 1) + "-7210.png");
        }
        catch (IOException e) {
        }
        System.gc();
        this.timeleft = 30;
    }

    public void unloadLevel() {
        this.levelImage = null;
        System.gc();
    }

    /**
     * Must follow loadMap, since it reads level_map. The old renderer is dropped and collection
     * requested before the new buffer is allocated.
     */
    public void initMapRenderer() {
        this.mapRenderer = null;
        System.gc();
        this.mapRenderer = new TileMapView();
        // The view buffer is 18 pixels shorter than the screen.
        this.mapRenderer.createBuffer(this.screenWidth, this.screenHeight - 18);
        // Height + 3 matches the padded rows in level_map.
        this.mapRenderer.setMap(this.level_map, this.levelWidth, this.levelHeight + 3, this.tiles, 16);
    }

    public void drawBackground(Graphics g, int n) {
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        g.drawImage(this.levelImage, 0, 0, 20);
    }

    public void readFully(InputStream stream, byte[] buffer, int length) {
        try {
            int read = 0;
            int n;
            // Loops because one read may return fewer bytes than asked. It stops once length bytes
            // are in or read returns 0 or -1 at end of stream. A null stream or read error lands
            // in the catch and leaves the rest of the buffer untouched.
            while (read < length && (n = stream.read(buffer, read, length - read)) > 0) {
                read += n;
            }
            stream.close();
        }
        catch (Exception ex) {
            return;
        }
    }

    public LevelView(GameScreen game, int screenWidth, int screenHeight) {
        this.itemsImage = null;
        this.flameImage = null;
        this.fireBarImage = null;
        this.panelImage = null;
        this.barsImage = null;
        this.game = game;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        // hudY starts at the bottom edge, so drawHud places the panel flush with the screen
        // bottom.
        this.hudY = this.screenHeight;
        System.gc();
    }

    public LevelView(GameScreen game, int screenWidth, int screenHeight, String mapName, int width, int height) {
        this.panelImage = null;
        this.flameImage = null;
        this.fireBarImage = null;
        this.itemsImage = null;
        this.barsImage = null;
        System.gc();
        this.game = game;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.hudY = this.screenHeight;
        try {
            this.tiles = Image.createImage("/tiles.png");
            this.shipImage = Image.createImage("/nau.png");
            this.flameImage = Image.createImage("/flamarada.png");
            this.fireBarImage = Image.createImage("/barrafoc.png");
            this.itemsImage = Image.createImage("/items.png");
            this.panelImage = Image.createImage("/marcador_7210.png");
            this.barsImage = Image.createImage("/barres_7650.png");
        }
        catch (IOException ex) {
        }
        // A failed image load skips the remaining loads in the try and leaves those fields null;
        // the map is loaded regardless.
        this.loadMap(mapName, width, height);
        System.gc();
    }

    public void drawWorld(Graphics g) {
        // The renderer is scrolled to the camera before painting. The ship's world position minus
        // the camera puts it in screen coordinates.
        this.mapRenderer.scrollTo(this.game.camera_position_set_x, this.game.camera_position_set_y);
        this.mapRenderer.paint(g, 0);
        this.drawShip(this.game.refresh, this.game.player_position_x - this.game.camera_position_set_x, this.game.player_position_y - this.game.camera_position_set_y, g);
    }

    public void drawEntities(Graphics g) {
        for (int i = 0; i < this.game.flameCount; ++i) {
            this.game.flames[i].draw(g, this.game.camera_position_set_x, this.game.camera_position_set_y);
        }
    }


    public void drawShip(int state, int x, int y, Graphics g) {
        int section = 24;
        g.setClip(x, y, section, section);
        // The ship sheet holds 24-pixel frames side by side; state 2 shifts the sheet 48 pixels
        // left so the third frame shows in the 24x24 clip.
        g.drawImage(this.shipImage, x - state * section, y, 20);
        // Resets the clip to the full screen so later drawing is not confined to the ship square.
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
    }

    /**
     * Each time value is shown as two 6-pixel digit cells cut from barsImage by clipping:
     * elapsedSeconds 47 gives tens 4 and units 7.
     */
    public void drawHud(Graphics g) {
        int u = this.game.elapsedSeconds / 10;
        int order = this.game.elapsedMinutes / 10;
        int i = this.game.elapsedSeconds % 10;
        int j = this.game.elapsedMinutes % 10;
        g.setClip(0, 0, this.screenWidth, this.hudY);
        g.drawImage(this.panelImage, 0, this.hudY - this.panelImage.getHeight(), 20);
        // Bar lengths come from the clip width: fuel >> 2 pixels, so fuel 200 shows 50 pixels;
        // lives take 4 pixels each.
        g.setClip(78, this.screenHeight - 40 + 24, this.game.fuel >> 2, 10);
        g.drawImage(this.barsImage, 8, this.screenHeight - 40 + 24 - 4, 20);
        g.setClip(78, this.screenHeight - 40 + 30, this.game.lives * 4, 10);
        g.drawImage(this.barsImage, -40, this.screenHeight - 40 + 30 - 4, 20);
        g.setClip(38, this.screenHeight - 40 + 24 + 4, 6, 7);
        // itemsLeft selects a 6-pixel digit cell: itemsLeft 3 shifts the sheet 18 pixels left.
        g.drawImage(this.barsImage, 38 - this.game.itemsLeft * 6, this.screenHeight - 40 + 24 + 4, 20);
        // Minute digits sit left of the 3-pixel separator at x 38, second digits right of it.
        g.setClip(28, this.screenHeight - 40 + 24 - 2, 6, 7);
        g.drawImage(this.barsImage, 28 - order * 6, this.screenHeight - 40 + 24 - 2, 20);
        g.setClip(28 + 5, this.screenHeight - 40 + 24 - 2, 6, 7);
        g.drawImage(this.barsImage, 28 + 5 - j * 6, this.screenHeight - 40 + 24 - 2, 20);
        g.setClip(28 + 7 + 3, this.screenHeight - 40 + 24 - 2, 3, 7);
        g.drawImage(this.barsImage, -24, this.screenHeight - 40 + 24 - 2, 20);
        g.setClip(28 + 13, this.screenHeight - 40 + 24 - 2, 6, 7);
        g.drawImage(this.barsImage, 28 + 13 - u * 6, this.screenHeight - 40 + 24 - 2, 20);
        g.setClip(28 + 18, this.screenHeight - 40 + 24 - 2, 6, 7);
        g.drawImage(this.barsImage, 28 + 18 - i * 6, this.screenHeight - 40 + 24 - 2, 20);
    }
}
