package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Writes the upload protocol's values big-endian: strings as a 2-byte length and their bytes;
 * arrays and maps are their count followed by their items, so their begin/end marks write nothing.
 */
public class MessagePacker {
    private final DataOutputStream out;
    private final Charset charset;

    MessagePacker(OutputStream out, Charset charset) {
        this.out = new DataOutputStream(out);
        this.charset = charset;
    }

    public void writeString(String value) throws IOException {
        // A null is written as the empty string, that is, a length of 0 and no bytes.
        byte[] bytes = (value == null ? "" : value).getBytes(charset);
        // writeShort keeps only the low 16 bits, so lengths fit only up to 65535 encoded bytes. A
        // 70000-byte string would get the length 4464.
        out.writeShort(bytes.length);
        out.write(bytes);
    }

    public void writeInt(int value) throws IOException {
        out.writeInt(value);
    }

    public void writeLong(long value) throws IOException {
        out.writeLong(value);
    }

    /**
     * Only the low 8 bits of value are written.
     */
    public void writeByte(int value) throws IOException {
        out.writeByte(value);
    }

    public void writeDouble(double value) throws IOException {
        out.writeDouble(value);
    }

    /**
     * A count is 4 bytes and must be written before its items.
     */
    public void writeCount(int count) throws IOException {
        out.writeInt(count);
    }

    public void beginArray() {
    }

    public void endArray() {
    }

    public void beginMap() {
    }

    public void endMap() {
    }

    public void beginItem() {
    }

    public void flush() throws IOException {
        out.flush();
    }
}
