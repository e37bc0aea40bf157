/*
 * Reads numbered entries from packed resource files: data.res for category 0 and a file named with
 * the category number otherwise. The private constructor opens the file, reads its first index and
 * offset table, and leaves the stream at the chosen entry. loadImage and loadBytes then read a
 * length-prefixed block from there and return it as an Image or a byte array, or null if any step
 * fails. cacheMode, set to 1, selects reading the file anew on each call.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class ResourceLoader {

    private static int cacheMode = 1;
    private DataInputStream stream = null;
    private static byte[][] cache = null;

    // Opens the data file and positions the stream at the entry for the given index
    private ResourceLoader(int index, int category) {
        try {
            if (cacheMode == 0 && cache[category] == null) {
                DataInputStream stream;
                if (category == 0) {
                    stream = new DataInputStream(
                            getClass().getResourceAsStream("/res/data.res"));
                } else {
                    stream = new DataInputStream(
                            getClass().getResourceAsStream("/res/data" + category + ".res"));
                }
                int length = stream.readInt();
                cache[category] = new byte[length];
                stream.readByte();
                stream.skipBytes(30);
                stream.read(cache[category]);
            }
            if (cacheMode == 0) {
                this.stream = new DataInputStream(
                        new ByteArrayInputStream(cache[category]));
            } else if (cacheMode == 1) {
                if (category == 0) {
                    this.stream = new DataInputStream(
                            getClass().getResourceAsStream("/res/data.res"));
                } else {
                    this.stream = new DataInputStream(
                            getClass().getResourceAsStream("/res/data" + category + ".res"));
                }
                this.stream.readInt();
                // Together with the readInt, this skips a 35-byte header, leaving the file's first
                // index next.
                this.stream.skipBytes(31);
            }
            // Entries start at the index read here, so index minus it gives the position in the
            // offset table; lower ids leave the stream where it is.
            int relativeIndex = index - this.stream.readInt();
            if (relativeIndex < 0) {
                return;
            }
            this.stream.skipBytes(relativeIndex << 2);
            // Reaches the absolute offset read from the table by subtracting the bytes already
            // consumed: 35 header bytes plus 4 for each of relativeIndex + 2 ints. For example,
            // index 7 with first index 5 gives relativeIndex 2. After the 8-byte skip the offset
            // read is, say, 1000; 51 bytes have been consumed, so 949 more are skipped.
            this.stream.skipBytes(this.stream.readInt() - ((relativeIndex + 2) << 2) - 4 - 1 - 2 - 4 - 4 - 20);
            return;
        } catch (Exception exception) {
            return;
        }
    }

    public static Image loadImage(int id) {
        return loadImage(id, 0);
    }

    private static Image loadImage(int id, int category) {
        Image image = null;
        try {
            ResourceLoader loader = new ResourceLoader(id, category);
            // Each entry is an int byte count followed by that many bytes, decoded here as an
            // image.
            byte[] buffer = new byte[loader.stream.readInt()];
            loader.stream.readFully(buffer);
            loader.stream.close();
            image = Image.createImage(buffer, 0, buffer.length);
        } catch (Exception e) {
            image = null;
        }
        return image;
    }

    public static byte[] loadBytes(int id) {
        return loadBytes(id, 0);
    }

    private static byte[] loadBytes(int id, int category) {
        byte[] buffer;
        try {
            ResourceLoader loader = new ResourceLoader(id, category);
            buffer = new byte[loader.stream.readInt()];
            loader.stream.readFully(buffer);
            loader.stream.close();
        } catch (Exception e) {
            buffer = null;
        }
        return buffer;
    }
}
