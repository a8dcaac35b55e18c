import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Build step: turns each text file NAME.txt under the data folder into the resource NAME that the
 * game reads with GameScreen.readBlock and readShorts. Run as
 * {@code java src/build/MakeData.java src/main/data target/classes}.
 *
 * A file is a list of blocks; '#' starts a comment. Block headers:
 * <ul>
 * <li>{@code bytes S}: the numbers that follow, as a DataBlock of stride S. A number written
 * {@code 300s} takes two bytes, high first.</li>
 * <li>{@code shorts}: the numbers that follow, as a count and that many shorts.</li>
 * <li>{@code texts}: each line that follows is one UTF-8 string of a DataBlock with stride -1.</li>
 * <li>{@code records}: each line that follows is one entry of a DataBlock with stride -1;
 * {@code records 2} writes each number of it in two bytes.</li>
 * <li>{@code map}: each line is a row of tiles; the DataBlock stride is the row length. Tiles:
 * {@code .} open 0, {@code X} solid 8, {@code =} thin floor 16, {@code \} slope down to the right 4,
 * {@code /} slope down to the left 6, {@code ^} step up 40.</li>
 * </ul>
 * Sprite files use {@code sheet N}, {@code cell NAME W H}, {@code pose NAME (CELL X Y FLAGS)...},
 * {@code anim ID SHEET}, {@code row FRAMES NEXT POSE...} (frame i takes the i-th pose, the last one
 * repeating; {@code -} is no part) and {@code blank N} (N one-frame rows without parts). After the
 * other blocks they write animSheets, animFirstRows, cellIndexes, rowNextActions, the first part of
 * each frame, partCells, partOffsetX, partOffsetY, partFlags, sheetBaseIndex, cellWidths and the
 * cell heights.
 */
public class MakeData {
    /**
     * Every block goes to this stream in the order the file gives it, and the game reads the
     * resource back in that same order, so moving a block changes what each read gets.
     */
    private final DataOutputStream out;
    private String mode;
    private int stride;
    /**
     * Bytes of the current bytes, shorts or map block; entries holds one byte array per line of a
     * texts or records block.
     */
    private final ByteArrayOutputStream values = new ByteArrayOutputStream();
    private final List<byte[]> entries = new ArrayList<>();
    // Sprite tables.
    private boolean sprites;
    /**
     * Cell name to {sheet, index of the cell within that sheet}.
     */
    private final Map<String, int[]> cellByName = new HashMap<>();
    /**
     * For each sheet, the index in cellWidth of its first cell.
     */
    private final List<Integer> sheetBase = new ArrayList<>();
    private final List<Integer> cellWidth = new ArrayList<>();
    private final List<Integer> cellHeight = new ArrayList<>();
    private final Map<String, int[]> poses = new HashMap<>();
    private final Map<Integer, Integer> animSheet = new HashMap<>();
    private final Map<Integer, Integer> animFirstRow = new HashMap<>();
    /**
     * rowFirstFrame gives each row's first index into frameFirstPart, and frameFirstPart each
     * frame's first index into parts. writeSprites appends an end entry to both, so entry i + 1
     * less entry i is a count.
     */
    private final List<Integer> rowFirstFrame = new ArrayList<>();
    private final List<Integer> rowNext = new ArrayList<>();
    private final List<Integer> frameFirstPart = new ArrayList<>();
    /**
     * Each part is {cell within its sheet, x, y, flags}.
     */
    private final List<int[]> parts = new ArrayList<>();
    /**
     * The animation that row and blank lines add to; -1 until the first anim line, so blank needs
     * one before it.
     */
    private int anim = -1;

    private MakeData(final DataOutputStream out) {
        this.out = out;
    }

