/*
 * Parses a GIF held wholly in memory. read copies the stream into a byte array, then one cursor
 * _pos moves through the block list, and each image descriptor's LZW data is decoded onto one
 * shared ARGB canvas, a copy of which becomes that frame's Bitmap. A graphic control extension
 * sets delay, disposal and transparent index for the next image only, and a NETSCAPE2.0
 * application extension sets the loop count. Reading past the end is caught in read, so a
 * truncated file keeps the frames already made. After read, the getters give frames, delays and
 * loop count, and clear recycles the bitmaps.
 */
package com.ixvara.tumblelog.gif;

import android.graphics.Bitmap;

import com.ixvara.tumblelog.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes a whole GIF87a/89a image into full-size frames (colour tables, transparency, interlace
 * and disposal applied) with their delays in milliseconds.
 */
public class GifDecoder {
    /**
     * Status codes returned by read; STATUS_OK is 0.
     */
    private static final int STATUS_OK = 0;
    private static final int STATUS_FORMAT_ERROR = 1;
    private static final int STATUS_OPEN_ERROR = 2;

    /**
     * Interlaced rows come in four passes: every 8th row from 0, every 8th from 4, every 4th from
     * 2, every 2nd from 1.
     */
    private static final int[] INTERLACE_START = {0, 4, 2, 1};
    private static final int[] INTERLACE_STEP = {8, 8, 4, 2};

    /**
     * One frame and one delay are added per image, so the same index fits both lists.
     */
    private final List<Bitmap> _frames = new ArrayList<Bitmap>();
    private final List<Integer> _delays = new ArrayList<Integer>();
    /**
     * Without a NETSCAPE2.0 extension the animation plays once; the extension's 0 means forever.
     */
    private int _loopCount = 1;
    /**
     * Size of the whole input in bytes, kept after _data is released.
     */
    private int _totalBytes;

    private byte[] _data;
    /**
     * Read position in _data, shared by every read helper.
     */
    private int _pos;

    /**
     * Returns 0 when at least one frame was decoded; data ending early ends the frame list.
     */
    public int read(InputStream is) {
        try {
            _data = StringUtils.streamToByteArray(is).toByteArray();
        } catch (IOException e) {
            return STATUS_OPEN_ERROR;
        }
        _totalBytes = _data.length;
        try {
            return readContents();
        } catch (IndexOutOfBoundsException e) {
            // Reading past the end of _data throws IndexOutOfBoundsException; frames finished
            // before that are kept.
            return _frames.isEmpty() ? STATUS_FORMAT_ERROR : STATUS_OK;
        } finally {
            // The raw bytes are dropped whatever the outcome, so only the frames stay in memory.
            _data = null;
        }
    }

    private int readContents() {
        // Input shorter than six bytes throws here, and read reports a format error.
        String header = new String(_data, 0, 6);
        if (!header.equals("GIF87a") && !header.equals("GIF89a")) {
            return STATUS_FORMAT_ERROR;
        }
        _pos = 6;
        // Logical screen size, little-endian; the canvas and every bitmap have this size.
        int width = readShort();
        int height = readShort();
        int packed = readByte();
        _pos += 2; // background colour index and aspect ratio
        // Bit 7 of the packed byte flags a global colour table.
        int[] globalTable = (packed & 0x80) != 0 ? readColorTable(packed) : null;
        // The canvas starts all zeros (transparent) and carries over from frame to frame.
        int[] canvas = new int[width * height];

        // Graphic control values apply to the next image only.
        int delay = 0, disposal = 0, transparent = -1;
        // 0x2C starts an image, 0x21 an extension and 0x3B ends the file; any other byte stops
        // parsing with the frames read so far.
        for (int block = readByte(); block != 0x3B; block = readByte()) {
            if (block == 0x2C) {
                if (!readImage(canvas, width, height, globalTable, disposal, transparent)) {
                    return STATUS_FORMAT_ERROR;
                }
                _delays.add(delay);
                delay = 0;
                disposal = 0;
                transparent = -1;
            } else if (block == 0x21) {
                int label = readByte();
                byte[] ext = readSubBlocks();
                if (label == 0xF9) {
                    // ext[0] holds disposal in bits 2 to 4 and the transparency flag in bit 0; the
                    // delay is in hundredths of a second, so 50 becomes 500 ms.
                    disposal = (ext[0] >> 2) & 7;
                    delay = ((ext[1] & 0xff) | (ext[2] & 0xff) << 8) * 10;
                    transparent = (ext[0] & 1) != 0 ? ext[3] & 0xff : -1;
                } else if (label == 0xFF && new String(ext, 0, 11).equals("NETSCAPE2.0") && ext[11] == 1) {
                    // The joined sub-blocks are the 11-byte identifier, then id 1 and a
                    // little-endian loop count.
                    _loopCount = (ext[12] & 0xff) | (ext[13] & 0xff) << 8;
                }
            } else {
                break;
            }
        }
        return _frames.isEmpty() ? STATUS_FORMAT_ERROR : STATUS_OK;
    }

