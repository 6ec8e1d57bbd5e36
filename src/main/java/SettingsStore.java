/*
 * Keeps one UTF string in record 1 of the "Agency3" record store and caches it in savedText.
 * openStore opens the store, creating it if needed. On the first successful open it either adds a
 * default record when the store is empty, or reads record 1 and replaces an empty string with the
 * default. loadText fills the cache by opening and closing the store once. saveText writes record
 * 1, opening and closing the store around the write when none is open.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

final class SettingsStore
{
    /**
     * Null whenever the store is closed; saveText checks this to decide whether it must open and
     * close the store itself.
     */
    static RecordStore store;
    /**
     * Once true, later openStore calls only open the store; it stays false if opening throws.
     */
    static boolean loaded = false;
    static String savedText;

    private SettingsStore() {
    }

    /**
     * Reached only from openStore when the store has no records, so the default is added as the
     * first record.
     */
    private static void writeDefaultRecord() {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        DataOutputStream dataStream = new DataOutputStream(byteStream);

        try
        {
            byte[] data;
            try {
                dataStream.writeUTF("A@0/B*0~C^0(D)0!E#0%F&0");

                data = byteStream.toByteArray();
                dataStream.close();
            }
            catch (IOException e) {
                System.out.println(e);
                // Turns the I/O failure into a RecordStoreException so the single handler below
                // closes the store.
                throw new RecordStoreException();
            }
            store.addRecord(data, 0, data.length);
            savedText = "A@0/B*0~C^0(D)0!E#0%F&0";
        }
        catch (RecordStoreException e)
        {
            // On failure the store is closed and nulled, and savedText keeps its earlier value.
            closeStore();
            System.out.println(e);
        }
    }

    static final void openStore()
    {
        try
        {
            // Opened on every call, even after loading, so callers can always pair it with
            // closeStore.
            store = RecordStore.openRecordStore("Agency3", true);

            if (loaded)
                return;

            if (store.getNumRecords() == 0)
            {
                writeDefaultRecord();
            } else {
                byte[] data;
                if ((data = store.getRecord(1)) != null) {
                    // A read failure is ignored, leaving savedText unchanged, yet loaded still
                    // becomes true.
                    try
                    {
                        ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
                        DataInputStream dataStream = new DataInputStream(byteStream);
                        savedText = dataStream.readUTF();
                        dataStream.close();
                        // An empty stored string counts as missing: the default is cached and
                        // written back through saveText while the store is still open.
                        if (savedText.equals(""))
                        {
                            savedText = "A@0/B*0~C^0(D)0!E#0%F&0";
                            saveText(savedText);
                        }
                    }
                    catch (IOException e)
                    {
                    }
                }
            }
            loaded = true;
        }
        catch (RecordStoreException e)
        {
            System.out.println(e);
        }
    }

    static final void closeStore()
    {
        if (store != null)
        {
            try
            {
                store.closeRecordStore();
            }
            catch (RecordStoreException e)
            {
            }
            // Cleared even if closing fails, so the next saveText reopens the store.
            store = null;
        }
    }

    static final void saveText(String text)
    {
        try
        {
            byte[] data;
            try {
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                DataOutputStream dataStream = new DataOutputStream(byteStream);
                dataStream.writeUTF(text);
                data = byteStream.toByteArray();
                dataStream.close();
            }
            catch (IOException e) {
                throw new RecordStoreException();
            }
            // With no open store, it opens one, writes, and closes in finally so the store is not
            // left open.
            if (store == null) {
                openStore();
                try {
                    store.setRecord(1, data, 0, data.length);
                }
                finally {
                    closeStore();
                }
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        }
        catch (RecordStoreException e)
        {
        }

        // Runs after a failed write too, so the cache then differs from the stored record.
        savedText = text;
    }

    static final String loadText()
    {
        // Only the first call touches the store; later calls return the cached string.
        if (!loaded)
        {
            openStore();
            closeStore();
        }
        return savedText;
    }
}
