package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends GameCanvas2 {
    private static MainApplication mainApp;
    public static short difficulty = 0;
    public static final long KEY_FIRE = (1L << 19) | keyMaskD;
    public static final long enemyFlagMask = (1L << 20) | keyMaskC;
    public static final long KEY_RIGHT = (1L << 24) | keyMaskA;
    public static final long MASK_MENU_ALL = 0x2a0000L | keyMaskC | keyMaskD | keyMaskA;
    public static GameScreen instance;
    public static boolean grayscale;
    public static boolean alerted = false;
    public static int scrollSpeed;
    public int frame = 0;
    public static int level = 0;
    public static boolean extraFlag;
    public static boolean cutsceneActive = false;
    public static int cameraX = 532480;                 // 130 cells * 4096
    public static int boundsRight = 548864;             // 134 cells * 4096
    public static int clipX2 = 9472;                    // 2.3125 cells * 4096
    public static int clipY2 = 8192;                    // 2 cells * 4096
    public static int altitude = 614400;                // 150 cells * 4096
    public static int climbRate;
    public static int[] bonusValues;
    public static Actor player;
    public static Actor boss;
    public static Actor pendingTarget;
    public static byte backupMode;
    public static byte kills;
    public static int[] bulletX;
    public static int[] bulletY;
    public static int[] bulletVX;
    public static int[] bulletVY;
    public static byte[] bulletType;                    // EN: type bits, matched against a mask
    public static short[] bulletLife;                   // EN: remaining lifetime (doubled)
    public static byte[] bulletFlash;                   // EN: frames before the bullet is first drawn
    public static int[] levelSizes;
    public static int frameIndex;
    public static int[] enemyX;
    public static int[] enemyY;
    public static int[] enemyVX;
    public static int[] enemyVY;
    public static byte[] enemyType;
    public static byte[] enemyScript;                   // EN: script step per enemy (-1 = free slot)
    public static byte[] enemyWait;
    public static byte[] enemyWaitInit;
    public static byte[] enemyOwner;                    // EN: parent actor index (-1 none)
    public static final short[][] scriptTable;
    public static boolean dirty;
    public static long startTime;                       // EN: ms at start
    public static int[] effectX;
    public static int[] effectY;
    public static byte[] effectDelay;
    public static byte[] effectTimer;
    public static byte[] effectKind;
    public static byte[] effectCount;
    public static byte[] effectInit;
    public static byte[] effectParam;
    public static short[] effectFlags;
    public static int cameraX2;
    public static int camX;
    public static int camBase;
    public static short[] mapTiles;
    public static int[] eventPos;
    public static byte[] eventCol;
    public static byte[] eventKind;
    public static int camMax;
    public static int mapW;
    public static int mapH;
    public static int mapHeightPx;
    public static Image tileSheet;
    public static int tilesPerRow;
    private static boolean loaded;
    public static Image backBuffer2;
    public static Graphics backGraphics2;
    public static int lastRow;
    public static int pendingX;
    public static int pendingY;
    private static int lastDir;
    private static int lastY2;

    public static void spawnEffect(int kind, int x, int y) {
        spawnByType(kind, x, y, 0);
    }

    public static void spawnByType(int kind, int x, int y, int param) {
        int slot;
        switch (kind) {
            case 0:
                addEnemy((byte)0, x, y, 0, 0, (byte)Assets.randomRange(1, 3));
                return;
            case 1:
                addEnemy((byte)1, x, y, 0, 0, (byte)Assets.randomRange(1, 3));
                return;
            case 2:
                addEnemy((byte)0, Actor.actors[x].posX, Actor.actors[x].posY, 0, 0, (byte)Assets.randomRange(1, 3));
                return;
            case 3:
                addEnemy((byte)1, Actor.actors[x].posX, Actor.actors[x].posY, 0, 0, (byte)Assets.randomRange(1, 3));
                return;
            case 4:
                slot = addEnemy((byte)4, x, y, Assets.velocityX(param, 12288), Assets.velocityY(param, 12288), (byte)Assets.randomRange(1, 3));
                enemyWait[slot] += Assets.randomRange(5, 15);
                return;
            case 5:
                addEnemy((byte)5, x, y, Assets.velocityX(param, 8192), Assets.velocityY(param, 8192), (byte)0);
                return;
            case 6:
                spawnEffect(0, x, y);
                spawnByType(15, x, y, Assets.randomRange(0, 255));
                spawnByType(14, x, y, Assets.randomRange(0, 255));
                spawnByType(16, x, y, Assets.randomRange(0, 255));
                spawnByType(15, x, y, Assets.randomRange(0, 255));
                spawnByType(14, x, y, Assets.randomRange(0, 255));
                spawnByType(16, x, y, Assets.randomRange(0, 255));
                return;
            case 7:
                spawnEffect(0, x, y);
                spawnByType(4, x, y, Assets.randomRange(0, 255));
                spawnByType(4, x, y, Assets.randomRange(0, 255));
                spawnByType(9, x, y, Assets.randomRange(0, 255));
                spawnByType(5, x, y, Assets.randomRange(0, 255));
                spawnByType(5, x, y, Assets.randomRange(0, 255));
                spawnByType(4, x, y, Assets.randomRange(0, 255));
                spawnByType(4, x, y, Assets.randomRange(0, 255));
                spawnByType(9, x, y, Assets.randomRange(0, 255));
                spawnByType(10, x, y, Assets.randomRange(0, 255));
                spawnByType(5, x, y, Assets.randomRange(0, 255));
                spawnByType(5, x, y, Assets.randomRange(0, 255));
                return;
            case 8:
                return;
            case 9:
                addEnemy((byte)7, x, y, Assets.velocityX(param, 12288), Assets.velocityY(param, 12288), (byte)Assets.randomRange(1, 3));
                return;
            case 10:
                addEnemy((byte)8, x, y, Assets.velocityX(param, 12288), Assets.velocityY(param, 12288), (byte)Assets.randomRange(1, 3));
                return;
            case 11:
                addEnemy((byte)9, x, y, 0, 0, (byte)Assets.randomRange(1, 3));
                return;
            case 12:
                addEnemy((byte)9, Actor.actors[x].posX, Actor.actors[x].posY, 0, 0, (byte)Assets.randomRange(1, 3));
                return;
            case 13:
                addEnemy((byte)6, x, y, 0, 0, (byte)Assets.randomRange(1, 3));
                return;
            case 14:
                addEnemy((byte)7, x, y, Assets.velocityX(param, 4096), Assets.velocityY(param, 4096), (byte)Assets.randomRange(1, 3));
                return;
            case 15:
                slot = addEnemy((byte)4, x, y, Assets.velocityX(param, 2048), Assets.velocityY(param, 2048), (byte)Assets.randomRange(0, 2));
                enemyWait[slot] += Assets.randomRange(2, 6);
                return;
            case 16:
                addEnemy((byte)5, x, y, Assets.velocityX(param, 2048), Assets.velocityY(param, 2048), (byte)0);
                return;
            case 17:
                addEnemy((byte)24, x, y, 0, 0, (byte)Assets.randomRange(1, 3));
                return;
            case 18:
                addEnemy((byte)25, x, y, 0, 0, (byte)Assets.randomRange(1, 3));
                return;
        }
    }

    private static void allocBullets() {
        bulletX = new int[32];
        bulletY = new int[32];
        bulletVX = new int[32];
        bulletVY = new int[32];
        bulletType = new byte[32];
        bulletLife = new short[32];
        bulletFlash = new byte[32];
    }

    private static void freeBullets() {
        bulletX = null;
        bulletY = null;
        bulletVX = null;
        bulletVY = null;
        bulletType = null;
        bulletLife = null;
        bulletFlash = null;
    }

    private static void updateBullets() {
        for (int bullet = 0; bullet < 32; bullet++) {
            if (bulletLife[bullet] != 0) {
                bulletLife[bullet] = (short)(bulletLife[bullet] - 1);
                bulletX[bullet] += bulletVX[bullet];
                bulletY[bullet] += bulletVY[bullet];
                if (bulletX[bullet] < 0 || bulletX[bullet] > 288 * 4096 || bulletY[bullet] < 0 || bulletY[bullet] > 330 * 4096) {
                    bulletLife[bullet] = 0;
                }
            }
        }
    }

    public static int findTarget(Actor bullet, byte typeMask) {
        lastDir = bullet.posX;
        lastY2 = bullet.posY;
        if (bullet == player) {
            int target = findBulletAt(lastDir - 27927, lastY2 - 89367, lastDir + 27927, lastY2 + 89367, typeMask);
            if (target == -1) {
                target = findBulletAt(lastDir - 66578, lastY2 - 22192, lastDir + 66578, lastY2 + 33289, typeMask);
            }
            return target;
        }
        return findBulletAt(lastDir + bullet.boundLeft, lastY2 + bullet.boundTop, lastDir + bullet.boundRight, lastY2 + bullet.boundBottom, typeMask);
    }

    public static int findBulletAt(int minX, int minY, int maxX, int maxY, byte typeMask) {
        for (int bullet = 0; bullet < 32; bullet++) {
            int bulletMinX = bulletX[bullet] - (levelSizes[backupMode] << 12) * 240 / 176 / 3;
            int bulletMaxX = bulletX[bullet] + (levelSizes[backupMode] << 12) * 298 / 220 / 4;
            int bulletY2 = 20480;
            if (typeMask == 4) {
                bulletMaxX = bulletX[bullet];
                bulletMinX = bulletX[bullet];
                bulletY2 = 0;
            }
            if (bulletLife[bullet] != 0
                    && (bulletMinX >= minX && bulletMinX <= maxX || bulletMaxX <= maxX && bulletMaxX >= minX)
                    && bulletY[bullet] - bulletY2 >= minY
                    && bulletY[bullet] - bulletY2 <= maxY
                    && (typeMask == -1 || (bulletType[bullet] & typeMask) != 0)) {
                return bullet;
            }
        }
        return -1;
    }

    public static void fireBullet(byte type, int x, int y, int speed, int clip, short life) {
        addBullet(type, x, y, Assets.velocityX(speed, clip), Assets.velocityY(speed, clip), life);
    }

    private static void addBullet(byte type, int x, int y, int vx, int vy, short life) {
        if (type == 1 && player.subState == 4 && player.spriteFrame > 21 && player.spriteFrame < 29) {
            vy = -vy;
        }
        for (int bullet = 0; bullet < 32; bullet++) {
            if (bulletLife[bullet] == 0) {
                bulletLife[bullet] = (short)(life << 1 & 0xffff);
                bulletType[bullet] = type;
                bulletX[bullet] = x;
                bulletY[bullet] = y;
                bulletVX[bullet] = vx;
                bulletVY[bullet] = vy;
                if (type == 4) {
                    bulletFlash[bullet] = 1;
                }
                return;
            }
        }
    }

    public static void updateInput(int slot) {
        bulletLife[slot] = 0;
    }

    private static void drawBullets(Graphics g) {
        try {
            for (int bullet = 0; bullet < 32; bullet++) {
                if (bulletLife[bullet] != 0) {
                    frameIndex = 0;
                    switch (bulletType[bullet]) {
                        case 4:
                            frameIndex = 37 + bulletLife[bullet] % 4;
                            break;
                    }
                    if (bulletFlash[bullet] > 0) {
                        bulletFlash[bullet] = (byte)(bulletFlash[bullet] - 1);
                    } else if (bulletType[bullet] == 1) {
                        DMMapData.drawCell(g, DMMapData.tileObjects[42], bulletX[bullet] - cameraX2 >> 12, bulletY[bullet] >> 12, backupMode, -1, null, 20);
                    } else {
                        Assets.drawFrame(g, frameIndex, 0, bulletX[bullet] - cameraX2 >> 12, bulletY[bullet] >> 12, null);
                    }
                }
            }
            return;
        } catch (Exception e) {
            System.out.println("DMGame::drawBullets Exception " + e.getMessage());
            return;
        }
    }

    private static void allocEnemies() {
        enemyX = new int[46];
        enemyY = new int[46];
        enemyVX = new int[46];
        enemyVY = new int[46];
        enemyType = new byte[46];
        enemyScript = new byte[46];
        enemyWaitInit = new byte[46];
        enemyWait = new byte[46];
        enemyOwner = new byte[46];
        for (int enemy = 0; enemy < 45; enemy++) {
            enemyScript[enemy] = -1;
        }
    }

    private static void freeEnemies() {
        enemyX = null;
        enemyY = null;
        enemyVX = null;
        enemyVY = null;
        enemyScript = null;
        enemyType = null;
        enemyWait = null;
        enemyWaitInit = null;
        enemyOwner = null;
    }

    private static void updateEnemies() {
        for (int enemy = 0; enemy < 45; enemy++) {
            if (enemyScript[enemy] != -1) {
                if (enemyOwner[enemy] == -1) {
                    enemyY[enemy] -= scrollSpeed;
                }
                if (enemyWait[enemy] <= enemyWaitInit[enemy]) {
                    enemyX[enemy] += enemyVX[enemy];
                    enemyY[enemy] += enemyVY[enemy];
                }
                if (enemyWait[enemy] == 0) {
                    enemyWait[enemy] = enemyWaitInit[enemy];
                    if (enemyScript[enemy] != -1) {
                        enemyScript[enemy] = (byte)(enemyScript[enemy] + 1);
                    }
                    // -1 ends the script, -2 restarts it; entries with high bits set take an extra step
                    if (scriptTable[enemyType[enemy]][enemyScript[enemy]] == -1) {
                        enemyScript[enemy] = -1;
                    } else if (scriptTable[enemyType[enemy]][enemyScript[enemy]] == -2) {
                        enemyScript[enemy] = 0;
                    } else if (scriptTable[enemyType[enemy]][enemyScript[enemy]] != -3
                            && scriptTable[enemyType[enemy]][enemyScript[enemy]] != -4
                            && (scriptTable[enemyType[enemy]][enemyScript[enemy]] & ~0x7fff) != 0) {
                        enemyScript[enemy] = (byte)(enemyScript[enemy] + 1);
                    }
                } else {
                    enemyWait[enemy] = (byte)(enemyWait[enemy] - 1);
                }
            }
        }
    }

    public static void clearEnemiesOwnedBy(int owner) {
        for (int enemy = 0; enemy < 45; enemy++) {
            if (enemyOwner[enemy] == owner) {
                enemyScript[enemy] = -1;
            }
        }
    }

    public static void requestRepaint() {
        for (int enemy = 37; enemy < 45; enemy++) {
            enemyScript[enemy] = -1;
        }
    }

    public static int addEnemy(byte type, int x, int y, int vx, int vy, byte wait) {
        return addEnemyWithOwner(type, x, y, vx, vy, wait, -1);
    }

    public static int addEnemyAt(byte type, Actor owner, int vx, int vy, byte wait) {
        return addEnemyWithOwner(type, owner.posX, owner.posY, vx, vy, wait, -1);
    }

    public static int addEnemyWithOwner(byte type, int x, int y, int vx, int vy, byte wait, int owner) {
        for (int enemy = 0; enemy < 45; enemy++) {
            if (type != 0 && enemy >= 37) {
                return 45;
            }
            if (enemyScript[enemy] == -1) {
                enemyOwner[enemy] = (byte)(owner & 255);
                if (owner != -1) {
                    enemyX[enemy] = x >> 12;
                    enemyY[enemy] = y >> 12;
                } else {
                    enemyX[enemy] = x;
                    enemyY[enemy] = y;
                }
                enemyVX[enemy] = vx;
                enemyVY[enemy] = vy;
                enemyScript[enemy] = 0;
                enemyType[enemy] = type;
                enemyWait[enemy] = enemyWaitInit[enemy] = wait;
                return enemy;
            }
        }
        return 45;
    }

    private static void drawAimMarker(Graphics g) {
        TextUtil.clearClip(g);
        int color = 0xff000000;
        int c = TextUtil.tickCount << 4 & 0x1ff;
        if (c > 255) {
            c = 511 - c;
        }
        if (!grayscale) {
            color |= c | c << 8 | c << 16;
        } else {
            color |= c << 16;
        }
        g.setColor(color);
        int x = player.posX - cameraX2 >> 12;
        int y = player.posY >> 12;
        y -= 96;
        g.drawRect(x - 8, y - 1, 5, 2);
        g.drawRect(x + 3, y - 1, 5, 2);
        g.drawRect(x - 1, y - 8, 2, 5);
        g.drawRect(x - 1, y + 3, 2, 5);
    }

    private static void drawTarget(Graphics g) {
        TextUtil.clearClip(g);
        if (boss == null) {
            return;
        }
        int x = (boss.posX >> 12) - (cameraX2 >> 12);
        int y = boss.posY >> 12;
        if (x > 230 || x < 0 || y < 0 || y > 288) {
            boss = player.findClosestTarget();
            if (boss == null) {
                return;
            }
            x = (boss.posX >> 12) - (cameraX2 >> 12);
            y = boss.posY >> 12;
        }
        if (boss.type == 30) {
            y -= 56;
            x -= 6;
        }
        DMMapData.drawCell(g, DMMapData.tileObjects[41], x, y, 0, 0, null, 20);
    }

    private static void drawEnemies(Graphics g, int layer) {
        if (cutsceneActive) {
            return;
        }
        try {
            for (int enemy = 0; enemy < 45; enemy++) {
                if (enemyScript[enemy] != -1 && enemyWait[enemy] <= enemyWaitInit[enemy]) {
                    if (enemyType[enemy] == 4) {
                        enemyType[enemy] = 4;
                    }
                    switch (enemyType[enemy]) {
                        case 6:
                        case 10:
                        case 11:
                            if (layer != 0) {
                                continue;
                            }
                            break;
                        case 13:
                        case 14:
                        case 16:
                        case 18:
                        case 19:
                        case 20:
                        case 21:
                        case 22:
                        case 23:
                            if (layer != 1) {
                                continue;
                            }
                            break;
                        default:
                            if (layer != 2) {
                                continue;
                            }
                            break;
                    }
                    if (scriptTable[enemyType[enemy]][enemyScript[enemy]] == -3) {
                        TextUtil.clearClip(g);
                        g.setColor(-65536 + (enemy & 15) * 4112);
                        int x = enemyX[enemy] - cameraX2 >> 12;
                        int y = enemyY[enemy] >> 12;
                        g.drawLine(x, y, x + (enemyVX[enemy] >> 10), y + (enemyVY[enemy] >> 10));
                    } else if (scriptTable[enemyType[enemy]][enemyScript[enemy]] != -4 && enemyScript[enemy] != -1) {
                        if (enemyOwner[enemy] == -1) {
                            Assets.drawSprite(g, scriptTable[enemyType[enemy]][enemyScript[enemy]], enemyX[enemy] - cameraX2 >> 12, enemyY[enemy] >> 12);
                        } else {
                            try {
                                Assets.drawSprite(g, scriptTable[enemyType[enemy]][enemyScript[enemy]], (Actor.actors[enemyOwner[enemy]].posX - cameraX2 >> 12) + enemyX[enemy], (Actor.actors[enemyOwner[enemy]].posY >> 12) + enemyY[enemy]);
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    public static void startWarning() {
        setAction((short)6, 1);
        dirty = true;
        startTime = System.currentTimeMillis();
    }

    public static void handleTargetHit(Actor target, int duration) {
        if (System.currentTimeMillis() - startTime < duration) {
            if (instance.hasFlagA(16777216L) && !alerted && player.subState != 9 && player.subState != 5 && player.subState != 8) {
                alerted = true;
                pendingTarget = target;
                Actor.spawnAtDefault((short)38, player.posX, player.posY);
            }
        } else if (!alerted) {
            dirty = false;
            if (target.type == 35) {
                if (level == 6) {
                    kills = 4;
                    setAction((short)9, 1);
                    Actor.spawnAtDefault((short)39, target.posX, target.posY);
                } else if (level == 7) {
                    target.health += bonusValues[35] / 10;
                    setAction((short)9, 1);
                }
            }
        }
    }

    private static void allocEffects() {
        effectX = new int[6];
        effectY = new int[6];
        effectDelay = new byte[6];
        effectTimer = new byte[6];
        effectKind = new byte[6];
        effectCount = new byte[6];
        effectInit = new byte[6];
        effectParam = new byte[6];
        effectFlags = new short[6];
        for (int effect = 0; effect < 6; effect++) {
            effectInit[effect] = -1;
        }
    }

    private static void updateEffects() {
        for (int effect = 0; effect < 6; effect++) {
            if (effectCount[effect] > 0) {
                if (effectTimer[effect] == 0) {
                    effectTimer[effect] = effectDelay[effect];
                    effectCount[effect] = (byte)(effectCount[effect] - 1);
                    Actor actor = Actor.spawnFromTable((short)effectKind[effect], effectX[effect], effectY[effect], (byte)(effect & 255));
                    actor.setAnim(effectParam[effect], 0);
                } else {
                    effectTimer[effect] = (byte)(effectTimer[effect] - 1);
                }
            }
        }
    }

    private static void addEffect(byte kind, int x, int y, byte count, byte delay, byte initialWait, byte param, short flags) {
        for (int effect = 0; effect < 6; effect++) {
            if (effectInit[effect] == -1) {
                effectTimer[effect] = initialWait;
                effectDelay[effect] = delay;
                effectCount[effect] = count;
                effectInit[effect] = count;
                effectX[effect] = x;
                effectY[effect] = y;
                effectKind[effect] = kind;
                effectParam[effect] = param;
                effectFlags[effect] = flags;
                return;
            }
        }
    }

    private static void loadLevel(int levelIndex) {
        try {
            System.gc();
            if (backBuffer2 == null) {
                backBuffer2 = Image.createImage(288, 352);
            }
            if (backGraphics2 == null) {
                backGraphics2 = backBuffer2.getGraphics();
            }
            lastRow = -1;
            pendingX = 0;
            pendingY = 0;
            loaded = true;
            tileSheet = null;
            System.gc();
            byte[] roomData = null;
            if (levelIndex != 1 && levelIndex != 4) {
                if (levelIndex != 2 && levelIndex != 6) {
                    if (levelIndex != 3 && levelIndex != 7) {
                        tileSheet = ResourceLoader.loadImage(16);
                    } else {
                        tileSheet = ResourceLoader.loadImage(18);
                    }
                } else {
                    tileSheet = ResourceLoader.loadImage(17);
                }
            } else if (levelIndex == 4) {
                tileSheet = ResourceLoader.loadImage(20);
            } else {
                tileSheet = ResourceLoader.loadImage(19);
            }
            if (levelIndex != 0 || extraFlag) {
                if (extraFlag) {
                    if (difficulty == 1 || difficulty == 2) {
                        tileSheet = ResourceLoader.loadImage(18);
                    } else {
                        tileSheet = ResourceLoader.loadImage(16);
                    }
                }
            } else {
                tileSheet = ResourceLoader.loadImage(16);
            }
            tilesPerRow = tileSheet.getWidth() / 32;
            try {
                if (levelIndex == 0 && !extraFlag) {
                    roomData = ResourceLoader.loadBytes(1);
                } else if (extraFlag) {
                    roomData = ResourceLoader.loadBytes(10 + difficulty);
                } else {
                    roomData = ResourceLoader.loadBytes(1 + levelIndex);
                }
            } catch (Exception ignored) {
            }
            int index = 0;
            mapW = roomData[index++] & 255 | roomData[index++] << 8;
            mapH = roomData[index++] & 255 | roomData[index++] << 8;
            mapTiles = new short[mapW * mapH];
            mapHeightPx = mapW * 32 << 12;

            for (int loadRow = 0; loadRow < mapTiles.length; loadRow++) {
                mapTiles[loadRow] = (short)roomData[index++];
                mapTiles[loadRow] = (short)(mapTiles[loadRow] & 255 | roomData[index++] << 8 & 0xff00);
            }

            camX = (mapH - 4) * 32 - 298 << 12;
            cameraX2 = (mapW * 32 - 240 >> 1) << 12;
            eventPos = new int[roomData[index++] & 255 | roomData[index++] << 8 & 0xff00];
            eventCol = new byte[eventPos.length];
            eventKind = new byte[eventPos.length];
            camMax = 0;

            for (int entry = 0; entry < eventPos.length; entry++) {
                eventCol[entry] = roomData[index++];
                eventPos[entry] = roomData[index++] & 255;
                eventPos[entry] |= roomData[index++] << 8 & 0xff00;
                eventPos[entry]++;
                eventPos[entry] *= 131072;
                eventKind[entry] = roomData[index++];
            }

            initView(camX >> 12);
            camBase = camX;
        } catch (Exception e) {
        }
    }

}