    public static void main(final String[] args) throws IOException {
        // args[0] is the data folder and args[1] the output folder; files not ending in .txt are
        // passed over.
        final File[] files = new File(args[0]).listFiles();
        for (final File f : files) {
            final String name = f.getName();
            if (!name.endsWith(".txt")) {
                continue;
            }
            // Drops the four characters of ".txt": "rooms.txt" becomes the resource "rooms".
            final File target = new File(args[1], name.substring(0, name.length() - 4));
            target.getParentFile().mkdirs();
            try (DataOutputStream out = new DataOutputStream(new FileOutputStream(target))) {
                final MakeData maker = new MakeData(out);
                int lineNumber = 0;
                for (final String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
                    lineNumber++;
                    try {
                        maker.line(line);
                    } catch (RuntimeException ex) {
                        // Names the file and line of a bad line, as "NAME.txt:12: message".
                        throw new IOException(name + ":" + lineNumber + ": " + ex.getMessage(), ex);
                    }
                }
                // The last plain block is written before the sprite tables, which always come last
                // in the resource.
                maker.flush();
                maker.writeSprites();
            }
        }
    }

    private void line(final String raw) throws IOException {
        // Inside a texts block a line is taken whole, before '#' is looked for, so a text may hold
        // '#' and keeps its spaces. A line of spaces only is an entry too. Only a line starting
        // with '#', an empty line or a header falls through to the code below.
        if ("texts".equals(this.mode) && !raw.startsWith("#") && !raw.isEmpty() && !isHeader(raw)) {
            this.entries.add(raw.getBytes(StandardCharsets.UTF_8));
            return;
        }
        final int hash = raw.indexOf('#');
        final String text = (hash < 0 ? raw : raw.substring(0, hash)).trim();
        if (text.isEmpty()) {
            return;
        }
        final String[] t = text.split("\\s+");
        if (isHeader(text)) {
            this.flush();
            this.mode = t[0];
            // Only bytes and records take a number; without one, and for other blocks, the stride
            // is 1. A map sets its own stride from its rows.
            this.stride = t.length > 1 && ("bytes".equals(t[0]) || "records".equals(t[0])) ? Integer.parseInt(t[1]) : 1;
            // Sprite lines are whole commands. mode is null after them, so a following line that
            // is not a header fails with "no block for".
            if (this.mode.equals("sheet") || this.mode.equals("cell") || this.mode.equals("pose")
                    || this.mode.equals("anim") || this.mode.equals("row") || this.mode.equals("blank")) {
                this.sprite(t);
                this.mode = null;
            }
            return;
        }
        if ("map".equals(this.mode)) {
            // The stride written is the length of the last row read, so all rows of a map are
            // taken to be the same length. Example: 33 rows of 30 tiles write stride 30, 33 rows
            // and 990 bytes.
            this.stride = text.length();
            for (final char c : text.toCharArray()) {
                this.values.write(tile(c));
            }
        } else if ("records".equals(this.mode)) {
            final ByteArrayOutputStream entry = new ByteArrayOutputStream();
            for (final String v : t) {
                // In records 2 each number gets the 's' that makes it two bytes; a number already
                // marked keeps its single 's'.
                number(entry, this.stride == 2 && !v.endsWith("s") ? v + "s" : v);
            }
            this.entries.add(entry.toByteArray());
        } else if ("bytes".equals(this.mode) || "shorts".equals(this.mode)) {
            for (final String v : t) {
                if ("shorts".equals(this.mode)) {
                    // Integer.decode also takes hex such as 0x1F and negative values; the low 16
                    // bits are written, high byte first.
                    final int n = Integer.decode(v);
                    this.values.write(n >> 8);
                    this.values.write(n);
                } else {
                    number(this.values, v);
                }
            }
        } else {
            throw new IllegalArgumentException("no block for: " + text);
        }
    }

    private static boolean isHeader(final String text) {
        // \b keeps "bytesX" from matching, but a texts line that begins with one of these words
        // followed by a space or punctuation is taken as a header.
        return text.matches("(bytes|shorts|texts|records|map|sheet|cell|pose|anim|row|blank)\\b.*");
    }

    /**
     * "300s" writes 0x01 0x2C. "300" writes only its low byte 0x2C, as does any value past 255.
     */
    private static void number(final ByteArrayOutputStream to, final String v) {
        if (v.endsWith("s")) {
            final int n = Integer.decode(v.substring(0, v.length() - 1));
            to.write(n >> 8);
            to.write(n);
        } else {
            to.write(Integer.decode(v));
        }
    }

