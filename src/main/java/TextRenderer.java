/*
 * Draws menu strings and a window of pre-wrapped text lines. Each text line is the slice of text
 * between consecutive offsets in lineBreaks.
 */
import com.nokia.mid.ui.DirectUtils;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws menu items and paged text in the small bold system font.
 */
final class TextRenderer
{
    /**
     * selected is 1-based: item selected-1 is yellow and the rest white, so 0 highlights nothing.
     * Rows are 20 px apart.
     */
    public static final void drawMenuItems(Graphics g, String[] items, int x, int startY, byte selected)
    {
        DirectUtils.getDirectGraphics(g);

        // Row i is drawn at startY + i * 20; with selected 2 and startY 40, item 1 is yellow at y
        // 60.
        for (int i = 0; i < items.length; i++)
            if (i == selected - 1)
            {
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                g.setColor(255, 255, 0);
                g.drawString(items[i], x, startY + i * 20, Graphics.TOP | Graphics.LEFT);
            }
            else
            {
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                g.setColor(255, 255, 255);
                g.drawString(items[i], x, startY + i * 20, Graphics.TOP | Graphics.LEFT);
            }
    }

    // Returns 1 when all lines fit, 8 on the last page, 2 on the first page, 0 otherwise.
    public static final byte drawPagedText(Graphics g, Vector lineBreaks, String text, int x, int y, int clipX, int clipY, byte lineHeight, int drawX, int drawY, int startIndex, int lineLimit)
    {
        DirectUtils.getDirectGraphics(g);

        byte pageState = 0;

        int lineStart = startIndex;
        // lineEnd is exclusive, so the window covers lineLimit lines from startIndex.
        int lineEnd = startIndex + lineLimit;

        if (lineBreaks.size() <= lineLimit)
        {
            pageState = 1;
            lineEnd = lineBreaks.size();
            lineStart = 0;
            startIndex = 0;
        }
        else if (lineEnd >= lineBreaks.size())
        {
            pageState = 8;
            lineEnd = lineBreaks.size();
        }
        else if (lineStart <= 0)
        {
            // A non-positive start is reset to 0 so that the first row lands at drawY.
            pageState = 2;
            lineStart = 0;
            startIndex = 0;

            lineEnd = lineLimit;
        }

        // Only the second setFont takes effect, so the text is drawn bold.
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));

        for (int i = lineStart; i < lineEnd; i++)
        {
            if (i == 0)
                g.drawString(text.substring(0, ((Integer)lineBreaks.elementAt(i)).intValue()), drawX, drawY + (i - startIndex) * lineHeight, Graphics.TOP | Graphics.LEFT);
            else
                g.drawString(text.substring(((Integer)lineBreaks.elementAt(i - 1)).intValue(), ((Integer)lineBreaks.elementAt(i)).intValue()), drawX, drawY + (i - startIndex) * lineHeight, Graphics.TOP | Graphics.LEFT);
        }

        return pageState;
    }
}
