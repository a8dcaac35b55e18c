package ds2.ui;

import java.io.IOException;
import java.io.OutputStream;

/**
 * OutputStream that writes into a fixed, caller-supplied array. There is no growth or bounds
 * check, so writing past the end throws.
 */
public class ByteArrayWriter extends OutputStream {
    public byte[] buffer;
    public int position;
    
    /**
     * The array is not copied. The writer writes into the caller's array.
     */
    public ByteArrayWriter(final byte[] buffer) {
        this.buffer = buffer;
        this.position = 0;
    }
    
    public void flush() {
    }
    
    public void close() {
    }
    
    public void write(final byte[] array, final int n, final int n2) throws IOException {
        System.arraycopy(array, n, this.buffer, this.position, n2);
        this.position += n2;
    }
    
    public void write(final int n) throws IOException {
        this.buffer[this.position++] = (byte)n;
    }
}