    /**
     * These are the codes that GameScreen.pixelFlags and drawRoom read.
     */
    private static int tile(final char c) {
        switch (c) {
            case '.':
                return 0;
            case 'X':
                return 8;
            case '=':
                return 16;
            case '\\':
                return 4;
            case '/':
                return 6;
            case '^':
                return 40;
            default:
                throw new IllegalArgumentException("tile " + c);
        }
    }

    /** Writes the block read so far. */
    private void flush() throws IOException {
        if (this.mode == null) {
            return;
        }
        final byte[] data = this.values.toByteArray();
        if ("shorts".equals(this.mode)) {
            this.out.writeShort(data.length / 2);
            this.out.write(data);
        } else if ("texts".equals(this.mode) || "records".equals(this.mode)) {
            int size = 0;
            for (final byte[] e : this.entries) {
                size += e.length;
            }
            this.out.writeShort(-1);
            this.out.writeShort(this.entries.size());
            this.out.writeShort(size);
            for (final byte[] e : this.entries) {
                this.out.write(e);
            }
            int at = 0;
            for (final byte[] e : this.entries) {
                this.out.writeShort(at);
                at += e.length;
            }
        } else {
            // Stride, row count and byte count. The row count is data.length / stride, so bytes
            // past the last full row are written but not counted.
            this.out.writeShort(this.stride);
            this.out.writeShort(data.length / this.stride);
            this.out.writeShort(data.length);
            this.out.write(data);
        }
        this.values.reset();
        this.entries.clear();
        this.mode = null;
    }

    private void sprite(final String[] t) {
        this.sprites = true;
        switch (t[0]) {
            case "sheet":
                // Sheets are numbered 0, 1, 2 in file order; a sheet's base is the number of cells
                // before it.
                if (Integer.parseInt(t[1]) != this.sheetBase.size()) {
                    throw new IllegalArgumentException("sheets go in order");
                }
                this.sheetBase.add(this.cellWidth.size());
                break;
            case "cell": {
                // A cell joins the last sheet given, so a sheet line must come before it.
                final int sheet = this.sheetBase.size() - 1;
                this.cellByName.put(t[1], new int[]{sheet, this.cellWidth.size() - this.sheetBase.get(sheet)});
                this.cellWidth.add(Integer.parseInt(t[2]));
                this.cellHeight.add(Integer.parseInt(t[3]));
                break;
            }
            case "pose": {
                // Each part is four tokens (CELL X Y FLAGS), kept as five ints {sheet, cell, x, y,
                // flags}; tokens left over short of four are dropped. Example: "pose stand body 0
                // -20 0 head 2 -30 0" gives two parts and ten ints.
                final int[] p = new int[(t.length - 2) / 4 * 5];
                for (int i = 2, j = 0; i + 3 < t.length; i += 4, j += 5) {
                    final int[] cell = this.cellByName.get(t[i]);
                    if (cell == null) {
                        throw new IllegalArgumentException("no cell " + t[i]);
                    }
                    p[j] = cell[0];
                    p[j + 1] = cell[1];
                    p[j + 2] = Integer.decode(t[i + 1]);
                    p[j + 3] = Integer.decode(t[i + 2]);
                    p[j + 4] = Integer.decode(t[i + 3]);
                }
                this.poses.put(t[1], p);
                break;
            }
            case "anim":
                this.anim = Integer.parseInt(t[1]);
                this.animSheet.put(this.anim, Integer.parseInt(t[2]));
                // The animation owns the rows that follow it, up to the next anim line.
                this.animFirstRow.put(this.anim, this.rowNext.size());
                break;
            case "row": {
                final int frames = Integer.parseInt(t[1]);
                this.rowFirstFrame.add(this.frameFirstPart.size());
                this.rowNext.add(Integer.parseInt(t[2]));
                // Frame f takes token 3 + f, held at the last token. Example: "row 4 0 a b" gives
                // frames a, b, b, b.
                for (int f = 0; f < frames; f++) {
                    this.frame(t[Math.min(3 + f, t.length - 1)]);
                }
                break;
            }
            case "blank":
                for (int n = Integer.parseInt(t[1]); n > 0; n--) {
                    this.rowFirstFrame.add(this.frameFirstPart.size());
                    // A blank row's next is its own index within the animation, counted before the
                    // row is added.
                    this.rowNext.add(this.rowNext.size() - this.animFirstRow.get(this.anim));
                    this.frame("-");
                }
                break;
            default:
                break;
        }
    }

