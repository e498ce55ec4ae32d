/*
 * Collectable layer whose onHit adds 50 units to the owning GameScreen's fuel; placement, drawing
 * and hit tests are inherited from SpriteLayer.
 */
import javax.microedition.lcdui.Image;

public class BonusSprite extends SpriteLayer {
    GameScreen owner2;

    public BonusSprite(int maxCount, Image image, int srcX, int srcY, int frameWidth, int frameHeight, GameScreen owner) {
        super(maxCount, image, srcX, srcY, frameWidth, frameHeight, owner);
        this.owner2 = owner;
    }

    public void onHit() {
        this.owner2.fuel += 50;
    }
}
