package game;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Data-driven scene renderer. Parses the scene data resource (section table,
 * sprite rectangles, sprite groups), draws sprite groups with transforms and
 * cell offsets, loads/unloads per-scene frame tables with reference
 * counting, and swaps in alternate images for some source images.
 */
public final class MapData {

    // element types read by readArray
    private static final int TYPE_STRING = 0;
    private static final int TYPE_INT = 1;
    private static final int TYPE_SHORT = 2;
    private static final int TYPE_BYTE = 3;

    // reference update flags: add references (else release), then free unused images
    private static final int REF_USE = 1;
    private static final int REF_CLEARUNUSED = 2;

    // rows of the section table
    private static final int SRC_SPRITE = 3;
    private static final int SRC_MAPS = 4;

    // source images of the sprites
    public static Image[] tileImages;

    // This table keeps track of how many modules are using each sprite.
    // Images are kept in memory until no modules reference them.
    private static byte[] tileRefCounts;

    /**
     * Row SRC_SPRITE has one entry per source image and row SRC_MAPS one offset per section into
     * the data resource. Here only their lengths and the SRC_MAPS offsets are used.
     */
    private static int[][] sectionTable; // section table

    // Two ints per sprite: the first holds the source image index and the position in that image,
    // the second holds the draw type, width and height.
    private static int[] spriteRects;
    /**
     * Each part packs a sprite ID in bits 20-30 and x and y offsets in bits 10-19 and 0-9, each
     * stored plus 512, so offsets run from -512 to 511. Example: 0x3809FE is sprite 3 at offset
     * (+2, -2).
     */
    private static int[][] cellGroups;      // sprite groups (packed sprite ID and offsets per part)

    public static Vector[] tileObjects;                         // loaded scene data per map
    public static Image specialImage;                           // alternate image for source image 29
    public static Image pageImage;                              // alternate image for source image 1
    public static Image stage6Image, stage5Image;               // images used at level states 6 and 5
    public static Image stage11Image;                           // image used at level state 11
    public static Image[] levelImages = new Image[2];           // images used at level states 9 and 10
    public static Image pauseImage;
    public static Image bannerImage;

    private static int transparentColor;                        // transparent background color

