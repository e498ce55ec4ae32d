/*
 * Holds a fixed-capacity pool of same-sized sprites that share one image, kept as parallel arrays
 * of positions and active flags. addSprite appends until capacity is reached and then drops
 * further sprites. clear resets only the count, and reviveAll reactivates every stored sprite.
 * checkCollision tests each active sprite against the owner's player position; on overlap it
 * deactivates the sprite and plays a sound, then calls the subclass's onHit.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class SpriteLayer {
   int[] xs;
   int[] ys;
   int count;
   int width;
   int height;
   int anchorY;
   int anchorX;
   int capacity;
   boolean[] active;
   Image image;
   GameScreen owner;
   int probeX;
   int probeY;

   public SpriteLayer(int capacity, Image image, int anchorX, int anchorY, int width, int height, GameScreen owner) {
      this.capacity = capacity;
      this.xs = new int[capacity];
      this.ys = new int[capacity];
      this.active = new boolean[capacity];
      this.count = 0;
      this.image = image;
      this.anchorX = anchorX;
      this.anchorY = anchorY;
      this.width = width;
      this.height = height;
      this.owner = owner;
   }

   // Deactivates every active sprite whose box overlaps the player's box and triggers its hit action.
   public void checkCollision() {
      int px = this.owner.player_position_x;
      int py = this.owner.player_position_y;
      this.probeX = px + 2;
      this.probeY = py;
      int i = 0;

      while(true) {
         if(i >= this.count) {
            return;
         }

         // The player box spans px+2 to px+20 and py to py+16. On each axis, the four alternatives
         // test whether either end lies inside the sprite or whether one range contains the other,
         // all inclusive, so touching edges count as overlap. Example: a sprite at x 100 with
         // width 10 and a player at px 108 give px+2 = 110 <= 110, which is a hit on x.
         if(this.active[i] && (px + 2 >= this.xs[i] && px + 2 <= this.xs[i] + this.width || px + 20 >= this.xs[i] && px + 20 <= this.xs[i] + this.width || px + 2 <= this.xs[i] && px + 20 >= this.xs[i] + this.width || px + 2 >= this.xs[i] && px + 20 <= this.xs[i] + this.width) && (py >= this.ys[i] && py <= this.ys[i] + this.height || py + 16 >= this.ys[i] && py + 16 <= this.ys[i] + this.height || py <= this.ys[i] && py + 16 >= this.ys[i] + this.height || py >= this.ys[i] && py + 16 <= this.ys[i] + this.height)) {
            this.active[i] = false;
            this.owner.sound.playExclusive(2, 1);
            this.onHit();
         }

         ++i;
      }
   }

   public abstract void onHit();

   public void addSprite(int x, int y) {
      if(this.count < this.capacity) {
         this.xs[this.count] = x;
         this.ys[this.count] = y;
         this.active[this.count] = true;
         ++this.count;
      }

   }

   public void render(Graphics g, int cameraX, int cameraY) {
      for(int i = 0; i < this.count; ++i) {
         if(this.active[i]) {
            // The clip limits drawing to the sprite's width by height box, so only the part of the
            // image offset by anchorX and anchorY shows.
            g.setClip(this.xs[i] - cameraX, this.ys[i] - cameraY, this.width, this.height);
            g.drawImage(this.image, this.xs[i] - this.anchorX - cameraX, this.ys[i] - this.anchorY - cameraY, 20);
         }
      }

   }

   public void clear() {
      // Old entries stay in the arrays and are overwritten by later addSprite calls.
      this.count = 0;
   }

   public void reviveAll() {
      for(int i = 0; i < this.count; ++i) {
         this.active[i] = true;
      }

   }

   public int getCount() {
      return this.count;
   }
}
