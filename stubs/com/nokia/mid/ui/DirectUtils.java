// Stand-in for the Nokia UI API's DirectUtils, which no registry serves: only the member the app calls.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public final class DirectUtils
{
    private DirectUtils() {
    }

    // The app drops the result, so the Graphics it is given stands for Nokia's DirectGraphics.
    public static Graphics getDirectGraphics(Graphics g)
    {
        // Returns g itself; Nokia's returns a DirectGraphics.
        return g;
    }
}
