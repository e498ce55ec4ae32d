/**
 * Animates a run of rows cells in a shared tile byte buffer, starting at row*stride + column. It
 * adds direction to each cell value and later copies back the saved original bytes. update drives
 * a wait-and-run cycle: state 0 arms a 20-tick wait (state 1), and states 2 and 3 report active.
 * advance does the per-frame work: it writes a fixed value into the end cell chosen by side, and
 * in state 3 it shifts the cells every third call. requestStop moves an active animation to state
 * 4, where advance restores savedRow and returns to state 0.
 */
public class RowAnimation {
    int pixelX;
    int pixelY;
    int state;
    int column;
    int row;
    int stride;
    int canvasHeight;
    int step;
    int direction;
    int offset;
    byte[] buffer;
    int delay;
    int pauseTicks;
    int side;
    int width;
    int rows;
    byte[] savedRow;

    public RowAnimation(int column, int row, byte[] buffer, int stride, int rows, int height, int side) {
        this.column = column;
        this.row = row;
        this.pixelX = this.column * 8;
        this.pixelY = this.row * 8;
        this.width = height;
        this.rows = rows;
        this.canvasHeight = this.rows * 8;
        this.state = 0;
        this.stride = stride;
        this.offset = row * this.stride + column;
        this.step = 0;
        this.buffer = buffer;
        this.direction = 1;
        this.delay = 3;
        this.pauseTicks = 10;
        // Snapshot of the rows cells from offset, taken at construction and used to undo the
        // animation.
        this.savedRow = new byte[this.rows];
        for (int i = 0; i < this.rows; ++i) {
            this.savedRow[i] = this.buffer[this.offset + i];
        }
        this.side = side;
    }

    public void advance() {
        if (this.state == 0) {
            if (this.side == 0) {
                this.buffer[this.offset] = -32;
            } else {
                this.buffer[this.offset + this.rows - 1] = -32;
            }
            this.step = 0;
            this.direction = 1;
            this.delay = 3;
        }
        if (this.state == 1) {
            // empty if block
        }
        if (this.state == 2) {
            if (this.side == 0) {
                this.buffer[this.offset] = -31;
            } else {
                this.buffer[this.offset + this.rows - 1] = -31;
            }
            this.state = 3;
        }
        if (this.state == 3) {
            --this.delay;
            if (this.delay != 0) {
                return;
            }
            // Steps 4 and 9 leave out the end cell on the side given by side (the first cell for
            // 0, the last otherwise); other steps shift all cells.
            if (this.step != 4 && this.step != 9) {
                for (int i = 0; i < this.rows; ++i) {
                    byte[] cells = this.buffer;
                    int index = this.offset + i;
                    cells[index] = (byte)(cells[index] + this.direction);
                }
            } else {
                int i;
                if (this.side == 0) {
                    for (i = 1; i < this.rows; ++i) {
                        byte[] cells = this.buffer;
                        int index = this.offset + i;
                        cells[index] = (byte)(cells[index] + this.direction);
                    }
                } else {
                    for (i = 0; i < this.rows - 1; ++i) {
                        byte[] cells = this.buffer;
                        int index = this.offset + i;
                        cells[index] = (byte)(cells[index] + this.direction);
                    }
                }
            }
            ++this.step;
            // direction is +1 for steps 0-4 and -1 for steps 5-9. Over ten steps inner cells move
            // +5 then -5 and the end cell +4 then -4, so every cell returns to its start.
            if (this.step == 5) {
                this.direction = -1;
            }
            if (this.step == 10) {
                this.direction = 1;
                this.step = 0;
            }
            // A shift happens only every third advance call in state 3, so a full ten-step cycle
            // takes 30 calls.
            this.delay = 3;
            return;
        }
        if (this.state == 4) {
            for (int i = 0; i < this.rows; ++i) {
                this.buffer[this.offset + i] = this.savedRow[i];
            }
            this.state = 0;
            return;
        }
    }

    public void requestStop() {
        if (this.state == 2 || this.state == 3) {
            this.state = 4;
            this.pauseTicks = 20;
        }
    }

    public boolean update() {
        boolean activeStates;
        activeStates = false;
        if (this.state == 0) {
            this.pauseTicks = 20;
            this.state = 1;
        }
        if (this.state == 1) {
            --this.pauseTicks;
            if (this.pauseTicks == 0) {
                this.state = 2;
            }
        }
        if (this.state == 2 || this.state == 3) {
            activeStates = true;
        }
        // State 4 is also undone here, and the wait restarts at 19 ticks in state 1 instead of
        // passing through state 0.
        if (this.state > 3) {
            for (int i = 0; i < 6; ++i) {
                this.buffer[this.offset + i] = this.savedRow[i];
            }
            this.pauseTicks = 19;
            this.state = 1;
        }
        // True only in states 2 and 3; on the call that ends the wait it is already true.
        return activeStates;
    }

    public void restoreRow() {
        for (int i = 0; i < 6; ++i) {
            this.buffer[this.offset + i] = this.savedRow[i];
        }
    }
}
