/*
 * Draws text from a single glyph sheet. For each glyph it clips a 6-by-8 cell at the pen position
 * and shifts the whole image so that glyph lands inside the cell. Lower-case letters, digits,
 * comma and period have glyphs, spaces only advance the pen, and other characters are skipped
 * without moving it. The color argument picks a 16-pixel-high band of the sheet, and the caller's
 * clip is restored before each glyph and at the end.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FontRenderer {
    Image fontImage;
    static int leftAlign = 0;
    static int centerAlign = 1;
    static int defaultAlign;

    public void drawText(String text, int left, int right, int y, Graphics g, int color, int alignment) {
        int x = left;
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        if (alignment == centerAlign) {
            int textWidth = 0;
            for (int i = 0; i < text.length(); ++i) {
                char letter = text.charAt(i);
                // 'i' (letter - 97 == 8) counts 3 pixels and every other character 6, so "hi"
                // measures 9.
                if (letter - 97 == 8) {
                    textWidth += 3;
                    continue;
                }
                textWidth += 6;
            }
            // Centering treats right as the available width measured from left: left 16, right 96
            // and text width 30 give x 49.
            x += (right - textWidth) / 2;
        }
        for (int i = 0; i < text.length(); ++i) {
            int row;
            int col;
            char letter;
            if ((col = (letter = text.charAt(i)) - 97) >= 0) {
                row = color;
                // letters after 'n' sit one cell further right in the glyph sheet
                if (col > 13) {
                    ++col;
                }
                g.setClip(clipX, clipY, clipW, clipH);
                g.clipRect(x, y, 6, 8);
                // Anchor 20 is top-left, so for 'c' (col 2) with color 1 the sheet is drawn at x -
                // 12, y - 16.
                g.drawImage(this.fontImage, x - col * 6, y - row * 16, 20);
                x = col == 8 ? (x += 3) : (x += 6);
                continue;
            }
            if (letter >= '0' && letter <= '9' || letter == ',' || letter == '.') {
                if (letter >= '0' && letter <= '9') {
                    col = letter - 48;
                }
                if (letter == ',') {
                    col = 16;
                }
                if (letter == '.') {
                    col = 15;
                }
                g.setClip(clipX, clipY, clipW, clipH);
                g.clipRect(x, y, 6, 8);
                // digits and punctuation are in the row above the letters
                g.drawImage(this.fontImage, x - col * 6, y - 8 - color * 16, 20);
                x = col == -41 ? (x += 3) : (x += 6);
            }
            if (letter != ' ') continue;
            x += 6;
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }

    public FontRenderer() {
        try {
            this.fontImage = Image.createImage("/tipografia.png");
        }
        catch (IOException ex) {
            return;
        }
    }

    static {
        defaultAlign = 0;
    }
}
