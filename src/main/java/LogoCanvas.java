import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas that shows one logo image centred on a white background; run requests a
 * repaint and blocks until it is painted, and tick does nothing.
 */
public class LogoCanvas extends FullCanvas implements Runnable {
    int width = getWidth();
    int height = getHeight();
    Image logo;
    
    public void tick() {
    }
    
    public void run() 
    { 
            repaint(); 
            serviceRepaints(); 
    } 
    
    public LogoCanvas() {
        try {
            logo = Image.createImage("/logo.png");
        } catch (Exception e) {
        }
    }
    
    public void paint(Graphics graphics) {
        int logoWidth = logo.getWidth();
        int logoHeight = logo.getHeight();
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, width, height);
        // Shifting right by one halves the spare space, so a 40-wide logo on a 128-wide screen is
        // drawn at x = 44.
        graphics.drawImage(logo, ((width - logoWidth) >> 1), ((height - logoHeight) >> 1), Graphics.LEFT | Graphics.TOP);
    }
}
