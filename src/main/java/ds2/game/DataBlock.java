package ds2.game;

import ds2.ui.GameCanvas;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Table of count entries packed into one byte array. offsets[i] is where entry i starts, and
 * offsets[count] is the total size. A stride of -1 means the offsets vary and are read or built,
 * not computed.
 */
public class DataBlock {
    public int stride;
    public int count;
    public int size;
    public byte[] data;
    public short[] offsets;
    
    /**
     * For stride 4 and count 3, the offsets are 0, 4, 8 and then size.
     */
    public DataBlock(final int n, final int n2, final int n3) {
        this.stride = n;
        this.count = n2;
        this.size = n3;
        // With size 0, data stays null.
        if (n3 > 0) {
            this.data = new byte[n3];
        }
        this.offsets = new short[this.count + 1];
        this.offsets[n2] = (short)n3;
        if (-1 != n) {
            for (int i = 0; i < this.count; ++i) {
                this.offsets[i] = (short)(n * i);
            }
        }
    }
    
    public void readFrom(final DataInput dataInput) throws IOException {
        dataInput.readFully(this.data, 0, this.size);
        if (-1 == this.stride) {
            // Variable offsets follow the data in the stream, count shorts in all. The end offset
            // keeps the value set in the constructor.
            GameCanvas.readShorts(dataInput, this.offsets, 0, this.count);
        }
    }
    
    /**
     * Only for stride -1. Each string is stored as UTF-8 bytes, end to end. Offsets are shorts, so
     * totals over 32767 wrap.
     */
    public void fromStrings(final String[] array) {
        if (this.stride == -1) {
            this.count = array.length;
            this.offsets = new short[this.count + 1];
            this.size = 0;
            final byte[][] array2 = new byte[this.count][];
            for (int i = 0; i < this.count; ++i) {
                this.offsets[i] = (short)this.size;
                try {
                    array2[i] = array[i].getBytes("UTF-8");
                    this.size += array2[i].length;
                }
                catch (UnsupportedEncodingException ex) {}
            }
            this.offsets[this.count] = (short)this.size;
            if (this.size > 0) {
                this.data = new byte[this.size];
            }
            for (int j = 0; j < this.count; ++j) {
                System.arraycopy(array2[j], 0, this.data, this.offsets[j], array2[j].length);
            }
        }
    }
    
    /**
     * Reads entry n of the index block from stream s into this.data, then adds a zero terminator.
     * data needs at least length+1 bytes.
     */
    public void loadSection(final GameScreen gameScreen, final String s, final DataBlock dataBlock, final int n) {
        final short n2 = dataBlock.offsets[n];
        final int n3 = dataBlock.offsets[n + 1] - n2;
        try {
            final DataInputStream stream = gameScreen.openStream(s, false);
            stream.skipBytes(n2);
            stream.readFully(this.data, 0, n3);
            this.data[n3] = 0;
            stream.close();
        }
        catch (IOException ex) {}
        System.gc();
        gameScreen.controller.closePlayers();
    }
}
