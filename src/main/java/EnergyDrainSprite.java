import javax.microedition.lcdui.Image;

public class EnergyDrainSprite extends SpriteLayer {
    GameScreen game;
    
    public EnergyDrainSprite(int capacity, Image image, int anchorX, int anchorY, int width, int height, GameScreen game) {
        super(capacity, image, anchorX, anchorY, width, height, game);
        this.game = game;
    }
    
    /**
     * Each hit lowers itemsLeft by one, with no lower bound applied here.
     */
    public void onHit() {
        game.itemsLeft--;
    }
}
