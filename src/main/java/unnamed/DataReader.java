/*
 * Opens an existing record store by name and wraps record 1 in a stream. Callers read values in
 * the order they were written, then call finish and close.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * 读取记录存储中第一条记录的数据
 */
public final class DataReader {

    private final RecordStore store;
    private final DataInputStream in;

    public DataReader(String name) throws Exception {
        // Passing false makes a missing store throw instead of being created.
        store = RecordStore.openRecordStore(name, false);
        in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
    }

    public boolean readValue() throws IOException {
        return in.readBoolean();
    }

    public int readInt() throws IOException {
        return in.readInt();
    }

    public void finish() throws IOException {
        in.close();
    }

    public void close() throws RecordStoreException {
        store.closeRecordStore();
    }
}