    private boolean readImage(int[] canvas, int width, int height, int[] globalTable, int disposal, int transparent) {
        // Image position and size on the logical screen, all little-endian.
        int ix = readShort(), iy = readShort(), iw = readShort(), ih = readShort();
        int packed = readByte();
        int[] table = (packed & 0x80) != 0 ? readColorTable(packed) : globalTable;
        // An image with neither a local nor a global table cannot be coloured, so the whole decode
        // fails.
        if (table == null) {
            return false;
        }
        boolean interlaced = (packed & 0x40) != 0;
        int minCodeSize = readByte();
        // pixels holds iw*ih colour indexes in stream order, one image row after another.
        byte[] pixels = decodeLzw(readSubBlocks(), minCodeSize, iw * ih);

        // Disposal 3 needs the canvas as it was before this image, so a copy is taken before
        // drawing.
        int[] saved = disposal == 3 ? canvas.clone() : null;
        int pass = 0, row = 0;
        for (int line = 0; line < ih; line++) {
            // Example with ih 10: rows 0, 8, then 4, then 2, 6, then 1, 3, 5, 7, 9; when a pass
            // runs past the last row the next pass begins.
            while (interlaced && row >= ih) {
                row = INTERLACE_START[++pass];
            }
            int y = iy + row;
            // Pixels beyond the logical screen are skipped, and transparent or out-of-table
            // indexes leave the canvas pixel as it was.
            for (int x = 0; y < height && x < iw && ix + x < width; x++) {
                int index = pixels[line * iw + x] & 0xff;
                if (index != transparent && index < table.length) {
                    canvas[y * width + ix + x] = table[index];
                }
            }
            row += interlaced ? INTERLACE_STEP[pass] : 1;
        }
        // createBitmap copies the colours, so later drawing on the canvas does not change this
        // frame.
        _frames.add(Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888));

        // Disposal prepares the canvas for the next frame: 2 clears the image's area, 3 restores
        // what was under it.
        if (disposal == 2) {
            for (int y = iy; y < Math.min(iy + ih, height); y++) {
                for (int x = ix; x < Math.min(ix + iw, width); x++) {
                    canvas[y * width + x] = 0;
                }
            }
        } else if (saved != null) {
            // The copy taken before drawing puts back what lay under the image.
            System.arraycopy(saved, 0, canvas, 0, canvas.length);
        }
        return true;
    }

    /**
     * Variable-length LZW as GIF uses it; missing pixels stay at index 0.
     */
    private static byte[] decodeLzw(byte[] data, int minCodeSize, int pixelCount) {
        byte[] pixels = new byte[pixelCount];
        int[] prefix = new int[4096];
        byte[] suffix = new byte[4096];
        byte[] first = new byte[4096];
        int[] length = new int[4096];
        // Codes below clear are the single-byte roots; clear and clear+1 (end) are reserved, so
        // new entries start at clear+2.
        int clear = 1 << minCodeSize;
        for (int i = 0; i < clear; i++) {
            suffix[i] = first[i] = (byte) i;
            length[i] = 1;
        }
        int codeSize = minCodeSize + 1, next = clear + 2, old = -1;
        int bits = 0, datum = 0, pos = 0, out = 0;
        while (out < pixelCount) {
            // Bits are taken least significant first; when the data runs out, decoding ends with
            // the pixels written so far.
            while (bits < codeSize) {
                if (pos >= data.length) {
                    return pixels;
                }
                datum |= (data[pos++] & 0xff) << bits;
                bits += 8;
            }
            int code = datum & ((1 << codeSize) - 1);
            datum >>>= codeSize;
            bits -= codeSize;

            if (code == clear) {
                codeSize = minCodeSize + 1;
                next = clear + 2;
                old = -1;
                continue;
            }
            // An end code, a code beyond the next free slot, or an unknown code right after a
            // clear ends the image.
            if (code == clear + 1 || code > next || (code == next && old == -1)) {
                break;
            }
            if (old != -1 && next < 4096) {
                // The new entry is the previous string plus the first byte of this one; for a code
                // not yet in the table that byte is the previous string's own first byte.
                prefix[next] = old;
                suffix[next] = code == next ? first[old] : first[code];
                first[next] = first[old];
                length[next] = length[old] + 1;
                next++;
                // Example with minCodeSize 2: codes start 3 bits wide and grow to 4 once next
                // reaches 8; width stops at 12 bits, where the 4096-entry table is full.
                if (next == (1 << codeSize) && codeSize < 12) {
                    codeSize++;
                }
            }
            // The string is written backwards from its last byte.
            for (int c = code, k = length[code] - 1; k >= 0; c = prefix[c], k--) {
                // Bytes past pixelCount are dropped, but out still grows, so the loop ends.
                if (out + k < pixelCount) {
                    pixels[out + k] = suffix[c];
                }
            }
            out += length[code];
            old = code;
        }
        return pixels;
    }

    private int[] readColorTable(int packed) {
        // The low three bits n give 2^(n+1) entries, each made opaque by the 0xff alpha.
        int[] table = new int[2 << (packed & 7)];
        for (int i = 0; i < table.length; i++) {
            table[i] = 0xff000000 | readByte() << 16 | readByte() << 8 | readByte();
        }
        return table;
    }

    private byte[] readSubBlocks() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Sub-blocks are length-prefixed and a zero length ends them; their payloads are joined in
        // order.
        for (int size = readByte(); size > 0; size = readByte()) {
            bos.write(_data, _pos, size);
            _pos += size;
        }
        return bos.toByteArray();
    }

    private int readByte() {
        // Returns the byte as unsigned 0 to 255; readShort builds little-endian values from two of
        // them.
        return _data[_pos++] & 0xff;
    }

    private int readShort() {
        return readByte() | readByte() << 8;
    }

    public int getFrameCount() {
        return _frames.size();
    }

    public Bitmap getFrame(int index) {
        return _frames.get(index);
    }

    public int getDelay(int index) {
        return _delays.get(index);
    }

    public int getLoopCount() {
        return _loopCount;
    }

    public int getTotalBytes() {
        return _totalBytes;
    }

    /**
     * Releases the decoded frames.
     */
    public void clear() {
        // After clear the frame count is 0, and bitmaps returned earlier are recycled and cannot
        // be drawn.
        for (Bitmap frame : _frames) {
            frame.recycle();
        }
        _frames.clear();
        _delays.clear();
    }
}
