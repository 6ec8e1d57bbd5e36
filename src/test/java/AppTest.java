/*
 * Runs the app under a headless emulator: pixel checks of the menu and paged-text drawing, the
 * survival of the saved text across reloads of SettingsStore, and a full MIDlet run driven by key
 * presses. The pixel helpers reduce an image to a string with one 0 or 1 for each band of rows, so
 * each expected picture is a short string.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class AppTest
{
    /**
     * This is what loadText returns when nothing is stored, and what an empty save stores.
     */
    static final String DEFAULT = "A@0/B*0~C^0(D)0!E#0%F&0";
    static final int YELLOW = 0xffff00, WHITE = 0xffffff, BLACK = 0;

    @BeforeClass
    public static void startHost()
    {
        // Starts the emulator in headless mode so that Display, Image and RecordStore work in the
        // test JVM.
        Headless.main(new String[0]);
    }

    // One character a band of rows: '1' where the band holds a pixel of rgb.
    static String bands(Image img, int top, int height, int count, int rgb)
    {
        String found = "";
        // The buffer is reused for each band, and the mask drops the alpha byte of getRGB. With
        // top 0, height 20 and count 3, the bands cover rows 0–19, 20–39 and 40–59.
        int[] pixels = new int[img.getWidth() * height];
        for (int band = 0; band < count; band++)
        {
            img.getRGB(pixels, 0, img.getWidth(), 0, top + band * height, img.getWidth(), height);
            boolean hit = false;
            for (int i = 0; i < pixels.length; i++)
                hit |= (pixels[i] & 0xffffff) == rgb;
            found += hit ? "1" : "0";
        }
        return found;
    }

    // The rows that are yellow, then the rows that are white.
    static String menu(byte selected)
    {
        Image img = Image.createImage(100, 60);
        Graphics g = img.getGraphics();
        // Fills the image in the default colour, black, so only drawn text yields yellow or white.
        g.fillRect(0, 0, 100, 60);
        TextRenderer.drawMenuItems(g, new String[] { "One", "Two", "Three" }, 0, 0, selected);
        return bands(img, 0, 20, 3, YELLOW) + bands(img, 0, 20, 3, WHITE);
    }

    @Test
    public void menuHighlightsTheSelectedItemOnly()
    {
        // With item 2 selected only the middle band is yellow and the other two are white; with 0,
        // no item is yellow.
        assertEquals("010101", menu((byte) 2));
        assertEquals("000111", menu((byte) 0));
    }

    // Draws text with one character a line and returns the page state and the lines that show an X.
    static String page(String text, int startIndex, int lineLimit)
    {
        Vector lineBreaks = new Vector();
        // Breaks at 1, 2, …, n give each character its own line, so a space leaves a band with no
        // black on the white image.
        for (int i = 1; i <= text.length(); i++)
            lineBreaks.addElement(new Integer(i));
        byte height = (byte) Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL).getHeight();
        Image img = Image.createImage(40, height * 10);
        Graphics g = img.getGraphics();
        byte state = TextRenderer.drawPagedText(g, lineBreaks, text, 0, 0, 0, 0, height, 0, 0, startIndex, lineLimit);
        return state + ":" + bands(img, 0, height, 10, BLACK);
    }

    @Test
    public void pagedTextDrawsOnePageAndTellsWhichPage()
    {
        assertEquals("1:1001000000", page("X  X", 2, 4));
        assertEquals("2:0001000000", page("   XX X   ", 0, 4));
        assertEquals("0:1010000000", page("   XX X   ", 4, 4));
        assertEquals("8:1000000000", page("   XX X   ", 6, 4));
    }

    static String reopened() throws Exception
    {
        // Clearing the cached fields makes loadText read the record store again, as on a fresh
        // start.
        SettingsStore.loaded = false;
        SettingsStore.savedText = null;
        return SettingsStore.loadText();
    }

    @Test
    public void settingsKeepTheTextAcrossStarts() throws Exception
    {
        try
        {
            // A failure, such as there being no store yet, is ignored, since only an empty start
            // matters.
            RecordStore.deleteRecordStore("Agency3");
        }
        catch (Exception e)
        {
        }
        assertEquals(DEFAULT, reopened());
        SettingsStore.saveText("saved");
        assertEquals("saved", reopened());
        SettingsStore.saveText("");
        assertEquals(DEFAULT, reopened());
        RecordStore store = RecordStore.openRecordStore("Agency3", false);
        // After the empty save, record 1 holds the default as one writeUTF string.
        assertEquals(DEFAULT, new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readUTF());
        store.closeRecordStore();
    }

    MainMIDlet midlet;
    DisplayAccess display;

    // Presses a key, if any, waits until the emulator's event thread has handled it, paints the
    // screen and returns the menu rows that are yellow.
    String press(int action) throws Exception
    {
        // Zero presses no key; getKeyCode maps the game action to a key code the canvas maps back.
        if (action != 0)
            display.keyPressed(midlet.canvas.getKeyCode(action));
        // A second round lets a setCurrent, which queues its own event, take effect.
        for (int round = 0; round < 2; round++)
        {
            final CountDownLatch done = new CountDownLatch(1);
            // This runs after the events already queued, so the latch opens only once the key has
            // been handled.
            Display.getDisplay(midlet).callSerially(new Runnable() {
                public void run()
                {
                    done.countDown();
                }
            });
            assertTrue(done.await(5, TimeUnit.SECONDS));
        }
        Image img = Image.createImage(midlet.canvas.getWidth(), midlet.canvas.getHeight());
        display.paint(img.getGraphics());
        // Bands of 20 rows from row 10 cover MainMIDlet's three menu items.
        return bands(img, 10, 20, 3, YELLOW);
    }

    @Test
    public void midletMenuEditsAndPagesTheText() throws Exception
    {
        midlet = new MainMIDlet();
        MIDletBridge.getMIDletAccess(midlet).startApp();
        display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        // The menu starts on Read. UP at the top and DOWN at the bottom leave the selection
        // unchanged, then UP lands on Edit.
        assertEquals("100", press(0));
        assertEquals("100", press(Canvas.UP));
        press(Canvas.DOWN);
        press(Canvas.DOWN);
        assertEquals("001", press(Canvas.DOWN));
        assertEquals("010", press(Canvas.UP));

        press(Canvas.FIRE);
        assertSame(midlet.editor, display.getCurrent());
        String text = "";
        // This makes 900 characters, which is within the editor's 1000-character limit and long
        // enough for several pages.
        for (int i = 0; i < 180; i++)
            text += "word ";
        midlet.editor.setString(text);
        display.commandAction(new Command("Save", Command.OK, 1), midlet.editor);
        // Lets the setCurrent made by commandAction take effect before the display is checked.
        press(0);
        assertSame(midlet.canvas, display.getCurrent());
        assertEquals(text, SettingsStore.loadText());

        // Read: more DOWN and UP presses than there are pages stop on the last and the first page.
        press(Canvas.UP);
        press(Canvas.FIRE);
        for (int i = 0; i < 9; i++)
            press(Canvas.DOWN);
        assertEquals(8, midlet.canvas.pageState);
        assertTrue(midlet.canvas.startIndex < midlet.canvas.lineBreaks.size());
        for (int i = 0; i < 9; i++)
            press(Canvas.UP);
        assertEquals(2, midlet.canvas.pageState);
        assertEquals(0, midlet.canvas.startIndex);
    }
}
