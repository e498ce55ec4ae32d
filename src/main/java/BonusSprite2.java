/*
 * A sprite layer whose hit handler gives the player five extra lives on the shared game screen.
 */
import javax.microedition.lcdui.Image;

public class BonusSprite2 extends SpriteLayer {
    GameScreen game;

    public BonusSprite2(int capacity, Image image, int anchorX, int anchorY, int width, int height, GameScreen game) {
        super(capacity, image, anchorX, anchorY, width, height, game);
        this.game = game;
    }

    public void onHit() {
        this.game.lives += 5;
    }
}
