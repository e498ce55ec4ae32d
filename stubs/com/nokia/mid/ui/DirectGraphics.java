// Stand-in for the phone's own Nokia UI API (com.nokia.mid.ui), which no registry serves:
// the type only, as the game declares a field of it and calls nothing on it.
package com.nokia.mid.ui;

public interface DirectGraphics {
}
