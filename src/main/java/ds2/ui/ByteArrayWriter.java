/*
 * OutputStream that copies bytes into a caller-owned array from index 0, with position counting
 * the bytes written so far; the writer does not grow the array, so writing past its end throws,
 * and flush and close do nothing, leaving buffer readable afterwards.
 */
package ds2.ui;

import java.io.IOException;
import java.io.OutputStream;

public class ByteArrayWriter extends OutputStream {
    public byte[] buffer;
    public int position;
    
    public ByteArrayWriter(final byte[] buffer) {
        this.buffer = buffer;
        this.position = 0;
    }
    
    public void flush() {
    }
    
    public void close() {
    }
    
    public void write(final byte[] bytes, final int offset, final int length) throws IOException {
        System.arraycopy(bytes, offset, this.buffer, this.position, length);
        this.position += length;
    }
    
    public void write(final int n) throws IOException {
        this.buffer[this.position++] = (byte)n;
    }
}
