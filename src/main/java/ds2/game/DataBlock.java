/*
 * Holds a table of count byte entries packed in data, where entry i spans offsets[i] up to
 * offsets[i+1] and offsets[count] equals size. A stride other than -1 gives fixed-size entries
 * whose offsets the constructor computes, while -1 marks variable-size entries whose offsets come
 * from readFrom or fromStrings. loadSection treats another block's offsets as an index into a
 * resource and copies one entry into this block's data.
 */
package ds2.game;

import ds2.ui.GameCanvas;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class DataBlock {
    public int stride;
    public int count;
    public int size;
    public byte[] data;
    public short[] offsets;
    
    public DataBlock(final int stride, final int count, final int size) {
        this.stride = stride;
        this.count = count;
        this.size = size;
        if (size > 0) {
            this.data = new byte[size];
        }
        this.offsets = new short[this.count + 1];
        this.offsets[count] = (short)size;
        // Example: stride 4, count 3, size 12 gives offsets {0, 4, 8, 12}; offsets are shorts, so
        // positions above 32767 do not fit.
        if (-1 != stride) {
            for (int i = 0; i < this.count; ++i) {
                this.offsets[i] = (short)(stride * i);
            }
        }
    }
    
    /**
     * Reads the size data bytes first and then, for variable-size entries only, count offsets;
     * offsets[count] keeps the size set by the constructor.
     */
    public void readFrom(final DataInput dataInput) throws IOException {
        dataInput.readFully(this.data, 0, this.size);
        if (-1 == this.stride) {
            GameCanvas.readShorts(dataInput, this.offsets, 0, this.count);
        }
    }
    
    /**
     * Does nothing unless stride is -1. Example: {"ab", "c"} gives count 2, offsets {0, 2, 3},
     * size 3, and data holding those three UTF-8 bytes in order.
     */
    public void fromStrings(final String[] strings) {
        if (this.stride == -1) {
            this.count = strings.length;
            this.offsets = new short[this.count + 1];
            this.size = 0;
            final byte[][] encoded = new byte[this.count][];
            for (int i = 0; i < this.count; ++i) {
                this.offsets[i] = (short)this.size;
                try {
                    encoded[i] = strings[i].getBytes("UTF-8");
                    this.size += encoded[i].length;
                }
                catch (UnsupportedEncodingException ex) {}
            }
            this.offsets[this.count] = (short)this.size;
            if (this.size > 0) {
                this.data = new byte[this.size];
            }
            for (int j = 0; j < this.count; ++j) {
                System.arraycopy(encoded[j], 0, this.data, this.offsets[j], encoded[j].length);
            }
        }
    }
    
    /**
     * Reads the entry of index from resource name into this.data, then adds a zero terminator.
     * data needs at least length+1 bytes.
     */
    public void loadSection(final GameScreen gameScreen, final String name, final DataBlock index, final int entry) {
        final short start = index.offsets[entry];
        final int length = index.offsets[entry + 1] - start;
        try {
            final DataInputStream stream = gameScreen.openStream(name, false);
            stream.skipBytes(start);
            stream.readFully(this.data, 0, length);
            this.data[length] = 0;
            stream.close();
        }
        catch (IOException ex) {}
        // The gc and closePlayers calls run whether or not the read succeeded, since the
        // IOException is swallowed above.
        System.gc();
        gameScreen.controller.closePlayers();
    }
}
