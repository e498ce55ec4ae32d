/**
 * Tests a point against one four-cell span on a row of a shared byte grid, or, when built with
 * only a row, just checks whether the point lies above that row. markCell returns a code from 0 to
 * 3, and in the span form it also rewrites one grid cell.
 */
public class CellMarker {
   int stride;
   int mode;
   int startX;
   int row;
   byte[] grid;
   int offset;
   int kind;

   public CellMarker(int startX, int row, int type, int direction, byte[] grid, int stride) {
      this.startX = startX;
      this.row = row;
      this.mode = type;
      this.grid = grid;
      this.stride = stride;
      // The cell written is startX+3, which is the span's last cell, or startX-1, just before the
      // span, when direction is 1.
      this.offset = 3;
      if(direction == 1) {
         this.offset = -1;
      }

      this.kind = 1;
   }

   public CellMarker(int row) {
      this.row = row;
      this.kind = 2;
   }

   public int markCell(int x, int y, int state) {
      int result = 0;
      if(this.kind == 1) {
         if(this.mode == 0) {
            // The span is inclusive, so x from startX to startX+3 covers four cells.
            if(y == this.row && x >= this.startX && x <= this.startX + 3) {
               result = 1;
               this.grid[this.row * this.stride + this.startX + this.offset] = -106;
            } else {
               this.grid[this.row * this.stride + this.startX + this.offset] = -90;
            }
         } else {
            // When state is negative, no cell is written and the result stays 0.
            if(state > 0) {
               this.grid[this.row * this.stride + this.startX + this.offset] = -90;
               if(y == this.row && x >= this.startX && x <= this.startX + 3) {
                  result = 1;
               }
            }

            if(state == 0) {
               this.grid[this.row * this.stride + this.startX + this.offset] = -106;
               if(y == this.row && x >= this.startX && x <= this.startX + 3) {
                  result = 2;
               }
            }
         }
      } else if(y < this.row) {
         result = 3;
      }

      return result;
   }
}
