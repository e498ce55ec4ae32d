/**
 * Animates a strip of a byte pixel buffer, 2*width columns by height rows, whose left half and
 * mirrored right half take colours from two palettes by a per-cell phase 0..4. Phase 4 shows the
 * background copied by save, which the constructor runs before any render. restore writes that
 * background back.
 */
public class ScrollEffect {
   int originX, originY;
   int width, height, stride;
   int[] cellPhase;
   int[] rowPos;
   int[] rowStep;
   byte[] buffer;
   byte[] savedBuffer;
   byte[] colorsA = {-0x007a, -0x007d, -0x007c,  -0x007b};
   byte[] colorsB = {-0x007a, -0x0080, -0x007f, -0x007e};
   byte[] phaseTable = {0, 1, 2, 3, 3, 2, 1, 0};
   int delay;
   
   public ScrollEffect(int originX, int originY, byte[] buffer, int stride, int width, int height, int direction) {
       this.originX = originX;
       this.originY = originY;
       this.width = width;
       this.height = height;
       this.stride = stride;
       this.buffer = buffer;

       cellPhase = new int[width * height];
       
       for (int y = 0; y < height; ++y)
           for (int x = 0; x < width; ++x) {
               if (direction == 0)
                   cellPhase[y * width + x] = phaseTable[y % phaseTable.length];
               else
                   cellPhase[y * width + x] = phaseTable[(this.height - 1 - y) % phaseTable.length];
           }
       
       rowPos = new int[height];
       for (int y = 0; y < height; ++y)
           rowPos[y] = width - 1;
       
       rowStep = new int[height];
       for (int y = 0; y < height; ++y)
           rowStep[y] = 1;
       
       // Holds the whole 2*width by height background, row after row, in the order save reads it.
       savedBuffer = new byte[height * 2 * width];
       
       save();
       delay = 1;
   }
   
   public void render() {
       for (int y = 0; y < height; y++) {
           for (int x = 0; x < width; x++) {
               int cell = cellPhase[y * width + x];
               // phase 4 shows the saved background instead of a colour
               if (cell != 4) {
                   buffer[x + originX + stride * (originY + y)] = colorsA[cell];
                   // Cell x of the left half mirrors to column 2*width-1-x, so with width 8 cell 0
                   // pairs with column 15.
                   buffer[(-x) + width + width + originX + stride * (originY + y) - 1] = colorsB[cell];
               } else {
                   buffer[x + originX + stride * (originY + y)] = savedBuffer[y * 2 * width + x];
                   buffer[(-x) + width + width + originX + stride * (originY + y) - 1] = savedBuffer[y * 2 * width + 2 * width - x - 1];
               }
           }
           
           // The cursor cell moves one phase toward 4 (step 1) or toward 0 (step -1); only once it
           // lands there does the cursor move on, leftward toward x = 0 while the step is 1.
           if (delay == 0) {
               cellPhase[y * width + rowPos[y]] += rowStep[y];
               if (cellPhase[y * width + rowPos[y]] == 4 || cellPhase[y * width + rowPos[y]] == 0) {
                   rowPos[y] -= rowStep[y];
                   // Past an edge the cursor steps back in and its direction flips, so a fully
                   // revealed row starts covering again from x = 0.
                   if ((rowPos[y] == -1) || rowPos[y] == width) {
                       rowPos[y] += rowStep[y];
                       rowStep[y] = -rowStep[y];
                   }
               }
           }
       }
       
       // delay alternates between 1 and 0, so the cursors advance only on every second call.
       if (delay == 0)
           delay = 1;
       else
           --delay;
   }
   
   public void restore() {
       int i = 0;
       for (int y = 0; y < height; y++) {
           for (int x = 0; x < 2 * width; x++) {
               buffer[x + originX + stride * (originY + y)] = savedBuffer[i++];
           }
       }
   }
   
   public void save() {
       int i = 0;
       for (int y = 0; y < height; y++) {
           for (int x = 0; x < 2 * width; x++) {
               savedBuffer[i++] = buffer[x + originX + stride * (originY + y)];
           }
       }
   }
}
