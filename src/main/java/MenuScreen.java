/*
 * Runs the intro sequence and the option menu, both drawn from slices of one intro image with text
 * through the game's FontRenderer. While slideFrames is nonzero, paint moves the picture pieces
 * and scrolls the crash or win story upward. Once slideFrames reaches zero, a panel slides up
 * showing either five toggle labels or the scrollable help text, depending on menuState. activate
 * writes the sound and vibration choices back into GameScreen, and resetScreen frees the level's
 * images and restarts the slide with the win story.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen {
    FontRenderer fontRenderer;
    GameScreen game;
    Image introImage;
    int selectedItem;
    int menuFlag;
    int menuState;
    byte[] menuValues;
    int panelY;
    int itemY;
    int itemCount;
    int scrollOffset;
    int subMenu;
    int slideFrames;
    int slideLength;
    int lastSlide;
    int screenWidth;
    int screenHeight;
    landercolor midlet;

    public MenuScreen(int width, int height, landercolor midlet, GameScreen game) {
        this.selectedItem = 0;
        this.menuFlag = 0;
        this.menuState = 0;
        this.panelY = 128;
        this.scrollOffset = 0;
        this.subMenu = 0;
        this.slideLength = 186;
        this.lastSlide = 0;
        this.game = game;
        this.midlet = midlet;
        // Shares the game's renderer, so GameScreen must have built textRenderer before this
        // constructor runs.
        this.fontRenderer = this.game.textRenderer;
        try {
            this.introImage = Image.createImage("/intro.png");
        }
        catch (IOException ex) {
        }
        this.slideFrames = this.slideLength;
        this.screenWidth = width;
        this.screenHeight = height;
        // Holds one 0-or-1 byte per item that picks one of a pair of labels, menuLabels[i*2 +
        // value]. Only items 1 and 2 change, seeded from the saved sound and vibration modes.
        this.menuValues = new byte[5];
        for (int i = 0; i < 5; ++i) {
            this.menuValues[i] = 0;
        }
        this.menuValues[1] = this.game.soundMode;
        this.menuValues[2] = this.game.vibrationMode;
        this.itemCount = GameText.helpText.length;
    }

    public void releaseImage() {
        this.introImage = null;
        System.gc();
    }

    public void paint(Graphics g) {
        if (this.slideFrames != 0) {
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
            g.drawImage(this.introImage, -1, -24, 20);
            // (slideLength - slideFrames) is the frame count so far; this piece moves left one
            // pixel every two frames, so after 40 frames it is drawn at x 73.
            g.setClip(93 - (this.slideLength - this.slideFrames >> 1), 0, 80, 75);
            g.drawImage(this.introImage, 93 - (this.slideLength - this.slideFrames >> 1), -154, 20);
            // This piece moves a full pixel per frame: after 40 frames its clip starts at x 109.
            g.setClip(0x95 - (this.slideLength - this.slideFrames), 40, 40, 40);
            g.drawImage(this.introImage, 65 - (this.slideLength - this.slideFrames), -138, 20);
            g.setClip(5, 15, 120, 20);
            g.drawImage(this.introImage, -1, 13, 20);
            g.setClip(0, 82, this.screenWidth, this.screenHeight - 82);
            int n = this.subMenu == 0 ? GameText.crashStory.length : GameText.winStory.length;
            for (int i = 0; i < n; ++i) {
                if (this.subMenu == 0) {
                    // Story lines start at y 140, 10 pixels apart, and rise one pixel per frame;
                    // after 100 frames the first line is at y 40.
                    this.fontRenderer.drawText(GameText.crashStory[i], 2, this.screenWidth - 2, 140 + i * 10 - (this.slideLength - this.slideFrames), g, 0, FontRenderer.centerAlign);
                    continue;
                }
                this.fontRenderer.drawText(GameText.winStory[i], 2, this.screenWidth - 2, 140 + i * 10 - (this.slideLength - this.slideFrames), g, 0, FontRenderer.centerAlign);
            }
            // lastSlide keeps the value before the decrement, so the still frame drawn after the
            // countdown ends uses the last animated position.
            this.lastSlide = this.slideFrames;
            --this.slideFrames;
            return;
        }
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        g.drawImage(this.introImage, -1, -23, 20);
        g.setClip(93 - (this.slideLength - this.lastSlide >> 1), 0, 80, 75);
        g.drawImage(this.introImage, 93 - (this.slideLength - this.lastSlide >> 1), -154, 20);
        if (this.subMenu == 0) {
            g.setClip(0x95 - (this.slideLength - this.lastSlide), 40, 40, 40);
            g.drawImage(this.introImage, 65 - (this.slideLength - this.lastSlide), -138, 20);
        }
        g.setClip(5, 15, 120, 20);
        g.drawImage(this.introImage, -1, 13, 20);
        g.setClip(16, this.panelY, this.screenWidth - -8, 83);
        g.clipRect(0, 32, this.screenWidth, this.screenHeight);
        g.setColor(135, 135, 135);
        g.fillRect(16, this.panelY + 12, this.screenWidth - 32, 59);
        g.setClip(6, this.panelY + 12, 122, 59);
        if (this.menuState == 0) {
            for (int i = 0; i < 5; ++i) {
                if (this.selectedItem == i) {
                    // The selected item uses color band 1 and the others band 0; rows are 10
                    // pixels apart starting 18 below panelY.
                    this.fontRenderer.drawText(GameText.menuLabels[i * 2 + this.menuValues[i]], 16, this.screenWidth - 32, 12 + i * 10 + 6 + this.panelY, g, 1, FontRenderer.centerAlign);
                    continue;
                }
                this.fontRenderer.drawText(GameText.menuLabels[i * 2 + this.menuValues[i]], 16, this.screenWidth - 32, 12 + i * 10 + 6 + this.panelY, g, 0, FontRenderer.centerAlign);
            }
        } else {
            for (int i = 0; i < this.itemCount; ++i) {
                this.itemY = this.panelY + 12 + i * 10 - this.scrollOffset;
                // Lines outside -10..168 are skipped; the clip set above still bounds what shows.
                if (this.itemY < -10 || this.itemY > 168) continue;
                this.fontRenderer.drawText(GameText.helpText[i], 20, this.screenWidth - 32, this.itemY, g, 1, FontRenderer.leftAlign);
            }
        }
        // slide the menu panel up until it reaches its resting place
        if (this.panelY > 46) {
            // Starting from 128 at two pixels per frame, the panel stops at 46 after 41 frames.
            this.panelY -= 2;
        }
    }

    public void moveUp() {
        if (this.selectedItem > 0) {
            --this.selectedItem;
        }
    }

    public void moveDown() {
        if (this.selectedItem < 4) {
            ++this.selectedItem;
        }
    }

    /**
     * After any choice the toggles are copied back to the game. Item 1 sets soundMode and
     * also turns sound off for value 1 and on for 0. Item 2 sets vibrationMode and the vibration
     * mode. Exit (item 4) also reaches this copy.
     */
    public void activate() {
        ElapsedTimer timer;
        switch (this.selectedItem) {
            case 0: {
                // When the intro has finished (slideFrames 0), item 0 sets it to -1 so paint takes
                // the animated path again. Otherwise it clears game.paused and resumes the clock.
                if (this.slideFrames == 0) {
                    this.slideFrames = -1;
                    break;
                }
                this.game.paused = 0;
                timer = this.game.controller;
                timer.resume();
                break;
            }
            case 1: {
                this.menuValues[1] = (byte)((this.menuValues[1] + 1) % 2);
                break;
            }
            case 2: {
                this.menuValues[2] = (byte)((this.menuValues[2] + 1) % 2);
                break;
            }
            case 3: {
                // Switches to the help text, scrolled back to the top.
                this.menuState = 1;
                this.scrollOffset = 0;
                break;
            }
            case 4: {
                this.midlet.exitGame();
            }
        }
        this.game.soundMode = this.menuValues[1];
        if (this.menuValues[1] == 1) {
            this.game.sound.stopAll();
        } else {
            this.game.sound.enable();
        }
        this.game.vibrationMode = this.menuValues[2];
        this.game.effects.setVibrationMode(this.menuValues[2]);
    }

    public void paintSubMenu(Graphics g) {
        // Draws the same option list and help text as paint, but at a fixed panel top of 31 and
        // with pauseMenuLabels in place of menuLabels.
        g.setClip(16, 31, this.screenWidth - 32, 83);
        g.clipRect(0, 31, this.screenWidth, this.screenHeight);
        g.setColor(135, 135, 135);
        g.fillRect(16, 31, this.screenWidth - 32, 64);
        g.setClip(16, 31, this.screenWidth - 32, 63);
        if (this.menuState == 0) {
            for (int i = 0; i < 5; ++i) {
                if (this.selectedItem == i) {
                    // Item rows start at y 39 (12 + 46 - 20 - 5 + 6) and are 10 pixels apart.
                    this.fontRenderer.drawText(GameText.pauseMenuLabels[i * 2 + this.menuValues[i]], 16, this.screenWidth - 32, 12 + i * 10 + 46 - 20 - 5 + 6, g, 1, FontRenderer.centerAlign);
                    continue;
                }
                this.fontRenderer.drawText(GameText.pauseMenuLabels[i * 2 + this.menuValues[i]], 16, this.screenWidth - 32, 12 + i * 10 + 46 - 20 - 5 + 6, g, 0, FontRenderer.centerAlign);
            }
        } else {
            for (int i = 0; i < this.itemCount; ++i) {
                this.itemY = 31 + i * 10 - this.scrollOffset;
                if (this.itemY < -10 || this.itemY > 168) continue;
                this.fontRenderer.drawText(GameText.helpText[i], 20, this.screenWidth - 32, this.itemY, g, 1, FontRenderer.leftAlign);
            }
        }
    }

    public void resetScreen() {
        // Drops the level view and its large images and requests collection before /intro.png is
        // loaded again.
        this.game.tilemap.release();
        this.game.tilemap.shipImage = null;
        this.game.tilemap.panelImage = null;
        this.game.tilemap.flameImage = null;
        this.game.tilemap.fireBarImage = null;
        this.game.tilemap = null;
        System.gc();
        try {
            this.introImage = Image.createImage("/intro.png");
        }
        catch (Exception ex) {
        }
        this.game.input = 1;
        this.subMenu = 1;
        this.panelY = 128;
        // Restarts the slide at its full 186 frames, with subMenu 1 choosing the win story.
        this.slideFrames = 186;
        this.game.sound.playExclusive(1, 1);
    }

    public void scrollDown() {
        // Scrolling is limited to itemCount*10 - 50 pixels in 2-pixel steps: with 12 help lines it
        // stops at 70.
        if (this.scrollOffset < this.itemCount * 10 - 50) {
            this.scrollOffset += 2;
        }
    }

    public void scrollUp() {
        if (this.scrollOffset > 0) {
            // The offset moves in even steps from 0, so stepping back stops exactly at 0.
            this.scrollOffset -= 2;
        }
    }

    public void showMenu() {
        this.menuState = 0;
    }
}
