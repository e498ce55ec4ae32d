// Stand-in for the phone's own Nokia UI API (com.nokia.mid.ui), which no registry serves:
// only what this game calls. A canvas that covers the whole screen.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        // Full screen, so getWidth() and getHeight() give the whole display.
        setFullScreenMode(true);
    }
}