    private void frame(final String pose) {
        this.frameFirstPart.add(this.parts.size());
        if ("-".equals(pose)) {
            return;
        }
        final int[] p = this.poses.get(pose);
        if (p == null) {
            throw new IllegalArgumentException("no pose " + pose);
        }
        final int sheet = this.animSheet.get(this.anim);
        for (int j = 0; j < p.length; j += 5) {
            // layoutCell finds every part's cell from one sheet base, the animation's, so a pose
            // on another sheet is refused.
            if (p[j] != sheet) {
                throw new IllegalArgumentException("pose " + pose + " is not on sheet " + sheet);
            }
            this.parts.add(new int[]{p[j + 1], p[j + 2], p[j + 3], p[j + 4]});
        }
    }

    private void writeSprites() throws IOException {
        if (!this.sprites) {
            return;
        }
        int animCount = 0;
        // The table size is the highest id plus one; ids without an anim line get sheet 0 and
        // first row 0.
        for (final int id : this.animSheet.keySet()) {
            animCount = Math.max(animCount, id + 1);
        }
        // End entries: the last row's frames and the last frame's parts end here.
        this.rowFirstFrame.add(this.frameFirstPart.size());
        this.frameFirstPart.add(this.parts.size());
        final int[] sheetOfAnim = new int[animCount];
        final int[] firstRowOfAnim = new int[animCount];
        for (final int id : this.animSheet.keySet()) {
            sheetOfAnim[id] = this.animSheet.get(id);
            firstRowOfAnim[id] = this.animFirstRow.get(id);
        }
        // Same order as GameScreen.loadData reads ds2.spg: a byte block where it reads a block,
        // shorts where it reads shorts.
        this.writeBytes(sheetOfAnim);
        this.writeShorts(firstRowOfAnim);
        this.writeShorts(toArray(this.rowFirstFrame));
        this.writeBytes(toArray(this.rowNext));
        this.writeShorts(toArray(this.frameFirstPart));
        // Columns of parts: 0 the cell and 3 the flags go out as bytes; 1 and 2, the offsets, go
        // out as shorts because they may be negative or past a byte.
        for (int k = 0; k < 4; k++) {
            final int[] column = new int[this.parts.size()];
            for (int i = 0; i < column.length; i++) {
                column[i] = this.parts.get(i)[k];
            }
            if (k == 1 || k == 2) {
                this.writeShorts(column);
            } else {
                this.writeBytes(column);
            }
        }
        this.writeShorts(toArray(this.sheetBase));
        this.writeBytes(toArray(this.cellWidth));
        this.writeBytes(toArray(this.cellHeight));
    }

    private static int[] toArray(final List<Integer> list) {
        final int[] a = new int[list.size()];
        for (int i = 0; i < a.length; i++) {
            a[i] = list.get(i);
        }
        return a;
    }

    /**
     * A DataBlock of stride 1, whose row count and size are both the length; each value keeps its
     * low 8 bits.
     */
    private void writeBytes(final int[] a) throws IOException {
        this.out.writeShort(1);
        this.out.writeShort(a.length);
        this.out.writeShort(a.length);
        for (final int v : a) {
            this.out.writeByte(v);
        }
    }

    /**
     * A count and that many shorts, as GameScreen.readShorts reads them.
     */
    private void writeShorts(final int[] a) throws IOException {
        this.out.writeShort(a.length);
        for (final int v : a) {
            this.out.writeShort(v);
        }
    }
}
