/*
 * Runs a three-item menu on one canvas: Read loads the saved text, splits it into lines that fit
 * the width and pages through them; Edit opens a TextBox on the saved text whose Save command
 * writes it back and returns to the canvas; Exit closes the store and ends the MIDlet. The canvas
 * fields that read() fills are the ones paint and keyPressed use while reading.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the app: a menu to read the text that SettingsStore keeps page by page, edit it, or exit.
 */
public final class MainMIDlet extends MIDlet implements CommandListener
{
    static final String[] MENU = { "Read", "Edit", "Exit" };

    /**
     * Created once and shown again after each save, so the menu selection survives an edit.
     */
    final MenuCanvas canvas = new MenuCanvas();
    /**
     * Replaced each time Edit is chosen, and commandAction reads it; the TextBox is its only
     * command source.
     */
    TextBox editor;

    protected void startApp()
    {
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
        SettingsStore.closeStore();
    }

    // The editor's one command, Save.
    public void commandAction(Command c, Displayable d)
    {
        SettingsStore.saveText(editor.getString());
        Display.getDisplay(this).setCurrent(canvas);
    }

    final class MenuCanvas extends Canvas
    {
        /**
         * One-based position in MENU, which keyPressed keeps within 1..MENU.length; the tests show
         * that this position is drawn yellow.
         */
        byte selected = 1;
        boolean reading;
        String text;
        Vector lineBreaks;
        byte lineHeight;
        int lineLimit;
        int startIndex;
        /**
         * Set by each paint. The tests show 1 when the whole text fits one page, 2 on the first
         * page, 8 on the last page and 0 on a middle page.
         */
        byte pageState;

        protected void paint(Graphics g)
        {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, getWidth(), getHeight());
            if (reading)
            {
                g.setColor(255, 255, 255);
                pageState = TextRenderer.drawPagedText(g, lineBreaks, text, 0, 0, 0, 0, lineHeight, 2, 0, startIndex, lineLimit);
            }
            else
                TextRenderer.drawMenuItems(g, MENU, 10, 10, selected);
        }

        protected void keyPressed(int keyCode)
        {
            int action = getGameAction(keyCode);
            if (reading)
            {
                // DOWN is refused on a single page or the last page, and UP on a single page or
                // the first. So startIndex moves in whole pages and stays within lineBreaks.
                if (action == FIRE)
                    reading = false;
                else if (action == DOWN && pageState != 1 && pageState != 8)
                    startIndex += lineLimit;
                else if (action == UP && pageState != 1 && pageState != 2)
                    startIndex -= lineLimit;
            }
            else if (action == UP && selected > 1)
                selected--;
            else if (action == DOWN && selected < MENU.length)
                selected++;
            else if (action == FIRE && selected == 1)
                read();
            else if (action == FIRE && selected == 2)
            {
                editor = new TextBox("Edit", SettingsStore.loadText(), 1000, TextField.ANY);
                editor.addCommand(new Command("Save", Command.OK, 1));
                editor.setCommandListener(MainMIDlet.this);
                Display.getDisplay(MainMIDlet.this).setCurrent(editor);
            }
            else if (action == FIRE)
            {
                // The store is closed here because notifyDestroyed does not call destroyApp.
                SettingsStore.closeStore();
                notifyDestroyed();
            }
            repaint();
        }

        // Breaks the text into lines that fit the width, each ending where the next character
        // would overflow.
        void read()
        {
            Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
            text = SettingsStore.loadText();
            lineBreaks = new Vector();
            int start = 0;
            // Each break is the end index of a line. For example, if ten characters fit but eleven
            // do not, then at end 11 the line closes at index 10 and the next one starts there.
            for (int end = 1; end <= text.length(); end++)
                if (font.substringWidth(text, start, end - start) > getWidth() - 4)
                {
                    start = end - 1;
                    lineBreaks.addElement(new Integer(start));
                }
            // This closes the last line; empty text gives the single break 0.
            lineBreaks.addElement(new Integer(text.length()));
            lineHeight = (byte) font.getHeight();
            // This counts the whole lines that fit the height, for example 20 lines of 16 pixels
            // on a 320-pixel canvas.
            lineLimit = getHeight() / lineHeight;
            startIndex = 0;
            reading = true;
        }
    }
}
