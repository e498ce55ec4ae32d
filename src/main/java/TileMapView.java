/*
 * Scrolls a tile map through a view using an off-screen image that is one tile larger than the
 * view in each direction, or two when a size is not a multiple of 8. The image is used as a ring
 * buffer. createBuffer must run before setMap, which fills the cache. scrollTo finds the top-left
 * tile and the buffer slot it occupies, then refreshCache redraws only changed tiles. paint
 * stitches up to four wrapped pieces of the buffer onto the screen, shifted by the sub-tile
 * offset.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMapView {
   int mapWidth;
   byte[] mapData;
   int mapHeight;
   int tileX;
   int cacheRows;
   int cacheCols;
   byte[] cache;
   Graphics bufferGraphics;
   Image buffer;
   Image tileSheet;
   int cacheStartCol;
   int cacheStartRow;
   int viewWidth;
   int viewHeight;
   int scrollX;
   int scrollY;
   int tilesPerRow;
   int tileY;

   public void createBuffer(int viewW, int viewH) {
      this.scrollX = 0;
      this.scrollY = 0;
      this.viewWidth = viewW;
      this.viewHeight = viewH;
      // Example: a width of 176 gives 22+1 = 23 columns, and 180 gives 22+2 = 24.
      this.cacheCols = viewW / 8 + (viewW % 8 == 0?1:2);
      this.cacheRows = viewH / 8 + (viewH % 8 == 0?1:2);
      this.cache = new byte[this.cacheCols * this.cacheRows];
      this.buffer = Image.createImage(this.cacheCols * 8, this.cacheRows * 8);
      this.bufferGraphics = this.buffer.getGraphics();
   }

   public void setMap(byte[] data, int width, int height, Image sheet, int tilesPerRow) {
      this.mapData = data;
      this.mapWidth = width;
      this.mapHeight = height;
      this.tileSheet = sheet;
      this.tilesPerRow = tilesPerRow;
      this.tileX = 0;
      this.tileY = 0;
      this.cacheStartCol = 0;
      this.cacheStartRow = 0;

      for(int i = 0; i < this.cache.length; ++i) {
         // Setting every cell to -1 makes the first refresh draw every cell whose map byte differs
         // from -1.
         this.cache[i] = -1;
      }

      this.refreshCache();
   }

   public void scrollTo(int x, int y) {
      this.scrollX = x;
      this.scrollY = y;
      this.tileX = x / 8;
      this.tileY = y / 8;
      // This is the buffer slot that holds the top-left tile; for example, x 200 gives tile 25
      // and, with 23 columns, slot 2.
      this.cacheStartCol = x / 8 % this.cacheCols;
      this.cacheStartRow = y / 8 % this.cacheRows;
      this.refreshCache();
   }

   public void scrollToClamped(int x, int y) {
      if(x < 0) {
         x = 0;
      } else if(x > (this.mapWidth - this.cacheCols) * 8 + 7) {
         // The upper bound keeps the last cached column inside the map: a map 64 tiles wide with a
         // 176 view (23 cached columns) allows at most 335, tile 41, last column 63.
         x = (this.mapWidth - this.cacheCols) * 8 + 7;
      }

      if(y < 0) {
         y = 0;
      } else if(y > (this.mapHeight - this.cacheRows) * 8 + 7) {
         y = (this.mapHeight - this.cacheRows) * 8 + 7;
      }

      this.scrollTo(x, y);
   }

   public void centerAt(int x, int y) {
      this.scrollTo(x - this.viewWidth / 2, y - this.viewHeight / 2);
   }

   public void centerAtClamped(int x, int y) {
      this.scrollToClamped(x - this.viewWidth / 2, y - this.viewHeight / 2);
   }

   // Redraws into the wrap-around buffer only the 8x8 tiles that changed since the last refresh.
   public void refreshCache() {
      Graphics g = this.bufferGraphics;
      g.setClip(0, 0, this.cacheCols * 8, this.cacheRows * 8);
      int cacheIndex = 0;
      // Slots before cacheStartCol and cacheStartRow hold tiles one buffer width or height further
      // along, because they wrapped, so slot (0,0) starts there. With tileX 25, slot 2 and 23
      // columns, slot 0 maps to column 46.
      int mapIndex = (this.tileY + (this.cacheRows - this.cacheStartRow)) * this.mapWidth + (this.tileX + (this.cacheCols - this.cacheStartCol));
      int row = 0;

      while(true) {
         if(row >= this.cacheRows) {
            return;
         }

         if(row == this.cacheStartRow) {
            // From cacheStartRow on, the slots hold rows starting at tileY, so the index steps
            // back one buffer height.
            mapIndex -= this.cacheRows * this.mapWidth;
         }

         int col = 0;
         int colEnd = this.cacheStartCol;

         // Pass 0 fills the slots before cacheStartCol. Pass 1 steps the index back by cacheCols
         // so it maps the remaining slots from column tileX, then advances one map row.
         for(int pass = 0; pass < 2; ++pass) {
            while(col < colEnd) {
               ++cacheIndex;
               ++mapIndex;
               if(this.cache[cacheIndex - 1] != this.mapData[mapIndex - 1]) {
                  int tile = this.mapData[mapIndex - 1];
                  this.cache[cacheIndex - 1] = (byte)tile;
                  if(tile < 0) {
                     // Bytes are read as 0 to 255, so the sheet can hold up to 256 tiles.
                     tile += 256;
                  }

                  g.setClip(col * 8, row * 8, 8, 8);
                  // The sheet is shifted so that tile n, at sheet column n % tilesPerRow and row n
                  // / tilesPerRow, lands under the 8x8 clip.
                  g.drawImage(this.tileSheet, col * 8 - tile % this.tilesPerRow * 8, row * 8 - tile / this.tilesPerRow * 8, 20);
               }

               ++col;
            }

            if(pass == 0) {
               mapIndex -= this.cacheCols;
               colEnd = this.cacheCols;
            } else {
               mapIndex += this.mapWidth;
            }
         }

         ++row;
      }
   }

   public void paint(Graphics g, int offsetY) {
      int fineX = this.scrollX % 8;
      int fineY = this.scrollY % 8;
      // leftWidth is how much of the view the buffer's part from cacheStartCol fills before
      // wrapping; the buffer's edge at 0 is drawn after it. Example: 23 columns, slot 2 and fineX
      // 3 give 21*8-3 = 165, leaving rightWidth 176-165 = 11.
      int leftWidth = (this.cacheCols - this.cacheStartCol) * 8 - fineX;
      int topHeight = (this.cacheRows - this.cacheStartRow) * 8 - fineY;
      int rightWidth = this.viewWidth - leftWidth;
      int bottomHeight = this.viewHeight - topHeight;
      int drawX = -(this.cacheStartCol * 8) - fineX;
      int drawY = -(this.cacheStartRow * 8) - fineY;
      // When the slot on an axis is 0, nothing wraps on that axis and a single draw covers it.
      if(this.cacheStartRow == 0) {
         if(this.cacheStartCol == 0) {
            g.setClip(0, offsetY, this.viewWidth, this.viewHeight);
            g.drawImage(this.buffer, drawX, drawY + offsetY, 20);
         } else {
            g.setClip(0, offsetY, leftWidth, this.viewHeight);
            g.drawImage(this.buffer, drawX, drawY + offsetY, 20);
            g.setClip(leftWidth, offsetY, rightWidth, this.viewHeight);
            g.drawImage(this.buffer, leftWidth, drawY + offsetY, 20);
         }
      } else if(this.cacheStartCol == 0) {
         g.setClip(0, offsetY, this.viewWidth, topHeight);
         g.drawImage(this.buffer, drawX, drawY + offsetY, 20);
         g.setClip(0, topHeight + offsetY, this.viewWidth, bottomHeight);
         g.drawImage(this.buffer, drawX, topHeight + offsetY, 20);
      } else {
         g.setClip(0, offsetY, leftWidth, topHeight);
         g.drawImage(this.buffer, drawX, drawY + offsetY, 20);
         g.setClip(leftWidth, offsetY, rightWidth, topHeight);
         g.drawImage(this.buffer, leftWidth, drawY + offsetY, 20);
         g.setClip(0, topHeight + offsetY, leftWidth, bottomHeight);
         g.drawImage(this.buffer, drawX, topHeight + offsetY, 20);
         g.setClip(leftWidth, topHeight + offsetY, rightWidth, bottomHeight);
         g.drawImage(this.buffer, leftWidth, topHeight + offsetY, 20);
      }

   }

   public void release() {
      this.mapData = null;
      this.cache = null;
      this.tileSheet = null;
      this.bufferGraphics = null;
      this.buffer = null;
   }

   public void drawClipped(Image image, int srcX, int srcY, int w, int h, Graphics g, int x, int y) {
      // Maps the map position (x, y) into view coordinates and places image pixel (srcX, srcY)
      // there. The w by h clip, kept inside the view rectangle at the origin, shows just that
      // region.
      g.setClip(0, 0, this.viewWidth, this.viewHeight);
      g.clipRect(x - this.scrollX, y - this.scrollY, w, h);
      g.drawImage(image, x - srcX - this.scrollX, y - srcY - this.scrollY, 20);
   }
}
