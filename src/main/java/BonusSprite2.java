import javax.microedition.lcdui.Image;

public class BonusSprite2 extends SpriteLayer {
    GameScreen game;

    public BonusSprite2(int maxLives, Image spriteImage, int spriteIndex, int playerIndex, int hitboxWidth, int hitboxHeight, GameScreen game) {
        super(maxLives, spriteImage, spriteIndex, playerIndex, hitboxWidth, hitboxHeight, game);
        this.game = game;
    }

    /**
     * Adds five lives with no cap here, which widens the HUD lives bar by 20 pixels.
     */
    public void onHit() {
        this.game.lives += 5;
    }
}
