/*
 * Blinking flame hazard placed by GameScreen.loadStage. update() runs once per game frame as a
 * countdown state machine. visible marks when the flame can hurt, and checkCrash reads it together
 * with x, y, width and height. draw() shows the frame for the current blinkState. Type 0 waits,
 * shows a harmless warning frame for 8 updates, then burns; type 1 burns straight after the wait.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sparkle {
    int x;
    int y;
    int blinkTimer;
    int blinkState;
    int frameOffsetX;
    int frameOffsetY;
    int width;
    int height;
    int frameCount;
    boolean visible;
    Image image;
    int type;
    static Random RANDOM = new Random();

    public Sparkle(int x, int y, Image image, int frameOffsetX, int frameOffsetY, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        // The first wait is 10 to 41 updates; the mask keeps the low 5 bits, so a negative nextInt
        // still gives 0 to 31.
        this.blinkTimer = (RANDOM.nextInt() & 31) + 10;
        this.blinkState = 0;
        this.image = image;
        this.frameOffsetX = frameOffsetX;
        this.frameOffsetY = frameOffsetY;
        this.frameCount = 4;
        this.visible = false;
        this.type = 0;
    }

    /**
     * Same as the other constructor but sets the blink pattern; GameScreen passes 1 with the flame
     * image.
     */
    public Sparkle(int x, int y, Image image, int frameOffsetX, int frameOffsetY, int width, int height, int type) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.blinkTimer = (RANDOM.nextInt() & 31) + 10;
        this.blinkState = 0;
        this.image = image;
        this.frameOffsetX = frameOffsetX;
        this.frameOffsetY = frameOffsetY;
        this.frameCount = 4;
        this.type = type;
        this.visible = false;
    }

    /**
     * Type 0: state 0 counts down the wait, and state 1 is an 8-update warning that draw shows
     * while visible is still false. States 2 to 4 are visible and last two updates each. Leaving
     * state 4 picks a new wait of 15 to 46 and hides the flame.
     */
    public void update() {
        if(this.type ==0) {
            if(this.blinkState == 0) {
                --this.blinkTimer;
                if(this.blinkTimer == 0) {
                    this.blinkState = 1;
                    this.blinkTimer = 8;
                }
            } else if(this.blinkState == 1) {
                --this.blinkTimer;
                if(this.blinkTimer == 0) {
                    this.blinkState = 2;
                    this.blinkTimer = 1;
                    this.visible = true;
                }
            } else {
                if(this.blinkTimer == 0) {
                    ++this.blinkState;
                    this.blinkTimer = 1;
                } else {
                    --this.blinkTimer;
                }

                if(this.blinkState > 4) {
                    this.blinkTimer = (RANDOM.nextInt() & 31) + 15;
                    this.blinkState = 0;
                    this.visible = false;
                }
            }
        }

        // Type 1 skips the warning: it becomes visible at state 1 and burns through states 1 to 4,
        // eight updates in all.
        if(this.type == 1) {
            if(this.blinkState == 0) {
                --this.blinkTimer;
                if(this.blinkTimer == 0) {
                    this.blinkState = 1;
                    this.blinkTimer = 1;
                    this.visible = true;
                }
            } else {
                if(this.blinkTimer == 0) {
                    ++this.blinkState;
                    this.blinkTimer = 1;
                } else {
                    --this.blinkTimer;
                }

                if(this.blinkState > 4) {
                    this.blinkTimer = (RANDOM.nextInt() & 31) + 15;
                    this.blinkState = 0;
                    this.visible = false;
                }
            }
        }

    }

    /**
     * Draws whenever blinkState is not 0, including the warning state. The clip is the sprite box
     * on screen, and the image is shifted left by (blinkState - 1) widths so that frame lands
     * inside it. With width 16, state 3 shows the strip from x 32. Anchor 20 is Graphics.TOP |
     * Graphics.LEFT.
     */
    public void draw(Graphics g, int cameraX, int cameraY) {
        if(this.blinkState != 0) {
            g.setClip(this.x - cameraX, this.y - cameraY, this.width, this.height);
            g.drawImage(this.image, this.x - (this.blinkState - 1) * this.width - this.frameOffsetX - cameraX, this.y - this.frameOffsetY - cameraY, 20);
        }

    }
}