    /**
     * Loads the map data from the base file
     */
    public static void loadMapData() {
        DataInputStream dis = null;
        try {
            dis = new DataInputStream(GameScreen.openGridStream(1, 0));

            // load section table
            sectionTable = new int[dis.readInt() >> 24][];
            // Only the top byte of the first int gives the row count, so 0x05000000 gives 5 rows.
            for (int i = 0; i < sectionTable.length; i++) {
                sectionTable[i] = (int[]) readArray(dis, 0, TYPE_INT);
            }

            // initialize sprite tile image array
            tileImages = new Image[sectionTable[SRC_SPRITE].length];
            tileRefCounts = new byte[tileImages.length];

            // initialize scene data storage buffer
            tileObjects = new Vector[sectionTable[SRC_MAPS].length];
            for (int i = 0; i < tileObjects.length; i++) {
                tileObjects[i] = new Vector();
            }

            // skip header data that is not used here
            dis.readUTF();
            readArray(dis, 0, TYPE_STRING);

            readArray(dis, 0, TYPE_INT);
            readArray(dis, 0, TYPE_INT);
            readArray(dis, 0, TYPE_SHORT);

            short size = dis.readShort();               // sprite rectangle array
            // Two ints per sprite, hence size << 1. The first int holds the image index in bits
            // 24-31 and the x and y in the source image in bits 12-23 and 0-11, each stored plus
            // 2048. The second holds the draw type in bits 24-31, the width in 12-23 and the
            // height in 0-11. Example: 0x00020010 is type 0, 32 wide, 16 high.
            spriteRects = (int[]) readArray(dis, size << 1, TYPE_INT);

            size = dis.readShort();
            // Each group carries its own count prefix, so a group stored with a count of zero is
            // left null.
            cellGroups = new int[size][];
            for (int i = 0; i < size; i++) {
                cellGroups[i] = (int[]) readArray(dis, 0, TYPE_INT); // read one cell array
            }
        } catch (Exception e) {
        } finally {
            try {
                dis.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Utility for loading data
     */
    private static Object readArray(DataInputStream dis, int len, int type) throws Exception {
        // A len of zero or less means a short count is read from the stream before the elements. A
        // count of zero or less then gives null rather than an empty array, and so does an unknown
        // type.
        if (len <= 0) {
            len = dis.readShort();                      // array length
        }

        if (len <= 0) {
            return null;
        }

        switch (type) {
            case TYPE_INT:
                int[] ints = new int[len];
                for (int i = 0; i < len; i++) {
                    ints[i] = dis.readInt();
                }
                return ints;

            case TYPE_SHORT:
                short[] shorts = new short[len];
                for (int i = 0; i < len; i++) {
                    shorts[i] = dis.readShort();
                }
                return shorts;

            case TYPE_BYTE:
                byte[] bytes = new byte[len];
                dis.read(bytes);
                return bytes;

            case TYPE_STRING:
                String[] strings = new String[len];
                for (int i = 0; i < len; i++) {
                    strings[i] = dis.readUTF();
                }
                return strings;
        }
        return null;
    }

    /**
     * Returns the width and height of the sprite group concerned
     * @param sceneData   Loaded scene data
     * @param parentX    Parent offset along the x axis
     * @param parentY    Parent offset along the y axis
     * @param frameIndex Index of the frame in the frame table
     * @param partId     ID of sub-image part that will be computed
     *                   (all parts if a negative value is passed in)
     */
    public static short[] getSpriteSize(Vector sceneData, int parentX, int parentY, int frameIndex, int partId) {
        int spriteId = 0, groupId = 0;
        int deltaX, deltaY;
        int[] spriteGroup;                                                  // sub-image group
        short minX = 0, minY = 0, maxX = 0, maxY = 0;
        short[] frames;                                                     // frame table
        short[] spriteFrame = new short[4];                                 // sprite boundary coordinates

        // the frame table is the second element of the scene data
        if (sceneData.size() < 2) {
            return null;
        } else {
            frames = (short[]) sceneData.elementAt(1);
        }

        // frameIndex wraps modulo the table length. With 4 frames, index 9 selects frame 1.
        groupId = frameIndex % frames.length;
        spriteGroup = cellGroups[frames[groupId]];

        // return null if group is empty
        if (spriteGroup.length <= 0) {
            return null;
        }

        // return null if the requested part does not exist
        if (partId > spriteGroup.length - 1) {
            return null;
        }

        // merge the bounds of the selected parts
        for (int k = 0; k < spriteGroup.length; k++) {
            if (partId >= 0 && k != partId) {
                continue;
            }

            // Parts with the sign bit set are left out of the bounds.
            if (spriteGroup[k] >= 0) {
                spriteId = spriteGroup[k] >> 20 & 0x7FF;    // sprite ID
                deltaX = (spriteGroup[k] >> 10 & 0x3FF) - 512; // delta in x axis
                deltaY = (spriteGroup[k] & 0x3FF) - 512;    // delta in y axis

                computeFrameRect(parentX + deltaX, parentY + deltaY, spriteId, spriteFrame);

                if (minX == 0 && maxX == 0 && minY == 0 && maxY == 0) {
                    minX = spriteFrame[0];
                    maxX = spriteFrame[2];
                    minY = spriteFrame[1];
                    maxY = spriteFrame[3];
                } else {
                    minX = (short) Math.min(spriteFrame[0], minX);
                    maxX = (short) Math.max(spriteFrame[2], maxX);
                    minY = (short) Math.min(spriteFrame[1], minY);
                    maxY = (short) Math.max(spriteFrame[3], maxY);
                }
            }
        }

        // The result is {width, height} of the union of the chosen parts. parentX and parentY
        // shift every rectangle equally, so they do not change it.
        return new short[]{(short) (maxX - minX), (short) (maxY - minY)};
    }

    /**
     * Computes the position coordinates of a sprite.
     * @param  parentX  Parent offset along the x axis
     * @param  parentY  Parent offset along the y axis
     * @param  spriteId Sprite ID of sub-image
     * @param  spriteFrame Position coordinates of a sprite
     */
    private static void computeFrameRect(int parentX, int parentY, int spriteId, short[] spriteFrame) {
        int offset = spriteId << 1;

        // set initial coordinates
        int width = spriteRects[offset + 1] >> 12 & 0xFFF;
        int height = spriteRects[offset + 1] & 0xFFF;

        // The rectangle is centred on the point. Width 32 and height 16 at (100, 50) give (84, 42)
        // to (116, 58). With an odd size the extra pixel falls right or below.
        spriteFrame[0] = (short) (parentX - (width >> 1));
        spriteFrame[1] = (short) (parentY - (height >> 1));

        spriteFrame[2] = (short) (spriteFrame[0] + width);
        spriteFrame[3] = (short) (spriteFrame[1] + height);
    }

    /**
     * Loads a section's scene data into the given vector and references its images.
     */
    public static boolean loadSection(int section, Vector out, boolean loadImages) {
        GameScreen.skipSection78();

        if (!GameScreen.sectionNeeded[section]) {
            return false;
        }

        // unload previous data
        clearSections(out);

        // The old data was released above before this read. An image used by both the old and new
        // data drops to zero, is freed, and is loaded again when loadImages is set.
        DataInputStream dis = new DataInputStream(GameScreen.openGridStream(1, 0));
        short[] spriteTable = null;
        try {
            // The SRC_MAPS entry is an offset from the start of the resource, so each section read
            // opens a fresh stream.
            dis.skip(sectionTable[SRC_MAPS][section]); // locate it

            // load the two arrays: the image index table, then the frame table
            spriteTable = (short[]) readArray(dis, 0, TYPE_SHORT);
            short[] groupTable = (short[]) readArray(dis, 0, TYPE_SHORT);

            // Element 0 must be the image index table and element 1 the frame table. clearSections
            // releases element 0, and the draw and size methods read element 1.
            out.addElement(spriteTable);
            out.addElement(groupTable);
        } catch (Exception e) {
        } finally {
            try {
                dis.close();
            } catch (Exception e) {
            }
        }

        // calls secondary function to decide whether to load the image file
        updateImageRefs(spriteTable, (loadImages ? REF_USE | REF_CLEARUNUSED : REF_USE));
        return true;
    }

    /**
     * Releases the image references of the given scene data and clears it.
     */
    public static void clearSections(Vector out) {
        if (out.size() > 0) {
            updateImageRefs((short[]) out.elementAt(0), REF_CLEARUNUSED); // release references, free unused images
        }
        out.removeAllElements();
    }

    /**
     * Amend image unit reference information.
     */
    private static void updateImageRefs(short[] spriteCodes, int operation) {
        int count = 0;
        // add or release references of all indicated images
        if (spriteCodes != null) {
            for (int i = 0; i < spriteCodes.length; i++) {
                // Codes outside the image range are ignored on both add and release.
                if ((spriteCodes[i]) >= 0 && (spriteCodes[i]) < tileImages.length) {
                    if ((operation & REF_USE) != 0) {
                        // compute reference value
                        tileRefCounts[spriteCodes[i]]++;
                    } else {
                        // A release without a matching add can take a count below zero. The
                        // clearing pass treats zero and below as unused.
                        tileRefCounts[spriteCodes[i]]--;
                    }
                }
            }
        }

        if ((operation & REF_CLEARUNUSED) != 0) { // main logic
            // free unreferenced images and count referenced images not loaded yet
            count = 0;
            for (int i = 0; i < tileRefCounts.length; i++) {
                if (tileRefCounts[i] <= 0) {
                    tileImages[i] = null;
                } else if (tileImages[i] == null) {
                    count++;
                }
            }

            // load images referenced by open maps from files
            if (count > 0 && operation == (REF_USE | REF_CLEARUNUSED)) {
                // Images load only when both flags are passed. clearSections passes only
                // REF_CLEARUNUSED, so it frees without loading. loadSection with loadImages false
                // only counts references and leaves loading to a later call with both flags.
                try {
                    for (int i = 0; i < tileRefCounts.length; i++) {
                        if (tileRefCounts[i] > 0 && tileImages[i] == null) {
                            tileImages[i] = GameScreen.loadGridImage(3, i);

                            // post-process certain images
                            switch (i) {
                                case 1:
                                    // The alternate must be made from the freshly loaded image
                                    // before the next line replaces tileImages[i]. With alpha 0
                                    // the two calls give complementary images, each clearing the
                                    // pixels the other keeps.
                                    pageImage = recolorImage(tileImages[i], 0, 1);         // non-key pixels made transparent
                                    tileImages[i] = recolorImage(tileImages[i], 0, 0);     // key pixels made transparent
                                    break;
                                case 29:
                                    specialImage = recolorImage(tileImages[i], 0, 1);      // non-key pixels made transparent
                                    tileImages[i] = recolorImage(tileImages[i], 0, 0);     // key pixels made transparent
                                    break;
                                case 40: {
                                    // build a copy of the image with another palette
                                    byte[] data = replacePaletteData(GameScreen.readGridBytes(3, i),
                                            GameScreen.readNumberedBytes(11));
                                    // This copy is built from the raw file bytes, because the
                                    // palette is swapped in the PNG data. Any exception here stops
                                    // loading of the remaining images.
                                    stage11Image = Image.createImage(data, 0, data.length);
                                    break;
                                }
                                case 42: {
                                    // build a copy of the image with another palette
                                    byte[] data = replacePaletteData(GameScreen.readGridBytes(3, i),
                                            GameScreen.readNumberedBytes(5));
                                    stage5Image = Image.createImage(data, 0, data.length);
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    ////////////// buffer drawing code (including corner frame) /////////////////
    /**
     * Draws a corner frame object
     * @param g Object graphics context
     * @param data     Scene data of the frame border
     * @param x        x offset of frame
     * @param y        y offset of frame
     * @param width    Frame width on x axis
     * @param height   Frame height on y axis
     * @param color    Fill color of frame
     * @param tileNo   Frame index of the border sprites
     * @param stepX    Horizontal step between border sprites
     * @param stepY    Vertical step between border sprites
     * @param mask     Whether to tile the background instead of filling it with the color
     * @param marginH  Horizontal margin of the background
     * @param marginV  Vertical margin of the background
     */
    public static void drawFrame(Graphics g, Vector data, int x, int y, int width, int height, int color, int tileNo, int stepX, int stepY, boolean mask, int marginH, int marginV) {
        // fill background
        if (mask) {
            // The background covers the frame minus the margins on each side. With mask set, frame
            // 0 of tileObjects[54] is tiled from the frame corner and clipped to that area.
            TextUtil.setClipRect(g, x + marginH, y + marginV, width - 2 * marginH, height - 2 * marginV);
            // stepX and stepY must be above zero or these loops never end.
            for (int i = 0; i < width; i += stepX) {
                for (int j = 0; j < height; j += stepY) {
                    drawSpriteGroup(g, tileObjects[54], x + i, y + j, 0, 0, null, Graphics.TOP | Graphics.LEFT);
                }
            }
            TextUtil.resetClip(g);
        } else {
            g.setColor(color);
            g.fillRect(x + marginH, y + marginV, width - (marginH << 1), height - (marginV << 1));
        }

        // draw upper and lower edges
        for (int i = stepX; i < width - stepX; i += stepX) {
            // Edge pieces run from one step in to one step short of the far side, leaving the ends
            // to the corners. Parts 4 and 6 are the top and bottom edges, and 5 and 7 the left and
            // right.
            drawSpriteGroup(g, data, i + x, y, tileNo, 4, null, Graphics.TOP | Graphics.LEFT);
            drawSpriteGroup(g, data, i + x, y + height, tileNo, 6, null, Graphics.TOP | Graphics.LEFT);
        }

        // draw left and right edges
        for (int i = stepY; i < height - stepY; i += stepY) {
            drawSpriteGroup(g, data, x, y + i, tileNo, 5, null, Graphics.TOP | Graphics.LEFT);
            drawSpriteGroup(g, data, width + x, y + i, tileNo, 7, null, Graphics.TOP | Graphics.LEFT);
        }

        // Corners are drawn last so they sit over the ends of the edges.
        drawSpriteGroup(g, data, x, y, tileNo, 0, null, Graphics.TOP | Graphics.LEFT);                 // draw top-left corner
        drawSpriteGroup(g, data, x + width, y, tileNo, 1, null, Graphics.TOP | Graphics.LEFT);         // top-right
        drawSpriteGroup(g, data, x + width, y + height, tileNo, 2, null, Graphics.TOP | Graphics.LEFT);       // bottom-right
        drawSpriteGroup(g, data, x, y + height, tileNo, 3, null, Graphics.TOP | Graphics.LEFT);        // bottom-left
    }

    //////////////////// palette replacement /////////////////

    /**
     * Replaces the palette of PNG image data.
     */
    public static byte[] replacePaletteData(byte[] tileData, byte[] paletteData) {
        int i, k;
        int offset = 0, length = tileData.length;       // data listing position, data length

        for (i = 0; i < length; i++) {                  // search "PLTE" string
            if (tileData[i] == 'P' && tileData[i + 1] == 'L' && tileData[i + 2] == 'T' && tileData[i + 3] == 'E') {
                offset = i;
                break;
            }
        }

        // A match at index 0 is treated as absent. A real chunk type always has its four length
        // bytes before it.
        if (offset == 0) {
            return null;
        }

        // palette length is stored in the four preceding bytes, (+4)
        i = ((tileData[offset - 4] & 0xFF) << 24 | (tileData[offset - 3] & 0xFF) << 16
                | (tileData[offset - 2] & 0xFF) << 8 | (tileData[offset - 1] & 0xFF)) + 4;

        // The copy covers the palette data plus the 4-byte CRC after it, so paletteData must hold
        // entries of the same length followed by their CRC. Example: 16 entries are 48 bytes, so
        // 52 bytes are copied. tileData is changed in place and returned.
        for (k = 0; k < i; k++) {                    // replacement
            tileData[offset + 4 + k] = paletteData[k];
        }

        return tileData;
    }

    /**
     * Returns a copy of the image with the alpha of the pixels equal to (mode 0)
     * or different from (mode 1) the transparent color scaled by alpha / 256.
     */
    private static Image recolorImage(Image image, int alpha, int alphaPriority) {
        int cx = image.getWidth();
        int cy = image.getHeight();
        int[] dataRGB = new int[cx * cy];       // array containing old image data
        int j;                                  // current pixel
        try {
            image.getRGB(dataRGB, 0, cx, 0, 0, cx, cy);
            // The key colour comes from the top-left pixel of the first image processed and is
            // kept for all later calls, so every recoloured image must share it.
            if (transparentColor == 0) {
                transparentColor = dataRGB[0];       // original transparent color
            }
        } catch (Exception e) {                 // error when attempting to read image data
            e.printStackTrace();
        }
        for (int i = 0; i < dataRGB.length; i++) {  // loop for image color change
            j = dataRGB[i];
            switch (alphaPriority) {
                case 0:                         // change pixels of the transparent color
                    if (transparentColor == j) {
                        // Only the alpha byte changes: new alpha = old * alpha >> 8. For example,
                        // 255 with alpha 128 gives 127, and alpha 0 makes the pixel fully
                        // transparent.
                        dataRGB[i] = j & 0x00FFFFFF | (j >> 24 & 0xFF) * alpha >> 8 << 24;    // scale alpha
                    }
                    break;
                case 1:                         // change pixels of any other color
                    if (transparentColor != j) {
                        dataRGB[i] = j & 0x00FFFFFF | (j >> 24 & 0xFF) * alpha >> 8 << 24;    // scale alpha
                    }
                    break;
            }
        }
        return Image.createRGBImage(dataRGB, cx, cy, true); // create new image
    }

    /**
     * Draw a sprite group's image.
     * @param  g    Object graphics context
     * @param  sceneData Loaded scene data
     * @param  parentX  Parent offset along the x axis
     * @param  parentY  Parent offset along the y axis
     * @param  frameIndex    Index of the frame in the frame table
     * @param  spritePart Draw only this part, or all parts if negative
     * @param  flags   Optional flags; the alternate image for source image 29 is used unless the first is 1
     * @param  anchor   Anchor of the drawn sprites
     * @return false if nothing was drawn
     */
    public static boolean drawSpriteGroup(Graphics g, Vector sceneData, int parentX, int parentY, int frameIndex,
            int spritePart, short[] flags, int anchor) {
        if (sceneData.size() < 2) {
            return false;
        }
        return drawCell(g, (short[]) sceneData.elementAt(1), parentX, parentY, frameIndex, spritePart, flags,
                anchor);
    }

    /**
     * Draws the sprite group of a frame
     * @param g Object graphics context
     * @param frames     Frame table
     * @param parentX    x offset
     * @param parentY    y offset
     * @param frameIndex      Index of the frame in the frame table
     * @param spritePart Draw only this part, or all parts if negative
     * @param flags Optional flags
     * @param anchor Anchor of the drawn sprites
     * @return false if no part was drawn
     */
    private static boolean drawCell(Graphics g, short[] frames, int parentX, int parentY, int frameIndex, int spritePart, short[] flags, int anchor) {
        int spriteId = 0, groupId = 0;
        int deltaX, deltaY;
        int[] spriteGroup;
        int imageIndex = 0;
        int failed = 0;         // parts that could not be drawn
        int tried = 0;          // parts that were to be drawn
        boolean drawn;

        // frameIndex wraps modulo the table length, so a running counter can be passed. With 4
        // frames, index 9 selects frame 1.
        groupId = frameIndex % frames.length;
        spriteGroup = cellGroups[frames[groupId]];

        for (int k = 0; k < spriteGroup.length; k++) {
            if (spritePart >= 0 && k != spritePart) {
                continue;
            }
            tried++;

            spriteId = spriteGroup[k] >> 20 & 0x7FF;
            deltaX = (spriteGroup[k] >> 10 & 0x3FF) - 512;
            deltaY = (spriteGroup[k] & 0x3FF) - 512;

            imageIndex = spriteRects[spriteId << 1] >> 24 & 0xFF;

            // The first match wins. The stealth alternate for image 29 is checked before the state
            // checks, and flags is only read while stealth is active, so a null flags is accepted
            // otherwise.
            if (GameScreen.stealthActive && imageIndex == 29 && flags != null && flags[0] != 1) {
                drawn = drawSprite(g, spriteId, specialImage, parentX + deltaX, parentY + deltaY, 0, 240, 298, anchor);
            } else if (imageIndex == 53 && GameScreen.gameState == 6) {
                drawn = drawSprite(g, spriteId, stage6Image, parentX + deltaX, parentY + deltaY, 0, 240, 298, anchor);
            } else if (imageIndex == 42 && GameScreen.gameState == 5) {
                drawn = drawSprite(g, spriteId, stage5Image, parentX + deltaX, parentY + deltaY, 0, 240, 298, anchor);
            } else if (imageIndex == 41 && (GameScreen.gameState == 9 || GameScreen.gameState == 10)) {
                // States 9 and 10 pick levelImages[0] and levelImages[1].
                drawn = drawSprite(g, spriteId, levelImages[(GameScreen.gameState
                        - 9)], parentX + deltaX, parentY + deltaY, 0, 240, 298, anchor);
            } else if (imageIndex == 40 && GameScreen.gameState == 11) {
                drawn = drawSprite(g, spriteId, stage11Image, parentX + deltaX, parentY + deltaY, 0, 240, 298,
                        anchor);
            } else if (GameScreen.hitFlag && imageIndex == 1) {
                drawn = drawSprite(g, spriteId, pageImage, parentX + deltaX, parentY + deltaY, 0, 240, 298, anchor);
            } else if (imageIndex >= 62 && imageIndex <= 65) {
                // Images 62 to 65 are culled against a 288 by 352 area, all others against 240 by
                // 298.
                drawn = drawSprite(g, spriteId, tileImages[imageIndex], parentX + deltaX, parentY + deltaY, 0, 288, 352,
                        anchor);
            } else {
                drawn = drawSprite(g, spriteId, tileImages[imageIndex], parentX + deltaX, parentY + deltaY, 0, 240, 298,
                        anchor);
            }

            // A null alternate image counts as a failed part and raises no error.
            if (!drawn) {
                failed++;
            }
        }

        // Returns false only when every tried part failed. When no part was tried, as with
        // spritePart past the end of the group, both counts are zero and false is returned as
        // well.
        return !(spriteGroup != null && failed == tried);
    }

    /**
     * Draws one sprite from its source image, clipped to the image and aligned by the anchor.
     * @return false if there was no image or the sprite lies outside the area.
     */
    private static boolean drawSprite(Graphics g, int spriteId, Image image, int parentX, int parentY, int srcOffsetX, int width, int height, int anchor) {

        if (image == null) {
            return false;
        }

        // calculate the x and y coordinates of the sprite in its source image
        int offset = spriteId << 1;
        int imageX = (spriteRects[offset] >> 12 & 0xFFF) - 2048 + srcOffsetX;
        int imageY = (spriteRects[offset] & 0xFFF) - 2048;

        int drawType = spriteRects[offset + 1] >> 24 & 0xFF;
        int cx = spriteRects[offset + 1] >> 12 & 0xFFF;                     // width of image
        int cy = spriteRects[offset + 1] & 0xFFF;                           // height of image

        // The rectangle is centred on the given point before any anchor is applied, and the
        // culling below uses this unclipped rectangle.
        int left = parentX - (cx >> 1);                            // centre the sprite on the given point
        int top = parentY - (cy >> 1);
        int right = left + cx, bottom = top + cy;   // lower right point

        // exit if empty or completely outside the area
        if (right <= left || bottom <= top || left >= width || top >= height || right <= 0 || bottom <= 0) {
            return false;
        }

        // perform upper left clipping
        if (imageX < 0) {
            // Source coordinates below zero trim the sprite at the top or left and move the
            // destination by the same amount. For example, imageX -3 with width 20 draws 17
            // pixels, starting 3 further right.
            cx += imageX;
            left -= imageX;
            imageX = 0;
        }

        if (imageY < 0) {
            cy += imageY;
            top -= imageY;
            imageY = 0;
        }

        // lower right clipping
        if (imageX + cx > image.getWidth()) {
            // Anything past the right or bottom edge of the source image is cut off.
            cx = image.getWidth() - imageX;
        }

        if (imageY + cy > image.getHeight()) {
            cy = image.getHeight() - imageY;
        }

        // offset for the anchor
        int translationX = 0, translationY = 0;

        // The anchor shift uses the clipped size and comes on top of the centring. TOP|LEFT and
        // any unlisted anchor therefore leave the sprite centred on the point.
        switch (anchor) {
            case Graphics.VCENTER | Graphics.HCENTER:
                translationX = -cx >> 1;
                translationY = -cy >> 1;
                break;
            case Graphics.VCENTER | Graphics.RIGHT:
                translationX = -cx;
                translationY = -cy >> 1;
                break;
            case Graphics.TOP | Graphics.HCENTER:
                translationX = -cx >> 1;
                break;
            case Graphics.TOP | Graphics.RIGHT:
                translationX = -cx;
                break;
            case Graphics.BOTTOM | Graphics.HCENTER:
                translationX = -cx >> 1;
                translationY = -cy;
                break;
            case Graphics.BOTTOM | Graphics.LEFT:
                translationY = -cy;
                break;
            case Graphics.BOTTOM | Graphics.RIGHT:
                translationX = -cx;
                translationY = -cy;
                break;
            default:
                break;
        }

        // execute raster rendering
        switch (drawType) {
            case 0:         // untransformed
                RegionDrawer.drawClippedRegion(g, image, imageX, imageY, cx, cy, Sprite.TRANS_NONE, left + translationX,
                        top + translationY, Graphics.TOP | Graphics.LEFT);
                break;
            case 1:
                // For quarter turns the drawn area is cy wide and cx high. Shifting by (cx - cy) /
                // 2 and (cy - cx) / 2 keeps its centre in place. Example: cx 32 and cy 16 move it
                // 8 right and 8 up.
                RegionDrawer.drawClippedRegion(g, image, imageX, imageY, cx, cy, Sprite.TRANS_ROT270, left + (cx - cy) / 2
                        + translationX, top + (cy - cx) / 2 + translationY, Graphics.TOP | Graphics.LEFT);
                break;
            case 2:
                RegionDrawer.drawClippedRegion(g, image, imageX, imageY, cx, cy, Sprite.TRANS_ROT180, left + translationX,
                        top + translationY,
                        Graphics.TOP | Graphics.LEFT);
                break;
            case 3:
                RegionDrawer.drawClippedRegion(g, image, imageX, imageY, cx, cy, Sprite.TRANS_ROT90, left + (cx - cy) / 2
                        + translationX, top + (cy - cx) / 2 + translationY, Graphics.TOP | Graphics.LEFT);
                break;
            case 4:
                RegionDrawer.drawClippedRegion(g, image, imageX, imageY, cx, cy, Sprite.TRANS_MIRROR, left + translationX,
                        top + translationY, Graphics.TOP | Graphics.LEFT);
                break;
            case 5:
                RegionDrawer.drawClippedRegion(g, image, imageX, imageY, cx, cy, Sprite.TRANS_MIRROR_ROT180, left
                        + translationX, top + translationY, Graphics.TOP | Graphics.LEFT);
                break;
        }

        // A draw type outside 0-5 reaches here without drawing and still counts as drawn.
        return true;
    }
}
