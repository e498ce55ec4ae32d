import javax.microedition.lcdui.Image;

public class EnergyDrainSprite extends SpriteLayer {
    GameScreen game;
    
    public EnergyDrainSprite(int width, Image image, int imageSpriteWidth, int imageSpriteHeight, int probeX, int probeY, GameScreen game) {
        super(width, image, imageSpriteWidth, imageSpriteHeight, probeX, probeY, game);
        this.game = game;
    }
    
    /**
     * Each hit lowers itemsLeft by one, with no lower bound applied here.
     */
    public void onHit() {
        game.itemsLeft--;
    }
}
