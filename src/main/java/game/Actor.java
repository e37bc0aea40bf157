/*
 * Runs a fixed pool of 35 game objects through spawning, per-tick behaviour, movement,
 * sprite-frame animation, damage and drawing. Slots are claimed by allocate, usually through
 * spawnFromTable, which then copies a row of actorTypeTable into the slot. Each tick, updateAll
 * calls update for slots 0 to 33 in order. Each update runs culling, bullet hits, the per-type
 * logic in updateBehavior, the animTable motion script, turning, speed and velocity easing and
 * frame stepping. Positions and velocities are fixed point with 12 fractional bits, and angles run
 * 0 to 65535 with angle >> 8 as the direction. Game-wide state lives in static GameScreen fields
 * that nearly every method reads or writes, and slot 34 serves both as the spare returned when the
 * pool is full and as a "none found" result.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class Actor {
    /**
     * Multiplier, 1 or 2, applied to boss fire timers. The boss cases in updateBehavior switch it
     * to 2 and double the running timer when GameScreen.stealthActive turns on, and set it back to
     * 1 when stealth is off.
     */
    public byte timerScale;
    /**
     * Shared scratch value reused by update, updateBehavior, render and findNearestEnemy for
     * bullet indices, health ratios, random rolls and frame numbers; it carries nothing from one
     * call to the next.
     */
    public static int result;
    public boolean active;
    public boolean visible;
    /**
     * Written by render: from the Assets.drawActor result for drawn sprites, or by a screen-box
     * test when spriteFrame is -1. Most firing logic is gated on it, so an actor does not shoot
     * until it has been rendered on screen.
     */
    public boolean inView;
    /**
     * Marks actors already chosen in the current round of findClosestTarget and findNextTarget;
     * findClosestTarget clears the marks on every in-view actor.
     */
    public boolean targeted;
    /**
     * Behaviour bits, mostly copied from actorTypeTable column 4. 0x1 means turn toward
     * targetAngle and stop; 0x2 derives velocity from angle and speed; 0x4 and 0x8 pick the frame
     * mode; 0x10 shifts the frame while turning; 0x20 makes the actor hittable and targetable;
     * 0x40 adds smoke below half health; 0x80 adds an overlay. 0x200 and 0x800 give full-speed
     * scroll drift, 0x300 marks ground-layer actors, 0x400 joins the ground pass, and 0x1000 takes
     * only velY from the angle.
     */
    public int flags;
    /**
     * One-element array handed to Assets.drawActor on every draw; render writes 1 into it for type
     * 29.
     */
    public short[] frameFlags = new short[1];
    /**
     * World position in fixed point with 12 fractional bits: posX >> 12 is the pixel, so 65536
     * moves 16 px.
     */
    public int posX;
    public int posY;
    public short type;
    public short subState;
    public short timer;
    /**
     * Hitbox edges relative to posX/posY in fixed point, produced by setBounds from table pixel
     * values scaled to the 240 by 298 screen.
     */
    public int boundLeft;
    public int boundRight;
    public int boundTop;
    public int boundBottom;
    public int health;
    /**
     * Set together with health by setHealth; the 0x40 smoke check divides by it to get a health
     * ratio.
     */
    public int maxHealth;
    /**
     * Rotation variant passed to Assets.drawActor. update recomputes it from angle for some type
     * groups and zeroes it when angle is 0; any other type with a non-zero angle keeps the last
     * value.
     */
    private int rotationFrame;
    /**
     * Per-tick movement in fixed point. For an actor with a parent, these instead hold its fixed
     * offset from the parent, set by attachTo.
     */
    public int velX;
    public int velY;
    /**
     * Velocity goals used only when neither 0x2 nor 0x1000 is set and there is no parent: velX and
     * velY step by accelX and accelY each tick and are clamped when they reach these values.
     */
    public int targetX;
    public int targetY;
    public int accelX;
    public int accelY;
    /**
     * Scalar speed, eased each tick toward targetSpeed by accel; it becomes velocity only through
     * the 0x2 and 0x1000 flag paths in update.
     */
    public int speed;
    public int targetSpeed;
    public int accel;
    public int extraVelocity;
    /**
     * Heading in 0..65535 for a full turn; angle >> 8 is the 0..255 direction passed to the Assets
     * velocity and frame lookups.
     */
    public int angle;
    public int targetAngle;
    /**
     * Signed change to angle per tick. With flag 0x1 the turn stops at targetAngle and the rate is
     * zeroed; without it the actor keeps spinning.
     */
    public int turnRate;
    /**
     * Current sprite frame; -1 means nothing is drawn, and render only refreshes inView with a
     * screen-box test.
     */
    public short spriteFrame;
    public short frameStart;
    public short frameEnd;
    /**
     * frameDelay is the number of ticks between frame steps and frameTimer the countdown to the
     * next step; a delay of 0 steps on every tick.
     */
    public byte frameDelay;
    public byte frameTimer;
    /**
     * Step direction for frame modes 4 and 8: positive counts up, negative counts down, and 0
     * never moves the frame in those modes.
     */
    public byte frameDir;
    /**
     * Index into GameScreen.effectInit, effectCount and effectFlags for group bookkeeping in
     * update and applyDamage, or -1 when the actor is in no group.
     */
    public byte poolIndex;
    /**
     * animTable row driving the motion script, or -1 for none; animStep is the read position in
     * that row and animWait the ticks left before the next record is read.
     */
    public short animId;
    public short animStep;
    public short animWait;
    /**
     * actorTypeTable row to spawn where this actor dies, or -1; applyDamage clears it after use.
     */
    public short spawnOnDeath;
    /**
     * When set, update places the actor at the parent's position plus velX/velY each tick and
     * skips off-screen culling for it; clearChildren, countChildren and indexOfChild find children
     * through this link.
     */
    public Actor parent;
    /**
     * Pool created by initPool. Slots 0 to 33 are updated and searched, and slot 34 is the spare
     * that allocate returns when full and findNearestEnemy returns when nothing qualifies.
     */
    public static Actor[] actors;
    /**
     * Remaining angular distance from the last wrappedDiff call in update, measured in the
     * direction of turnRate.
     */
    public static int turnDelta;
    /**
     * Copies of posX/posY that render uses for the draw position and the on-screen test.
     */
    private static int tmpX;
    private static int tmpY;
    /**
     * Motion scripts. Each row is a run of five-value records ended by -1: direction (0..255,
     * shifted left 8 into targetAngle), turn rate (shifted left 8), target speed, acceleration,
     * and ticks to wait. stepAnim reads one record whenever the wait runs out. Row 0's first
     * record, for example, snaps the angle to 80 << 8 = 20480 because its turn rate is 0, then
     * aims speed at 13568 with steps of 5376 and waits 40 ticks.
     */
    public static final short[][] animTable = new short[][]{
/* 0 */{80, 0, 13568, 5376, 40, 100, 1, 13568, 5376, 40, -1},
/* 1 */{69, 0, 13568, 5376, 40, 205, 2, 13568, 5376, 20, 80, 3, 13568, 5376, 20, -1},
/* 2 */{100, 0, 13568, 5376, 40, 70, -1, 13568, 5376, 40, -1},
/* 3 */{80, 0, 13568, 5376, 50, 100, 5, 10496, -512, 16, 40, -3, 13568, 5376, 20, -1},
/* 4 */{69, 0, 13568, 5376, 50, 205, 5, 10496, -512, 40, 40, -3, 13568, 5376, 20, -1},
/* 5 */{69, 0, 13568, 5376, 30, 115, 2, 13568, 5376, 20, 80, -3, 13568, 5376, 20, -1},
/* 6 */{96, 0, 13568, 5376, 40, 36, -3, 13568, 5376, 19, 220, -4, 16640, 512, 15, 64, 3, 16640, 0, 40, -1},
/* 7 */{40, 0, 13568, 5376, 40, -1},
/* 8 */{0, 0, -13056, -13056, 2500, 32, 0, 13056, 13056, 2500, 96, 0, -13056, -13056, 2500, 96, 0, 13056, 13056, 2500, 96, 0, 13056, 13056, 30, 0, 0, -13056, -13056, 30, -1},
/* 9 */new short[0], {176, 0, 13568, 5376, 40, 156, -1, 13568, 5376, 40, -1},
/* 11 */{187, 0, 13568, 5376, 30, 51, -2, 13568, 5376, 20, 176, -3, 13568, 5376, 20, -1},
/* 12 */{166, 0, 13568, 5376, 40, 186, 1, 13568, 5376, 40, -1},
/* 13 */{176, 0, 13568, 5376, 50, 51, -5, 10496, -512, 40, 216, 3, 13568, 2048, 20, -1},
/* 14 */{187, 0, 13568, 5376, 50, 166, -5, 10496, -512, 20, 216, 3, 13568, 5376, 20, -1},
/* 15 */{187, 0, 13568, 5376, 30, 141, -2, 13568, 5376, 20, 176, 3, 13568, 5376, 20, -1},
/* 16 */{160, 0, 13568, 5376, 40, 220, 3, 13568, 5376, 19, 36, 4, 16640, 512, 15, 192, -3, 16640, 0, 40, -1},
/* 17 */new short[0], new short[0], new short[0],
/* 20 */{128, 0, 13568, 5376, 60, 200, 5, 13568, 5376, 20, 0, 5, 13568, 5376, 40, -1},
/* 21 */{128, 0, 13568, 5376, 60, 40, 6, 13568, 5376, 80, -1},
/* 22 */{128, 0, 13568, 5376, 40, 170, 3, 13568, 5376, 80, -1},
/* 23 */{180, 0, 13568, 5376, 40, 80, 3, 13568, 5376, 80, -1},
/* 24 */{128, 0, 13568, 5376, 80, 0, 5, 13568, 5376, 80, -1},
/* 25 */{128, 0, 13568, 5376, 60, 56, 5, 13568, 5376, 20, 0, 5, 13568, 5376, 40, -1},
/* 26 */{128, 0, 13568, 5376, 60, 216, -6, 13568, 5376, 80, -1},
/* 27 */{128, 0, 13568, 5376, 40, 86, -3, 13568, 5376, 80, -1},
/* 28 */{76, 0, 13568, 5376, 40, 176, -3, 13568, 5376, 80, -1},
/* 29 */{128, 0, 13568, 5376, 80, 0, -5, 13568, 5376, 80, -1},
/* 30 */{0, 0, 5120, 1280, 1, -1},
/* 31 */{0, 0, 5120, 1280, 1, -1},
/* 32 */{0, 0, 5120, 1280, 1, -1},
/* 33 */{0, 0, 5120, 1280, 1, -1},
/* 34 */{0, 0, 5120, 1280, 1, -1},
/* 35 */{100, -1, 10240, 4608, 50, -1},
/* 36 */{140, -1, 10240, 4608, 50, -1},
/* 37 */{0, 0, 8960, 1280, 1, -1},
/* 38 */{20, 0, 10240, 4608, 50, -1},
/* 39 */{236, 0, 10240, 4608, 50, -1},
/* 40 */{80, 0, 10240, 4608, 40, 30, -1, 10240, 4608, 50, -1},
/* 41 */{70, 0, 10240, 4608, 50, 110, 1, 10240, 4608, 40, -1},
/* 42 */{176, 0, 10240, 4608, 40, 100, -1, 10240, 4608, 40, -1},
/* 43 */{166, 0, 10240, 4608, 40, 70, 1, 10240, 4608, 40, -1},
/* 44 */{0, 0, 2304, 256, 1, -1},
/* 45 */{64, 0, 768, 256, 1, -1},
/* 46 */{0, 0, 768, 256, 1, -1},
/* 47 */{64, 0, 0, 256, 1, -1},
/* 48 */{96, 0, 0, 256, 1, -1},
/* 49 */{96, 0, 10240, 4608, 40, -1},
/* 50 */{160, 0, 10240, 4608, 40, -1},
/* 51 */{128, 0, 10240, 4608, 40, -1},
/* 52 */{0, 0, 10240, 4608, 40, -1},
/* 53 */{70, 0, 10240, 4608, 40, -1},
/* 54 */{185, 0, 10240, 4608, 40, -1},
/* 55 */{32, 0, 10240, 4608, 40, -1},
/* 56 */{224, 0, 10240, 4608, 40, -1},
/* 57 */{0, 0, -1024, -256, 1, -1},
/* 58 */{0, 0, 0, 16, 1, -1},
/* 59 */{0, 0, 2048, 128, 1, -1},
/* 60 */{0, 0, 0, -128, 1, -1},
/* 61 */{0, 0, 2048, 1024, 1, -1},
/* 62 */{0, 0, 4096, 16, 1, -1},
/* 63 */{192, 0, 768, 256, 1, -1},
/* 64 */{0, 0, 1024, 256, 1, -1},
/* 65 */{0, 0, -1024, -256, 1, -1}};
    /**
     * Spawn templates chosen by the row number passed to spawnFromTable. Column 0 is the actor
     * type, 1 the first frame, 2 the last frame (low byte), 3 the frame delay, 4 the flags, 7 to
     * 10 the hitbox left, top, right and bottom in table pixels, and 11 the starting health. Row
     * 0, for instance, gives type 0, frame 35 only, flags 1075 (0x433) and a box from -8 to 8 on
     * both axes.
     */
    public static int[][] actorTypeTable = new int[][]{
            {0, 35, 35, 0, 1075, 0, 0, -8, -8, 8, 8, GameScreen.typeMaxHealth[0]},
            {1, 35, 35, 0, 1075, 0, 0, -8, -8, 8, 8, GameScreen.typeMaxHealth[1]},
            {2, 35, 35, 0, 1075, 0, 0, -8, -8, 8, 8, GameScreen.typeMaxHealth[2]},
            {3, 62, 62, 0, 1059, 0, 0, -10, -10, 10, 10, GameScreen.typeMaxHealth[3]},
            {4, 62, 62, 0, 1059, 0, 0, -10, -10, 10, 10, GameScreen.typeMaxHealth[4]},
            {5, 62, 62, 0, 1059, 0, 0, -10, -10, 10, 10, GameScreen.typeMaxHealth[5]},
            {6, 63, 63, 0, 1122, 0, 0, -14, -8, 14, 8, GameScreen.typeMaxHealth[6]},
            {7, 63, 63, 0, 1122, 0, 0, -14, -8, 14, 8, GameScreen.typeMaxHealth[7]},
            {8, 63, 63, 0, 1122, 0, 0, -14, -8, 14, 8, GameScreen.typeMaxHealth[8]},
            {9, 63, 63, 0, 1122, 0, 0, -14, -8, 14, 8, GameScreen.typeMaxHealth[9]},
            {10, 97, 97, 0, 2370, 0, 0, -8, -80, 8, -8, GameScreen.typeMaxHealth[10]},
            {11, 97, 97, 0, 2370, 0, 0, -8, -80, 8, -8, GameScreen.typeMaxHealth[11]},
            {12, 124, 124, 0, 2412, 0, 0, -8, -23, 8, 0, GameScreen.typeMaxHealth[12]},
            {13, 121, 121, 0, 2412, 0, 0, -8, -23, 8, 0, GameScreen.typeMaxHealth[13]},
            {14, 109, 109, 0, 2370, 0, 0, -8, -13, 8, 5, GameScreen.typeMaxHealth[14]},
            {15, 177, 177, 0, 2370, 0, 0, -16, -20, 16, 12, GameScreen.typeMaxHealth[15]},
            {16, 63, 63, 0, 1122, 0, 0, -14, -8, 14, 8, GameScreen.typeMaxHealth[16]},
            {17, 63, 63, 0, 1122, 0, 0, -14, -8, 14, 8, GameScreen.typeMaxHealth[17]},
            {18, 167, 167, 0, 608, 0, 0, -8, -8, 8, 8, GameScreen.typeMaxHealth[18]},
            {19, 107, 107, 0, 2400, 0, 0, -8, -20, 8, 0, GameScreen.typeMaxHealth[19]},
            {20, 110, 110, 0, 609, 0, 0, -8, -13, 8, 3, GameScreen.typeMaxHealth[20]},
            {21, 115, 115, 0, 2400, 0, 0, -8, -23, 8, 0, GameScreen.typeMaxHealth[21]},
            {22, 119, 119, 0, 2400, 0, 0, -8, -8, 8, 8, GameScreen.typeMaxHealth[22]},
            {23, 141, 141, 1, 2412, 0, 0, -8, -8, 8, 8, GameScreen.typeMaxHealth[23]},
            {24, 146, 146, 0, 2402, 0, 0, -16, -80, 16, -8, GameScreen.typeMaxHealth[24]},
            {25, 148, 148, 0, 2336, 0, 0, -8, -8, 8, 8, GameScreen.typeMaxHealth[25]},
            {26, 159, 159, 0, 1024, 0, 0, -30, -10, 30, 10, GameScreen.typeMaxHealth[26]},
            {27, 174, 174, 0, 2306, 0, 0, -10, -128, 10, 50, GameScreen.typeMaxHealth[26]},
            {28, 178, 178, 0, 609, 0, 0, -8, -8, 8, 8, GameScreen.typeMaxHealth[28]},
            {29, 0, 0, 0, 1024, 0, 0, -8, -8, 8, 8, GameScreen.typeMaxHealth[29]},
            {30, 175, 175, 0, 2402, 0, 0, -8, -120, 8, -10, GameScreen.typeMaxHealth[30]},
            {31, 160, 160, 0, 1122, 0, 0, -30, -8, 30, 8, GameScreen.typeMaxHealth[31]},
            {32, 202, 202, 0, 1122, 0, 0, -30, 8, 30, 16, GameScreen.typeMaxHealth[32]},
            {33, 203, 203, 0, 1122, 0, 0, -30, 8, 30, 16, GameScreen.typeMaxHealth[33]},
            {34, 204, 204, 0, 1122, 0, 0, -30, 8, 30, 16, GameScreen.typeMaxHealth[34]},
            {35, 205, 205, 0, 1122, 0, 0, -30, 8, 30, 16, GameScreen.typeMaxHealth[35]},
            {36, 206, 206, 0, 1122, 0, 0, -30, 8, 30, 16, GameScreen.typeMaxHealth[36]},
            {37, 179, 179, 1, 2380, 0, 0, -18, -18, 0, 0, 50},
            {38, 117, 117, 1, 11, 0, 0, -8, -8, 8, 8, 100},
            {39, 117, 118, 1, 43, 0, 0, -1, -1, 1, 1, 100},
            {40, 133, 140, 5, 12, 0, 0, -149, -149, 149, 149, 100},
            {41, 200, 200, 1, 4104, 0, 0, -8, -8, 8, 8, 100},
            {42, 201, 201, 1, 4104, 0, 0, -8, -8, 8, 8, 100},
            {43, 156, 156, 2, 1156, 0, 0, -8, -8, 8, 8, 0},
            {44, 151, 151, 2, 1156, 0, 0, -8, -8, 8, 8, 0},
            {45, 152, 152, 2, 1158, 0, 0, -8, -8, 8, 8, 0},
            {46, 153, 153, 2, 1158, 0, 0, -8, -8, 8, 8, 0},
            {47, 154, 154, 2, 1158, 0, 0, -8, -8, 8, 8, 0},
            {48, 155, 155, 2, 1158, 0, 0, -8, -8, 8, 8, 0},
            {49, 155, 155, 2, 1158, 0, 0, -8, -8, 8, 8, 0},
            {50, 151, 151, 2, 1158, 0, 0, -8, -8, 8, 8, 0}};
    public static final short[][] spawnScript = new short[][]{
/* 0 */{1, 0, 0, 2, 4, 18, 0, 0, -1},
/* 1 */{1, 1, 0, 2, 5, 16, 0, 1, -1},
/* 2 */{1, 1, 0, 1, 6, 16, 0, 2, -1},
/* 3 */{1, 2, 0, 1, 6, 16, 0, 3, -1},
/* 4 */{1, 2, -2, 3, 6, 16, 0, 4, -1},
/* 5 */{1, 2, 0, 4, 6, 16, 0, 5, -1},
/* 6 */{1, 0, 0, 3, 6, 16, 0, 6, -1},
/* 7 */{1, 0, 0, 0, 6, 16, 0, 7, -1},
/* 8 */{1, 1, 0, 0, 6, 16, 0, 8, -1},
/* 9 */{1, 1, 0, 0, 6, 16, 0, 9, -1},
/* 10 */{1, 2, 0, 0, 4, 24, 0, 10, -1},
/* 11 */{1, 2, 0, 3, 6, 16, 0, 11, -1},
/* 12 */{1, 1, 0, 0, 6, 16, 0, 12, -1},
/* 13 */{1, 2, 0, 0, 6, 16, 0, 13, -1},
/* 14 */{1, 1, 0, 0, 6, 16, 0, 14, -1},
/* 15 */{1, 1, 0, 2, 6, 16, 0, 15, -1},
/* 16 */{1, 0, 0, 0, 6, 16, 0, 16, -1},
/* 17 */{1, 0, 0, 0, 6, 16, 0, 17, -1},
/* 18 */{1, 2, 0, 0, 6, 16, 0, 18, -1},
/* 19 */{1, 0, 0, 0, 6, 16, 0, 19, -1},
/* 20 */{1, 0, 0, -2, 6, 16, 0, 20, -1},
/* 21 */{1, 0, 0, -2, 6, 16, 0, 21, -1},
/* 22 */{1, 1, 0, -2, 6, 16, 0, 22, -1},
/* 23 */{1, 1, 0, 5, 6, 16, 0, 23, -1},
/* 24 */{1, 1, 0, -2, 6, 16, 0, 24, -1},
/* 25 */{1, 2, 0, -2, 6, 16, 0, 25, -1},
/* 26 */{1, 2, 2, -2, 6, 16, 0, 26, -1},
/* 27 */{1, 1, 0, -2, 6, 16, 0, 27, -1},
/* 28 */{1, 2, 0, 5, 6, 16, 0, 28, -1},
/* 29 */{1, 2, 0, -2, 6, 16, 0, 29, -1},
/* 30 */{0, 17, 0, 12, 34, -1},
/* 31 */{0, 17, 0, 12, 34, -1},
/* 32 */{0, 17, 0, 12, 34, -1},
/* 33 */{0, 17, 0, 12, 34, -1},
/* 34 */{0, 17, 0, 12, 34, -1},
/* 35 */{0, 17, 0, 12, 37, -1},
/* 36 */{0, 17, 0, -1, 64, -1},
/* 37 */new short[0],
/* 38 */{1, 3, 0, 11, 4, 24, 8, 38, -1},
/* 39 */{1, 3, 0, 11, 4, 24, 8, 39, -1},
/* 40 */{1, 3, 0, 4, 4, 24, 8, 40, -1},
/* 41 */{1, 5, 0, 4, 4, 24, 8, 41, -1},
/* 42 */{1, 4, 0, 2, 4, 24, 8, 42, -1},
/* 43 */{1, 5, 0, 4, 4, 24, 8, 43, -1},
/* 44 */{1, 3, 0, -1, 4, 24, 8, 35, -1},
/* 45 */{1, 3, 0, -1, 4, 24, 8, 36, -1},
/* 46 */{4, 0, 4096},
/* 47 */{4, 1, 5632},
/* 48 */{4, 2, 4352},
/* 49 */{4, 3, 4608},
/* 50 */{4, 4, 4864},
/* 51 */{4, 5, 5120},
/* 52 */{4, 6, 5376},
/* 53 */{0, 10, 0, 0, 44, -1},
/* 54 */{0, 19, 0, 0, -1, -1},
/* 55 */{0, 14, 0, 0, 45, -1},
/* 56 */{0, 44, 0, 0, -1, -1},
/* 57 */{0, 21, 0, 0, -1, -1},
/* 58 */{0, 38, 0, 0, -1, -1},
/* 59 */{0, 6, 0, 0, 31, -1},
/* 60 */{0, 13, 0, 0, -1, -1},
/* 61 */{0, 12, 0, 0, -1, -1},
/* 62 */{0, 14, 0, 0, 46, -1},
/* 63 */{0, 7, 0, 0, 31, -1},
/* 64 */{5, 1, 12},
/* 65 */{0, 40, 0, 0, -1, -1},
/* 66 */{0, 23, 0, 0, -1, -1},
/* 67 */{0, 24, 0, -1, 44, -1},
/* 68 */{0, 12, 0, 0, 0, -1},
/* 69 */{7, 0},
/* 70 */{7, 1},
/* 71 */{7, 2},
/* 72 */{7, 3},
/* 73 */{7, 4},
/* 74 */{7, 5},
/* 75 */{7, 6},
/* 76 */{7, 190},
/* 77 */{7, 190},
/* 78 */{0, 12, 0, 0, 0, -1},
/* 79 */{0, 1, 0, 0, 10, -1},
/* 80 */{8},
/* 81 */{9, 0, 10},
/* 82 */{9, 1, 16},
/* 83 */{9, 2, 20},
/* 84 */{9, 3, 22},
/* 85 */{9, 4, 16},
/* 86 */{9, 5, 16},
/* 87 */{0, 14, 0, 0, 47, -1},
/* 88 */{0, 1, -2, 8, 7, -1},
/* 89 */{0, 1, -1, 8, 7, -1},
/* 90 */{0, 0, -2, 10, 7, -1},
/* 91 */{10},
/* 92 */{0, 45, 0, 0, -1, -1},
/* 93 */{0, 46, 0, 0, -1, -1},
/* 94 */{0, 48, 0, 0, -1, -1},
/* 95 */{0, 43, 0, 0, -1, -1},
/* 96 */{0, 47, 0, 0, -1, -1},
/* 97 */{0, 21, 0, 0, -1, 48},
/* 98 */{0, 5, 0, 0, 49, -1},
/* 99 */{0, 3, 0, 0, 50, -1},
/* 100 */{0, 4, 0, 0, 51, -1},
/* 101 */{0, 5, 0, 11, 52, -1},
/* 102 */{0, 4, 0, 2, 53, -1},
/* 103 */{0, 4, 0, 2, 54, -1},
/* 104 */{0, 5, 0, 7, 55, -1},
/* 105 */{0, 3, 0, 7, 56, -1},
/* 106 */{0, 19, 0, 0, -1, 47},
/* 107 */{0, 19, 0, 0, -1, 48},
/* 108 */{0, 19, 0, 0, -1, 46},
/* 109 */{0, 19, 0, 0, -1, -1},
/* 110 */{0, 21, 0, 0, -1, 47},
/* 111 */{0, 21, 0, 0, -1, -1},
/* 112 */{0, 21, 0, 0, -1, 46},
/* 113 */{0, 19, 0, 0, -1, -1},
/* 114 */{0, 21, 0, 0, -1, 44},
/* 115 */{0, 15, 0, 0, 48, -1},
/* 116 */{0, 14, 0, 0, 48, 44},
/* 117 */{1, 0, 0, 2, 5, 16, 0, 1, 45},
/* 118 */{1, 0, 0, 5, 6, 16, 0, 23, 45},
/* 119 */{0, 14, 0, 0, 47, 45},
/* 120 */{0, 14, 0, 0, 47, 44},
/* 121 */{0, 5, 0, 0, 50, -1},
/* 122 */{0, 15, 0, 0, 47, 47},
/* 123 */{0, 14, 0, 0, 47, 48},
/* 124 */{0, 13, 0, 0, -1, 45},
/* 125 */{0, 13, 0, 0, -1, 44},
/* 126 */{0, 13, 0, 0, -1, -1},
/* 127 */{0, 13, 0, 0, -1, 47},
/* 128 */{0, 13, 0, 0, -1, 48},
/* 129 */{0, 13, 0, 0, -1, 46},
/* 130 */{0, 23, 0, 0, -1, 45},
/* 131 */{0, 23, 0, 0, -1, 44},
/* 132 */{0, 23, 0, 0, -1, 48},
/* 133 */{0, 23, 0, 0, -1, 47},
/* 134 */{0, 12, 0, 0, 0, 45},
/* 135 */{0, 25, 0, 0, 0, 44},
/* 136 */{0, 25, 0, 0, 0, 48},
/* 137 */{0, 25, 0, 0, 0, 47},
/* 138 */{1, 1, 0, -2, 6, 16, 0, 26, 45},
/* 139 */{0, 3, 0, 2, 54, 48},
/* 140 */{0, 26, 0, 0, 33, -1},
/* 141 */{0, 31, 0, -1, 57, -1},
/* 142 */{11},
/* 143 */{12},
/* 144 */{7, 72},
/* 145 */{16, 5},
/* 146 */{5, 8, 10},
/* 147 */{0, 27, 0, -3, 61, -1},
/* 148 */{0, 31, 0, -1, 57, -1},
/* 149 */{5, 8, 30},
/* 150 */{0, 17, 0, 12, 33, 48},
/* 151 */{7, 70},
/* 152 */{0, 37, 0, 0, -1, -1},
/* 153 */{0, 30, 0, 0, 44, -1},
/* 154 */{0, 15, 0, 0, 44, -1},
/* 155 */{0, 21, 0, 0, -1, 45},
/* 156 */{0, 17, 0, 12, 37, 45},
/* 157 */{0, 17, 0, -1, 64, 47},
/* 158 */{0, 17, 0, 12, 37, 44},
/* 159 */{0, 17, 0, -1, 64, -1},
/* 160 */{0, 3, 0, 11, 52, 44},
/* 161 */{0, 4, 0, 11, 52, 45},
/* 162 */{0, 1, 0, 11, 37, -1},
/* 163 */{0, 0, 0, -1, 64, -1},
/* 164 */{0, 2, 0, -1, 64, 47},
/* 165 */{0, 0, 0, -1, 64, 44},
/* 166 */{0, 1, 0, -1, 64, 45},
/* 167 */{0, 1, 0, 1, 64, 46},
/* 168 */{5, 8, 12},
/* 169 */{0, 31, 0, -1, 57, -1},
/* 170 */{0, 32, 0, -1, 57, -1},
/* 171 */{0, 33, 0, -1, 57, -1},
/* 172 */{0, 34, 0, -1, 57, -1},
/* 173 */{0, 35, 0, -1, 57, -1},
/* 174 */{0, 36, 0, -1, 57, -1},
/* 175 */{9, 7, 0},
/* 176 */{9, 8, 0},
/* 177 */{9, 9, 0},
/* 178 */{9, 10, 0},
/* 179 */{9, 11, 0},
/* 180 */{17, 0, 0},
/* 181 */{17, 1, 0},
/* 182 */{17, 2, 0}};

    /**
     * Builds all 35 slots up front. Every other method indexes actors directly, so this must run
     * before any spawn, update or render.
     */
    public static void initPool() {
        actors = new Actor[35];
        for (int i = 0; i < 35; i++) {
            actors[i] = new Actor();
        }
    }

    /**
     * Drops the whole pool; initPool has to run again before actors is indexed anywhere.
     */
    public static void releasePool() {
        actors = null;
    }

    /**
     * Claims a slot by raw type without an actorTypeTable row, so frames, flags, health and bounds
     * are not loaded here and poolIndex is -1.
     */
    public static Actor spawn(short type, int x, int y) {
        return allocate(type, x, y, (byte) -1);
    }

    // Slots 1..33 are handed out here; slot 34 is returned when none is free.
    private static Actor allocate(short type, int x, int y, byte poolIndex) {
        // The first inactive slot from 1 upward wins, so slot 0 is never handed out here; the slot
        // is reset before its type-specific setup.
        for (int index = 1; index < 34; index++) {
            // In GameScreen modes 0 and 1, type 45 is refused on the first pass of the loop,
            // before any slot is checked, and the caller gets null.
            if ((GameScreen.mode == 0 || GameScreen.mode == 1) && type == 45) {
                return null;
            }
            if (!actors[index].active) {
                actors[index].reset();
                actors[index].active = true;
                actors[index].type = type;
                actors[index].posX = x;
                actors[index].posY = y;
                actors[index].poolIndex = poolIndex;
                // Type-specific setup: bumps GameScreen.airTargets or groundTargets, seeds timers,
                // spawns enemies owned by this slot, and attaches child actors.
                switch (type) {
                    case 0: case 1: case 2: {
                        // Random delay before the first shot; the shooter case in updateBehavior
                        // fires when it reaches 0.
                        actors[index].timer = (short) Assets.randomInt(32, 96);
                        GameScreen.airTargets++;
                    }
                    break;
                    case 3: case 4: case 5: {
                        actors[index].timer = (short) Assets.randomInt(32, 96);
                        GameScreen.airTargets++;
                    }
                    break;
                    case 10: case 30: {
                        // Types 10 and 30 share one layout; 30 uses larger offsets and starts its
                        // timer at 128. Each child is spawned at an offset that attachTo turns
                        // into a position relative to this actor, so (-8192, -131072) sits 2 px
                        // left and 32 px above it.
                        boolean isBoss = type == 30;
                        // Passing the slot index as owner lets
                        // GameScreen.clearEnemiesOwnedBy(index) remove these enemies when this
                        // actor dies or is culled.
                        GameScreen.addEnemyWithOwner((byte) 10, -4096, isBoss ? -716800 : -540672, 0, 0, (byte) 1, index);
                        GameScreen.addEnemyWithOwner((byte) 11, -12288, 0, 0, 0, (byte) 1, index);
                        spawnAtDefault((short) 18, isBoss ? -12288 : -8192, isBoss ? -172032 : -131072).attachTo(actors[index]);
                        spawnAtDefault((short) 18, -12288, isBoss ? -532480 : -421888).attachTo(actors[index]);
                        GameScreen.groundTargets++;
                        if (type == 30) {
                            actors[index].timer = 128;
                        }
                    }
                    break;
                    case 12: case 13: case 19: case 21: case 25: GameScreen.groundTargets++; break;
                    case 14: {
                        GameScreen.groundTargets++;
                        // The type-20 child takes over this actor's angle and spawnOnDeath, so the
                        // death spawn happens when the child dies. The child is attached at offset
                        // (0, 0) before the parent moves 16 px right and 16 px up, and it follows
                        // because update recomputes child positions from the parent.
                        Actor child = spawnAtDefault((short) 20, 0, 0);
                        child.attachTo(actors[index]);
                        child.angle = child.targetAngle = actors[index].angle;
                        child.spawnOnDeath = actors[index].spawnOnDeath;
                        actors[index].spawnOnDeath = -1;
                        actors[index].posX += 65536;
                        actors[index].posY -= 65536;
                    }
                    break;
                    case 15: {
                        GameScreen.groundTargets++;
                        // The type-28 child's death later sets this actor's subState to 1 and
                        // makes it hittable (applyDamage case 28). Until then, subState 0 keeps
                        // the periodic spawning in updateBehavior off; stage flag 8 stays set
                        // until this actor dies.
                        Actor child = spawnAtDefault((short) 28, 0, 0);
                        child.attachTo(actors[index]);
                        actors[index].subState = 0;
                        actors[index].timer = 64;
                        child.angle = child.targetAngle = actors[index].angle;
                        GameScreen.stageFlags |= 8;
                    }
                    break;
                    case 16: {
                        GameScreen.addEnemyWithOwner((byte) 3, -73728, 0, 0, 0, (byte) 1, index);
                        GameScreen.addEnemyWithOwner((byte) 3, -49152, 4096, 0, 0, (byte) 1, index);
                        GameScreen.addEnemyWithOwner((byte) 3, 40960, 4096, 0, 0, (byte) 1, index);
                        GameScreen.addEnemyWithOwner((byte) 3, 69632, 0, 0, 0, (byte) 1, index);
                        GameScreen.airTargets++;
                    }
                    break;
                    case 17: {
                        GameScreen.addEnemyWithOwner((byte) 3, -106496, -86016, 0, 0, (byte) 1, index);
                        GameScreen.addEnemyWithOwner((byte) 3, -49152, -90112, 0, 0, (byte) 1, index);
                        GameScreen.addEnemyWithOwner((byte) 3, 49152, -90112, 0, 0, (byte) 1, index);
                        GameScreen.addEnemyWithOwner((byte) 3, 102400, -86016, 0, 0, (byte) 1, index);
                        // In training mode the motion script is cleared with setAnim(-1, 0) and
                        // speed is set straight to 4096, with a fixed first delay of 32 ticks.
                        if (GameScreen.trainingMode) {
                            actors[index].setAnim(-1, 0);
                            actors[index].speed = 4096;
                            actors[index].timer = 32;
                        } else {
                            actors[index].timer = (short) Assets.randomInt(32, 96);
                        }
                        GameScreen.airTargets++;
                    }
                    break;
                    case 18: {
                        GameScreen.groundTargets++;
                        actors[index].timer = (short) Assets.randomInt(64, 256);
                    }
                    break;
                    case 20: {
                        GameScreen.groundTargets++;
                        actors[index].timer = (short) Assets.randomInt(64, 256);
                    }
                    break;
                    case 22: {
                        actors[index].timer = (short) Assets.randomInt(65, 70);
                        GameScreen.groundTargets++;
                    }
                    break;
                    case 23: {
                        // velY and targetY are set to the same value so that the velocity easing
                        // in update leaves the upward drift unchanged.
                        Actor self = actors[index];
                        actors[index].targetY = -1024;
                        self.velY = -1024;
                        actors[index].posX += 65536;
                        GameScreen.groundTargets++;
                    }
                    break;
                    case 24: {
                        GameScreen.addEnemyWithOwner((byte) 10, 8192, -102400, 0, 0, (byte) 1, index);
                        GameScreen.addEnemyWithOwner((byte) 11, 0, 204800, 0, 0, (byte) 1, index);
                        GameScreen.groundTargets++;
                    }
                    break;
                    case 27: {
                        // Disables player weapons and makes this actor GameScreen.carrier. Each of
                        // the five owned enemies gets its last argument from Assets.randomInt(0,
                        // 4).
                        GameScreen.weaponsEnabled = false;
                        GameScreen.carrier = actors[index];
                        GameScreen.stageFlags |= 8;
                        GameScreen.addEnemyWithOwner((byte) 11, -24576, 0, 0, 0, (byte) Assets.randomInt(0, 4), index);
                        GameScreen.addEnemyWithOwner((byte) 11, -49152, 0, 0, 0, (byte) Assets.randomInt(0, 4), index);
                        GameScreen.addEnemyWithOwner((byte) 11, 0, 0, 0, 0, (byte) Assets.randomInt(0, 4), index);
                        GameScreen.addEnemyWithOwner((byte) 11, 24576, 0, 0, 0, (byte) Assets.randomInt(0, 4), index);
                        GameScreen.addEnemyWithOwner((byte) 11, 49152, 0, 0, 0, (byte) Assets.randomInt(0, 4), index);
                    }
                    break;
                    case 29: {
                        GameScreen.addEnemyWithOwner((byte) 14, -4096, 81920, 0, 0, (byte) 1, index);
                        Actor self = actors[index];
                        actors[index].velY = -16384;
                        self.targetY = -16384;
                    }
                    break;
                    case 31: case 32: case 33: case 34: case 35: case 36: {
                        // Boss setup: timerScale starts at 1, and only type 35 on level 6 disables
                        // weapons. Levels other than 0 set a target scroll speed. Type 32 starts
                        // its cycle at 160 and the others at 128, matching their cycle lengths in
                        // updateBehavior.
                        actors[index].timerScale = 1;
                        if (type == 35 && GameScreen.level == 6) {
                            GameScreen.weaponsEnabled = false;
                        }
                        GameScreen.bossPatrolVX = 8192;
                        if (GameScreen.level != 0) {
                            GameScreen.targetScrollSpeed = -5465;
                        }
                        Actor self = actors[index];
                        actors[index].angle = 0;
                        self.targetAngle = 0;
                        if (type == 32) {
                            actors[index].timer = 160;
                        } else {
                            actors[index].timer = 128;
                        }
                        GameScreen.stageFlags |= 8;
                        GameScreen.airTargets++;
                    }
                    break;
                    case 37: {
                        // Velocity is four fifths of the current scroll speed; a scrollSpeed of
                        // 5000 gives (5000 << 2) / 5 = 4000.
                        actors[index].velY = actors[index].targetY = (GameScreen.scrollSpeed << 2) / 5;
                        actors[index].posX += 65536;
                        GameScreen.carrier = actors[index];
                    }
                    break;
                    // Speed ramps from 5376 to 13568 in steps of 1024, arriving after exactly 8
                    // ticks; timer 128 is the lifetime counted down in updateBehavior case 38.
                    case 38: {
                        actors[index].timer = 128;
                        actors[index].speed = 5376;
                        actors[index].targetSpeed = 13568;
                        actors[index].accel = 1024;
                    }
                    break;
                    // Starts at rest facing the player (the direction shifted into angle units)
                    // and reaches 9728 after 19 steps of 512; timer 150 is its lifetime.
                    case 39: {
                        actors[index].speed = 0;
                        actors[index].targetSpeed = 9728;
                        actors[index].accel = 512;
                        actors[index].timer = 150;
                        actors[index].targetAngle = actors[index].angle = actors[index].findAngleTo(GameScreen.player) << 8;
                    }
                    break;
                    // Decoy pair. GameScreen.nextDecoyLeft sends this decoy left into decoys[1]
                    // and clears the flag; otherwise it goes right into decoys[0]. velX is twice
                    // the speed, 8192, and stays fixed because table flags 4104 (0x1008) take only
                    // velY from the angle.
                    case 41: case 42: {
                        actors[index].speed = 4096;
                        actors[index].targetSpeed = 4096;
                        actors[index].accel = 0;
                        actors[index].timer = 180;
                        actors[index].angle = 0;
                        actors[index].inView = true;
                        if (GameScreen.nextDecoyLeft) {
                            actors[index].velX = -2 * actors[index].speed;
                            GameScreen.decoys[1] = actors[index];
                            GameScreen.nextDecoyLeft = false;
                        } else {
                            actors[index].velX = 2 * actors[index].speed;
                            GameScreen.decoys[0] = actors[index];
                        }
                    }
                    break;
                    // Types 43 to 50 run motion script 8, which update keeps bouncing inside the
                    // view.
                    case 43: case 44: case 45: case 46: case 47: case 48: case 49: case 50: actors[index].setAnim(8, 0); break;
                }
                return actors[index];
            }
        }
        // Pool exhausted: slot 34 is returned without a reset or activation. updateAll, both
        // render loops and the collision scans never visit it, so whatever the caller writes into
        // it is never updated or drawn.
        return actors[34];
    }

    /**
     * Table spawn outside any group (poolIndex -1); passing -1 as the row returns null.
     */
    public static Actor spawnAtDefault(short index, int x, int y) {
        return spawnFromTable(index, x, y, (byte) -1);
    }

    /**
     * Allocates using the row's type column, then copies frames, flags, health and scaled bounds
     * from that actorTypeTable row. Returns null for row -1 or a refused allocation, and the
     * slot-34 spare when the pool is full.
     */
    public static Actor spawnFromTable(short index, int x, int y, byte poolIdx) {
        if (index == -1) {
            return null;
        }
        Actor actor = allocate((short) actorTypeTable[index][0], x, y, poolIdx);
        if (actor == null) {
            return null;
        }
        actor.frameStart = (short) actorTypeTable[index][1];
        actor.spriteFrame = actor.frameStart;
        // Only the low byte of column 2 is kept as frameEnd.
        actor.frameEnd = (short) (actorTypeTable[index][2] & 0xFF);
        actor.frameDelay = (byte) actorTypeTable[index][3];
        actor.flags = actorTypeTable[index][4];
        actor.setHealth(actorTypeTable[index][11]);
        // frameStart above frameEnd gives direction 1, below gives -1, and equal gives 0. Row 40
        // (frames 133 to 140, flags 12) gets -1, but mode 12 ignores the direction and steps up to
        // frame 140.
        if (actor.frameStart > actor.frameEnd) {
            actor.frameDir = 1;
        } else if (actor.frameStart < actor.frameEnd) {
            actor.frameDir = -1;
        } else {
            actor.frameDir = 0;
        }
        actor.setBounds(actorTypeTable[index][7], actorTypeTable[index][8], actorTypeTable[index][9], actorTypeTable[index][10]);
        return actor;
    }

    public Actor() {
        reset();
    }

    /**
     * Clears motion, animation, timers, type, parent and group links. flags, health, maxHealth,
     * bounds, targetX/targetY, targetSpeed, frameDir, targeted and timerScale keep the previous
     * occupant's values, so a spawn path that needs them must set them itself.
     */
    private void reset() {
        active = false;
        visible = true;
        inView = false;
        animId = -1;
        animStep = 0;
        animWait = 0;
        targetAngle = 0;
        turnRate = 0;
        angle = 0;
        accel = 0;
        velY = 0;
        velX = 0;
        speed = 0;
        accelY = 0;
        accelX = 0;
        frameEnd = 0;
        frameStart = 0;
        spriteFrame = 0;
        frameTimer = 0;
        frameDelay = 0;
        type = -1;
        subState = 0;
        timer = 0;
        rotationFrame = 0;
        parent = null;
        poolIndex = -1;
        spawnOnDeath = -1;
    }

    /**
     * Ticks slots 0 to 33 in index order. An actor spawned mid-loop into a later slot is updated
     * in the same tick; one placed in an earlier slot waits until the next tick.
     */
    public static void updateAll() {
        for (int i = 0; i < 34; i++) {
            if (actors[i].active) {
                actors[i].update(i);
            }
        }
    }

    /**
     * One tick for one actor, in this order: culling, scroll drift, bullet hits, damage smoke,
     * behaviour, motion script, turning, speed and velocity easing, position, the script-8 bounce
     * box, frame stepping and the rotation frame.
     */
    private void update(int index) {
        // An unparented actor is culled when it is more than 480 px horizontally from the point
        // 120 px right of viewX, or more than 447 px vertically from y = 74.5 px. Culling adjusts
        // the group count, drops the carrier reference, and removes children and owned enemies.
        if (parent == null && (Math.abs(GameScreen.viewX + 491520 - posX) > 1966080 || Math.abs(posY - 305152) > 1830912)) {
            if (poolIndex != -1) {
                // A positive group count is negated so that this group can no longer reach its
                // completion spawn in applyDamage. Each loss then moves the count toward 0, which
                // is stored as -1 for finished; a count of 3 becomes -3 and then -2.
                if (GameScreen.effectInit[poolIndex] > 0) {
                    GameScreen.effectInit[poolIndex] = (byte) -GameScreen.effectInit[poolIndex];
                }
                if (++GameScreen.effectInit[poolIndex] == 0) {
                    GameScreen.effectInit[poolIndex] = -1;
                }
            }
            active = false;
            if (this == GameScreen.carrier) {
                GameScreen.carrier = null;
            }
            clearChildren();
            GameScreen.clearEnemiesOwnedBy(index);
            return;
        }
        // Actors with 0x200 or 0x800 drift with the full scroll. All others except slot 0 and
        // bosses 31 to 36 drift at a quarter of it.
        if ((flags & 0xA00) != 0) {
            posY -= GameScreen.scrollSpeed;
        } else if (this != actors[0] && (type < 31 || type > 36)) {
            posY -= (GameScreen.scrollSpeed >> 2);
        }
        // Hittable actors test their hitbox against bullets of kind 3. Type 35 on level 6 ignores
        // hits, and so does type 30 once it is level with or below the player.
        if ((flags & 0x20) != 0) {
            result = GameScreen.findBulletAt(posX + boundLeft, posY + boundTop, posX + boundRight, posY + boundBottom, (byte) 3);
            if (GameScreen.level == 6 && type == 35) {
                result = -1;
            } else if (type == 30 && posY >= GameScreen.player.posY) {
                result = -1;
            }
            // A hit consumes the bullet and applies damageBase times damageTable[weaponLevel]. It
            // then ends the tick early, so behaviour, motion and animation are skipped for this
            // actor on that tick.
            if (result != -1) {
                GameScreen.removeBullet(result);
                GameScreen.damageAmount = GameScreen.damageBase * GameScreen.damageTable[GameScreen.weaponLevel];
                applyDamage(-GameScreen.damageAmount);
                if (type == 30) {
                    GameScreen.spawnEffect(6, GameScreen.bulletX[result], GameScreen.bulletY[result] - 12288);
                }
                return;
            }
        }
        if ((flags & 0x40) != 0) {
            // Health ratio in 256ths. Health 40 of 100 gives 41 * 256 / 100 = 104, which is below
            // 128, so smoke starts at about half health; a ratio of 0 is skipped.
            result = ((health + 1) << 8) / maxHealth;
            if (result < 128 && result != 0) {
                // Type 10 rolls every tick, and two of its outcomes emit at 64 px above its
                // origin.
                if (type == 10) {
                    result = Assets.randomInt(0, 31);
                    if (result == 0) {
                        GameScreen.spawnByType(4, posX, posY - 262144, Assets.randomInt(0, 255));
                    } else if (result == 1) {
                        GameScreen.spawnEffect(1, posX, posY - 262144);
                    }
                } else if ((TextUtil.tickCount + index) % result == 0) {
                    result = Assets.randomInt(0, 2);
                    if (result == 0) {
                        GameScreen.spawnByType(4, posX, posY, Assets.randomInt(0, 255));
                    } else if (result == 1) {
                        GameScreen.spawnEffect(1, posX, posY);
                    }
                }
            }
        }
        // Behaviour runs before stepAnim, so a setAnim call made by a behaviour takes effect in
        // the same tick.
        updateBehavior(index);
        stepAnim();
        // With flag 0x1 the turn stops exactly at targetAngle. For angle 60000, target 1000 and
        // rate 1024, wrappedDiff returns 6536, so the angle steps to 61024 and later wraps through
        // 0. Once less than one step remains, the angle snaps to the target and turnRate becomes
        // 0.
        if ((flags & 0x1) != 0) {
            turnDelta = wrappedDiff(angle, targetAngle, turnRate);
            if (turnRate > 0) {
                if (turnDelta >= turnRate) {
                    angle += turnRate;
                } else {
                    angle = targetAngle;
                    turnRate = 0;
                }
            } else if (turnRate < 0) {
                if (turnDelta <= turnRate) {
                    angle += turnRate;
                } else {
                    angle = targetAngle;
                    turnRate = 0;
                }
            }
            wrapAngle();
        } else {
            // Without 0x1 the actor spins by turnRate every tick, and targetAngle plays no part.
            angle += turnRate;
            wrapAngle();
        }
        // accel must carry the sign toward targetSpeed, because the clamp only catches an
        // overshoot in that direction. Speed 5376 with target 13568 and accel 1024 lands on 13568
        // on the eighth tick.
        if (speed < targetSpeed) {
            speed += accel;
            if (speed > targetSpeed) {
                speed = targetSpeed;
            }
        } else if (speed > targetSpeed) {
            speed += accel;
            if (speed < targetSpeed) {
                speed = targetSpeed;
            }
        }
        // Velocity source: 0x2 derives both axes from angle and speed, and 0x1000 derives only
        // velY. Otherwise an unparented actor eases velX and velY toward targetX and targetY by
        // accelX and accelY, with the same sign rule as speed.
        if ((flags & 0x2) != 0) {
            velX = Assets.velocityX(angle >> 8, speed);
            velY = Assets.velocityY(angle >> 8, speed);
        } else if ((flags & 0x1000) != 0) {
            velY = Assets.velocityY(angle >> 8, speed);
        } else if (parent == null) {
            if (velX < targetX) {
                velX += accelX;
                if (velX > targetX) {
                    velX = targetX;
                }
            } else if (velX > targetX) {
                velX += accelX;
                if (velX < targetX) {
                    velX = targetX;
                }
            }
            if (velY < targetY) {
                velY += accelY;
                if (velY > targetY) {
                    velY = targetY;
                }
            } else if (velY > targetY) {
                velY += accelY;
                if (velY < targetY) {
                    velY = targetY;
                }
            }
        }
        // Parented actors never move by their velocity; velX and velY hold the offset set by
        // attachTo.
        if (parent == null) {
            posX += velX;
            posY += velY;
        } else {
            posX = parent.posX + velX;
            posY = parent.posY + velY;
        }
        // Script 8 keeps its actor inside the 240 px view with a 5 px margin. The right edge jumps
        // to step 10, the left edge to 20, the bottom (298 px) to 5 and the top (10 px) to 15.
        // These steps are multiples of five, so they land on record boundaries in animTable row 8.
        if (animId == 8) {
            if (posX + 20480 > GameScreen.viewX + 983040) {
                posX = GameScreen.viewX + 983040 - 20480;
                velX = 0;
                speed = 0;
                animWait = 0;
                animStep = 10;
            }
            if (posX - 20480 < GameScreen.viewX) {
                posX = GameScreen.viewX + 20480;
                velX = 0;
                speed = 0;
                animWait = 0;
                animStep = 20;
            }
            // The bottom check only applies while the script is on its first records (animStep <=
            // 5); the top check only applies after that.
            if (posY >> 12 > 298 && animStep <= 5) {
                posY = 1220608;
                velY = 0;
                speed = 0;
                animWait = 0;
                animStep = 5;
            }
            if (posY < 40960 && animStep > 5) {
                posY = 40960;
                velY = 0;
                speed = 0;
                animWait = 0;
                animStep = 15;
            }
            // Below 348 px the actor is switched off.
            if (posY > 1425408) {
                active = false;
            }
        }
        // frameTimer counts down; when it reaches 0 it reloads from frameDelay and steps the frame
        // using the mode in flag bits 0x4 and 0x8.
        if (frameTimer >= 0) {
            frameTimer--;
            if (frameTimer <= 0) {
                frameTimer = frameDelay;
                switch (flags & 0xC) {
                    // Mode 4 loops: it counts toward frameEnd in frameDir's direction and then
                    // restarts at frameStart.
                    case 4:
                        if (frameDir > 0) {
                            if (spriteFrame < frameEnd) {
                                spriteFrame++;
                                break;
                            }
                            spriteFrame = frameStart;
                            break;
                        } else if (frameDir < 0) {
                            if (spriteFrame > frameEnd) {
                                spriteFrame--;
                                break;
                            }
                            spriteFrame = frameStart;
                            break;
                        }
                        break;
                    // Mode 8 ping-pongs between frameStart and frameEnd by reversing frameDir at
                    // either end.
                    case 8:
                        if (frameDir > 0) {
                            if (spriteFrame < frameEnd) {
                                spriteFrame++;
                                break;
                            }
                            frameDir = (byte) -frameDir;
                            break;
                        } else if (frameDir < 0) {
                            if (spriteFrame > frameStart) {
                                spriteFrame--;
                                break;
                            }
                            frameDir = (byte) -frameDir;
                            break;
                        }
                        break;
                    // Mode 12 runs once: it moves one frame per step toward frameEnd and then
                    // holds. Type 40 depends on this to reach frame 140.
                    case 12:
                        if (spriteFrame < frameEnd) {
                            spriteFrame++;
                            break;
                        } else if (spriteFrame > frameEnd) {
                            spriteFrame--;
                            break;
                        }
                        break;
                }
            }
        }
        // Rotation frames come from Assets.getFrameAlt for 0x1000 actors, or from Assets.getFrame
        // with a selector per type group.
        if (angle != 0) {
            if ((flags & 0x1000) != 0) {
                rotationFrame = Assets.getFrameAlt(angle >> 8);
                return;
            } else if (type >= 0 && type <= 2) {
                rotationFrame = Assets.getFrame(angle >> 8, (byte) 0);
                return;
            } else if (type >= 3 && type <= 5) {
                rotationFrame = Assets.getFrame(angle >> 8, (byte) 2);
                return;
            } else if (type == 16 || type == 17) {
                rotationFrame = Assets.getFrame(angle >> 8, (byte) 4);
                return;
            } else if (type == 38 || type == 39 || type == 18 || type == 14 || type == 20 || type == 28) {
                rotationFrame = Assets.getFrame(angle >> 8, (byte) 1);
                return;
            }
        } else {
            rotationFrame = 0;
        }
    }

    private void updateBehavior(int index) {
        switch (type) {
            // Shooters fire one aimed bullet when timer reaches 0 while in view. They then wait
            // Assets.randomInt(64, 128) ticks, or 160 for types 16 and 17, and the timer is
            // rearmed even when no shot went out.
            case 0: case 1: case 2: case 3: case 4: case 5: case 16: case 17: {
                // GameScreen.holdFireTimer is shared, and every shooter advances it once per tick.
                // With three shooters the hold therefore ends after about 11 ticks instead of 31.
                if (GameScreen.enemiesHoldFire) {
                    GameScreen.holdFireTimer++;
                    if (GameScreen.holdFireTimer > 30) {
                        GameScreen.enemiesHoldFire = false;
                        GameScreen.holdFireTimer = 0;
                    }
                }
                // Training-mode type 0: an alarm moves it by twice the scroll speed and drops it
                // above -10 px; otherwise it drifts a further quarter scroll. posY is capped at 30
                // px either way.
                if (GameScreen.trainingMode && type == 0) {
                    if (GameScreen.alarm) {
                        posY += (GameScreen.scrollSpeed << 1);
                        if (posY < -40960) {
                            active = false;
                        }
                    } else {
                        posY -= (GameScreen.scrollSpeed >> 2);
                    }
                    if (posY >= 122880) {
                        posY = 122880;
                    }
                }
                if (timer > 0) {
                    timer--;
                } else if (timer == 0 && inView) {
                    // On levels 2 and 5 with a carrier present, a roll below 40 from
                    // Assets.randomInt(0, 50) aims at the carrier. Otherwise it aims at the
                    // player, unless stealth or the hold is on.
                    if ((GameScreen.level == 5 || GameScreen.level == 2) && GameScreen.carrier != null && Assets.randomInt(0, 50) < 40 && inView) {
                        GameScreen.fireBullet((byte) 4, posX, posY, findAngleTo(GameScreen.carrier), 16384, (short) 60);
                    } else if (!GameScreen.stealthActive && !GameScreen.enemiesHoldFire && inView) {
                        GameScreen.fireBullet((byte) 4, posX, posY, findAngleTo(GameScreen.player), 16384, (short) 60);
                    }
                    if (type != 16 && type != 17) {
                        timer = (short) Assets.randomInt(64, 128);
                    } else {
                        timer = 160;
                    }
                }
            }
            break;
            case 10: {
                // Runs once: when the timer is 0, health is positive, the actor is not yet
                // hittable and no attached child is left, it gains 0x20 and 0x40, and timer 1
                // keeps this from repeating.
                if (timer == 0 && health > 0 && (flags & 0x20) == 0 && countChildren() == 0) {
                    flags |= 0x60;
                    timer = 1;
                }
            }
            break;
            case 12: {
                // Its timer starts at 0, so the first in-view tick fires. Each 33-tick cycle then
                // fires three bullets at directions 124, 128 and 132, spawns an enemy 12 px lower,
                // and restarts the frame run at 125.
                if (inView) {
                    if (timer == 0) {
                        timer = 32;
                        GameScreen.fireBullet((byte) 4, posX - 4096, posY, 128, 16384, (short) 60);
                        GameScreen.fireBullet((byte) 4, posX - 4096, posY, 132, 16384, (short) 60);
                        GameScreen.fireBullet((byte) 4, posX - 4096, posY, 124, 16384, (short) 60);
                        GameScreen.addEnemy((byte) 13, posX, posY + 49152, 0, 0, (byte) Assets.randomInt(2, 4));
                        spriteFrame = 125;
                        frameStart = 125;
                        frameDelay = 4;
                        frameTimer = 4;
                    } else {
                        timer--;
                    }
                }
            }
            break;
            case 13: {
                // Frame 123 is the wreck frame set by applyDamage case 13, so a dead actor stops
                // here. In a 257-tick cycle, timer 251 spawns an upward enemy, 1 restarts frames
                // at 122, and 0 launches table row 39. Since the timer starts at 0, the first
                // launch comes on the first in-view tick.
                if (inView && spriteFrame != 123) {
                    if (timer == 251) {
                        GameScreen.addEnemy((byte) 1, posX, posY - 65536, 0, -6144, (byte) 3);
                    }
                    if (timer == 1) {
                        spriteFrame = 122;
                        frameStart = 122;
                        frameDelay = 4;
                        frameTimer = 4;
                    }
                    if (timer == 0 && inView) {
                        timer = 256;
                        spawnAtDefault((short) 39, posX, posY);
                    } else {
                        timer--;
                    }
                }
            }
            break;
            case 14: {
                // Only on levels 7 and 2 with a live carrier reference: touching the carrier
                // removes this actor's children, deals 300 damage to itself and 200 to the
                // carrier.
                if (GameScreen.level != 7 && GameScreen.level != 2 || GameScreen.carrier == null || !collidesWith(0, 0, GameScreen.carrier)) {
                    return;
                }
                clearChildren();
                applyDamage(-300);
                GameScreen.carrier.applyDamage(-200);
            }
            break;
            case 15: {
                // Switches from script 44 to script 62 once it is below 32 px.
                if (animId == 44 && posY > 131072) {
                    setAnim(62, 0);
                }
                // Armed by the type-28 child's death. timer-- == 0 tests the value before the
                // decrement, so after the reset to 128 it fires every 129 ticks: row 47 on a roll
                // below 2 of Assets.randomInt(0, 10), otherwise row 39 when in view.
                if (subState == 1) {
                    if (timer-- == 0) {
                        if (Assets.randomInt(0, 10) < 2) {
                            spawnAtDefault((short) 47, posX, posY);
                        } else if (inView) {
                            spawnAtDefault((short) 39, posX, posY);
                        }
                        timer = 128;
                    }
                }
            }
            break;
            case 18: {
                // Aims at the player every tick. In each 129-tick cycle it fires on timer 8, 4 and
                // 0 (values below 12 with the low two bits clear), three shots in all.
                angle = findAngleTo(GameScreen.player) << 8;
                if (timer < 12 && (timer & 3) == 0 && inView) {
                    GameScreen.fireBullet((byte) 4, posX, posY, angle >> 8, 16384, (short) 60);
                }
                if (--timer < 0) {
                    timer = 128;
                }
            }
            break;
            case 20: {
                // Turret aim: on levels 2, 5 and 7 with a live carrier it targets the carrier,
                // otherwise the player. It turns 1024 per tick the short way round and fires once
                // per 129-tick cycle at timer 0.
                if ((GameScreen.level == 5 || GameScreen.level == 7 || GameScreen.level == 2) && GameScreen.carrier != null && GameScreen.carrier.health > 0) {
                    targetAngle = findAngleTo(GameScreen.carrier) << 8;
                } else {
                    targetAngle = findAngleTo(GameScreen.player) << 8;
                }
                turnRate = 1024 * compareAngle(angle, targetAngle);
                if (timer == 0 && inView) {
                    GameScreen.fireBullet((byte) 4, posX, posY, angle >> 8, 16384, (short) 60);
                }
                if (--timer < 0) {
                    timer = 128;
                }
            }
            break;
            case 22: {
                // Timer starts at 65 to 70. At 16 it spawns an owned enemy; at 0 it sets targetY
                // and parks the timer at -1. While alive at -1, accelY grows more negative by 3
                // every tick.
                if (timer == 16) {
                    GameScreen.addEnemyWithOwner((byte) 14, -4096, 40960, 0, 0, (byte) 1, index);
                    timer--;
                } else if (timer == 0) {
                    targetY = 59904;
                    timer = -1;
                } else if (timer == -1 && health > 0) {
                    accelY -= 3;
                } else {
                    timer--;
                }
            }
            break;
            case 23: {
                // Idle blinking: while on one of the rest frames 141, 143 or 145, a roll of 2 from
                // Assets.randomInt(0, 64) plays frames 142 to 143, and a roll of 1 plays 144 to
                // 145.
                if (spriteFrame != 141 && spriteFrame != 143 && spriteFrame != 145) {
                    return;
                }
                result = Assets.randomInt(0, 64);
                if (result == 2) {
                    frameStart = 142;
                    frameEnd = 143;
                    frameDir = 1;
                    frameDelay = 2;
                    return;
                }
                if (result == 1) {
                    frameStart = 144;
                    frameEnd = 145;
                    frameDir = 1;
                    frameDelay = 2;
                }
            }
            break;
            case 24: {
                if (inView) {
                    // Alive, it follows case 13's 257-tick launch cycle. After death applyDamage
                    // sets subState 1, and the wreck then releases an enemy every 16 ticks with
                    // vertical velocity 6144 instead of -6144.
                    if (subState != 1) {
                        if (timer == 251) {
                            GameScreen.addEnemy((byte) 1, posX, posY - 65536, 0, -6144, (byte) 3);
                        }
                        if (timer == 0 && inView) {
                            timer = 256;
                            spawnAtDefault((short) 39, posX, posY);
                        } else {
                            timer--;
                        }
                    } else if (((TextUtil.tickCount) & 0xF) == 0) {
                        GameScreen.addEnemy((byte) 1, posX, posY - 65536, 0, 6144, (byte) 3);
                    }
                }
            }
            break;
            case 25: {
                if (inView) {
                    // Its timer starts at 0, so the first in-view tick fires, then every 65 ticks.
                    // Levels 2 and 7 with a carrier aim at the carrier on a roll below 40 of 50;
                    // all other shots go at the player.
                    if (timer == 0 && health > 0) {
                        timer = 64;
                        if (GameScreen.level != 7 && GameScreen.level != 2 || GameScreen.carrier == null || Assets.randomInt(0, 50) >= 40) {
                            GameScreen.fireBullet((byte) 4, posX, posY, findAngleTo(GameScreen.player), 16384, (short) 60);
                        } else {
                            GameScreen.fireBullet((byte) 4, posX, posY, findAngleTo(GameScreen.carrier), 16384, (short) 60);
                        }
                    } else {
                        timer--;
                    }
                }
            }
            break;
            case 27: {
                if ((actors[0].posY - (posY + 253952)) / 65536 < 6
                        && (GameScreen.player.subState == 0 || GameScreen.player.subState == 1 || GameScreen.player.subState == 2)) {
                    GameScreen.player.subState = 6;
                    GameScreen.player.timer = 0;
                    actors[0].targetY = 0;
                    actors[0].accelY = -actors[0].velY >> 2;
                }
                // When a bottom 62 px below its origin would pass the 298 px screen bottom, it is
                // pinned at 236 px (966656), with speed and targetSpeed set to -scrollSpeed.
                if ((posY >> 12) + 62 > 298) {
                    posY = 966656;
                    speed = -GameScreen.scrollSpeed;
                    targetSpeed = -GameScreen.scrollSpeed;
                }
            }
            break;
            case 28: {
                // subState 1, chosen on the previous cycle's roll, aims at the carrier; otherwise
                // it aims at the player.
                if (subState == 1) {
                    targetAngle = findAngleTo(GameScreen.carrier) << 8;
                } else {
                    targetAngle = findAngleTo(GameScreen.player) << 8;
                }
                // Aim is clamped to directions 80 to 176 (20480 to 45056 in angle units).
                if (targetAngle > 45056) {
                    targetAngle = 45056;
                } else if (targetAngle < 20480) {
                    targetAngle = 20480;
                }
                turnRate = 1024 * compareAngle(angle, targetAngle);
                // Fires at timer 24, 16, 8 and 0 of each 65-tick cycle. At 0, a roll below 30 of
                // Assets.randomInt(0, 100) switches aim to the carrier for the next cycle.
                if (timer < 32 && (timer & 7) == 0 && targetAngle >= 20480) {
                    GameScreen.fireBullet((byte) 4, posX, posY, angle >> 8, 16384, (short) 60);
                    if (timer == 0) {
                        if (Assets.randomInt(0, 100) < 30) {
                            subState = 1;
                        } else {
                            subState = 0;
                        }
                    }
                }
                if (--timer < 0) {
                    timer = 64;
                }
            }
            break;
            case 30: {
                // Publishes itself as GameScreen.pendingTarget each tick, so a counter shot (case
                // 38) homes in on it. It also sinks by a third of the scroll speed on top of
                // update's drift.
                GameScreen.pendingTarget = this;
                posY -= GameScreen.scrollSpeed / 3;
                if (--timer < 0) {
                    timer = 128;
                }
                // A warning starts when the player is not in subState 5, 8 or 9, the sprite shows
                // frame 175, and posY is between 159 and 328 px. Past 338 px the warning flag
                // drops, and while it is up handleTargetHit runs with 3000.
                if (GameScreen.player.subState != 9 && GameScreen.player.subState != 5 && GameScreen.player.subState != 8
                        && spriteFrame == 175 && posY <= 1343488 && posY > 651264 && !GameScreen.warningActive) {
                    GameScreen.startWarning();
                }
                if (posY > 1384448) {
                    GameScreen.warningActive = false;
                }
                if (GameScreen.warningActive) {
                    GameScreen.handleTargetHit(this, 3000);
                }
            }
            break;
            case 31: {
                // Entering stealth doubles timerScale and the running timer once. Leaving stealth
                // resets the scale but not the timer, so a stretched countdown finishes at its
                // doubled length.
                if (timerScale == 1 && GameScreen.stealthActive) {
                    timerScale = 2;
                    timer *= timerScale;
                }
                if (!GameScreen.stealthActive) {
                    timerScale = 1;
                }
                // GameScreen.flashTimer is shared: each boss counts it down once per tick, and
                // renderActors skips the boss on odd values.
                if (GameScreen.flashTimer != 0 && --GameScreen.flashTimer < 0) {
                    GameScreen.flashTimer = 0;
                }
                GameScreen.bossActive = true;
                // Boss bar from 0 to 10: 450 of 1000 health gives 4.
                GameScreen.bossHealthBar = health * 10 / GameScreen.typeMaxHealth[type];
                // Drifts with the scroll until posY reaches 96 px, then holds with speed 0.
                if (posY < 393216) {
                    posY -= GameScreen.scrollSpeed;
                } else {
                    speed = 0;
                    targetSpeed = 0;
                }
                // While script 59 runs it only scatters smoke every 8 ticks and does not fire.
                if (animId == 59) {
                    if (((TextUtil.tickCount) & 7) == 0) {
                        GameScreen.spawnEffect(6, posX + Assets.randomInt(-131072, 131072), posY + Assets.randomInt(-131072, 131072));
                    }
                } else {
                    // At scale 1 the 128-tick cycle fires three straight shots at timer 120 and a
                    // pair at 60; reaching 0 restarts the cycle at 128.
                    if (timer > 0) {
                        timer--;
                    }
                    if (timer <= (60 * timerScale) && inView) {
                        if (timer > 0 && timer % (60 * timerScale) == 0 && inView) {
                            GameScreen.fireBullet((byte) 4, posX - 110592, posY + 61440, 128, 9472, (short) 90);
                            GameScreen.fireBullet((byte) 4, posX + 110592, posY + 61440, 128, 9472, (short) 90);
                        }
                        if (timer == 0) {
                            timer = (short) (128 * timerScale);
                        }
                    } else if (timer % (120 * timerScale) == 0 && inView) {
                        GameScreen.fireBullet((byte) 4, posX - 110592, posY + 61440, 128, 9472, (short) 90);
                        GameScreen.fireBullet((byte) 4, posX + 110592, posY + 61440, 128, 9472, (short) 90);
                        GameScreen.fireBullet((byte) 4, posX, posY + 61440, 128, 9472, (short) 90);
                    }
                }
            }
            break;
            case 32: {
                if (timerScale == 1 && GameScreen.stealthActive) {
                    timerScale = 2;
                    timer *= timerScale;
                }
                if (!GameScreen.stealthActive) {
                    timerScale = 1;
                }
                if (GameScreen.flashTimer != 0 && --GameScreen.flashTimer < 0) {
                    GameScreen.flashTimer = 0;
                }
                // Descends at twice the scroll speed until 104 px. The cycle lasts 160 ticks at
                // scale 1: pairs at 150 and 130, then row-39 launches at 110 and 90.
                GameScreen.bossActive = true;
                GameScreen.bossHealthBar = health * 10 / GameScreen.typeMaxHealth[type];
                if (posY >> 12 < 104) {
                    posY -= 2 * GameScreen.scrollSpeed;
                } else {
                    speed = 0;
                    targetSpeed = 0;
                }
                if (timer >= 0) {
                    timer--;
                }
                if (timer < 0) {
                    timer = (short) (160 * timerScale);
                }
                // GameScreen.hitFlag is cleared each tick and set again once timer is at or below
                // 80 with no shot due; applyDamage refuses damage to type 32 while it is set.
                GameScreen.hitFlag = false;
                if ((timer == (150 * timerScale) || timer == (130 * timerScale)) && inView) {
                    GameScreen.fireBullet((byte) 4, posX - 110592, posY + 61440, 128, 9472, (short) 90);
                    GameScreen.fireBullet((byte) 4, posX + 110592, posY + 61440, 128, 9472, (short) 90);
                } else if ((timer == (110 * timerScale) || timer == (90 * timerScale)) && inView) {
                    spawnAtDefault((short) 39, posX, posY);
                } else if (timer <= 80) {
                    GameScreen.hitFlag = true;
                }
            }
            break;
            case 33: case 34: {
                if (timerScale == 1 && GameScreen.stealthActive) {
                    timerScale = 2;
                    timer *= timerScale;
                }
                if (!GameScreen.stealthActive) {
                    timerScale = 1;
                }
                if (GameScreen.flashTimer != 0 && --GameScreen.flashTimer < 0) {
                    GameScreen.flashTimer = 0;
                }
                GameScreen.bossActive = true;
                GameScreen.bossHealthBar = health * 10 / GameScreen.typeMaxHealth[type];
                // Descends to 94 px, then patrols 2 px per tick between viewX + 72 px and
                // mapWidthFx - 72 px, reversing at either end.
                if (posY >> 12 < 94) {
                    posY -= GameScreen.scrollSpeed;
                } else {
                    targetSpeed = 0;
                    speed = 0;
                    if (posX < GameScreen.viewX + 294912) {
                        posX = GameScreen.viewX + 294912;
                        GameScreen.bossPatrolVX = 8192;
                    } else if (posX > GameScreen.mapWidthFx - 294912) {
                        posX = GameScreen.mapWidthFx - 294912;
                        GameScreen.bossPatrolVX = -8192;
                    }
                    posX += GameScreen.bossPatrolVX;
                }
                if (timer >= 0) {
                    timer--;
                }
                if (timer < 0) {
                    // On level 0 the first expiry of the timer makes the boss leave instead of
                    // cycling. The timer is held at 0, the boss moves by twice the scroll speed,
                    // and it ends once above -20 px; stage flag 8 is cleared.
                    if (GameScreen.level == 0) {
                        timer = 0;
                        posY += (GameScreen.scrollSpeed << 1);
                        if (posY < -81920) {
                            GameScreen.bossActive = false;
                            active = false;
                        }
                        GameScreen.stageFlags &= ~8;
                    } else {
                        timer = (short) (64 * timerScale);
                    }
                }
                // At timer 32 it fires an angled pair at directions 108 and 148; at timer 63 it
                // fires a straight pair. Type 34 adds a centre shot to each.
                if (timer > 0 && timer <= (32 * timerScale) && inView) {
                    if (timer % (32 * timerScale) == 0) {
                        GameScreen.fireBullet((byte) 4, posX - 110592, posY + 61440, 108, 9472, (short) 90);
                        GameScreen.fireBullet((byte) 4, posX + 110592, posY + 61440, 148, 9472, (short) 90);
                        if (type == 34) {
                            GameScreen.fireBullet((byte) 4, posX, posY + 61440, 128, 9472, (short) 90);
                        }
                    }
                } else if (timer > 0 && inView && timer % (63 * timerScale) == 0) {
                    GameScreen.fireBullet((byte) 4, posX - 110592, posY + 61440, 128, 9472, (short) 90);
                    GameScreen.fireBullet((byte) 4, posX + 110592, posY + 61440, 128, 9472, (short) 90);
                    if (type == 34) {
                        GameScreen.fireBullet((byte) 4, posX, posY + 61440, 128, 9472, (short) 90);
                    }
                }
            }
            break;
            case 35: {
                if (timerScale == 1 && GameScreen.stealthActive) {
                    timerScale = 2;
                    timer *= timerScale;
                }
                if (!GameScreen.stealthActive) {
                    timerScale = 1;
                }
                if (GameScreen.flashTimer != 0 && (--GameScreen.flashTimer < 0)) {
                    GameScreen.flashTimer = 0;
                }
                GameScreen.bossActive = true;
                GameScreen.bossHealthBar = health * 10 / GameScreen.typeMaxHealth[type];
                // Movement runs only until GameScreen.hasSpawned is set. Level 7 patrols within 40
                // px of the bounds; level 6 reaching its spot moves stage 0 to 1, and render then
                // plays the stage-1 overlay.
                if (!GameScreen.hasSpawned) {
                    if (posY >> 12 < 104) {
                        posY -= GameScreen.scrollSpeed;
                    } else {
                        speed = 0;
                        targetSpeed = 0;
                        if (GameScreen.level == 7) {
                            if (posX < GameScreen.viewX + 163840) {
                                posX = GameScreen.viewX + 163840;
                                GameScreen.bossPatrolVX = 8192;
                            } else if (posX > GameScreen.mapWidthFx - 163840) {
                                posX = GameScreen.mapWidthFx - 163840;
                                GameScreen.bossPatrolVX = -8192;
                            }
                            posX += GameScreen.bossPatrolVX;
                        } else if (GameScreen.level == 6 && GameScreen.shipBossStage == 0) {
                            GameScreen.shipBossStage = 1;
                            GameScreen.animStep = 0;
                        }
                    }
                }
                if (timer >= 0) {
                    timer--;
                }
                if (timer < 0) {
                    timer = (short) (64 * timerScale);
                }
                int aim = findAngleTo(GameScreen.player) << 8;
                // Level 6 flow: stage 2 with player health below 20 starts a warning and moves to
                // 3, and stage 4 with negative player health sets hasSpawned. Row 39 launches at
                // timer == timerScale in stage 4, or in stage 2 while player health is at least
                // 20. Once hasSpawned is set the boss leaves, and above -20 px it sets stage 5 and
                // cuts moveSpeed to two thirds.
                if (GameScreen.level == 6) {
                    if (GameScreen.shipBossStage == 2 && GameScreen.player.health < 20 && !GameScreen.hasSpawned) {
                        GameScreen.startWarning();
                        GameScreen.shipBossStage = 3;
                    } else if (GameScreen.shipBossStage == 4 && GameScreen.player.health < 0 && !GameScreen.hasSpawned) {
                        GameScreen.hasSpawned = true;
                    }
                    if (!GameScreen.hasSpawned && inView && timer == (1 * timerScale)
                            && (GameScreen.shipBossStage == 2 && GameScreen.player.health >= 20 || GameScreen.shipBossStage == 4)) {
                        spawnAtDefault((short) 39, posX, posY);
                    }
                    if (GameScreen.warningActive && !GameScreen.hasSpawned) {
                        GameScreen.handleTargetHit(this, 3000);
                    }
                    if (GameScreen.hasSpawned) {
                        posY += (GameScreen.scrollSpeed << 1);
                        if (posY < -81920) {
                            GameScreen.bossActive = false;
                            GameScreen.shipBossStage = 5;
                            GameScreen.moveSpeed = GameScreen.moveSpeed * 2 / 3;
                            active = false;
                        }
                        GameScreen.stageFlags &= ~8;
                    }
                } else {
                    // Elsewhere it is a counter-shot target. It fires an aimed pair whenever the
                    // timer is a multiple of 60 times the scale, and a warning starts once health
                    // is at or below a fifth of typeMaxHealth (200 of 1000).
                    GameScreen.pendingTarget = this;
                    if (timer % (60 * timerScale) == 0 && inView) {
                        GameScreen.fireBullet((byte) 4, posX - 110592, posY + 61440, aim >> 8, 9472, (short) 90);
                        GameScreen.fireBullet((byte) 4, posX + 110592, posY + 61440, aim >> 8, 9472, (short) 90);
                    }
                    if (health <= GameScreen.typeMaxHealth[type] / 5 && !GameScreen.warningActive) {
                        GameScreen.startWarning();
                    }
                    if (GameScreen.warningActive) {
                        GameScreen.handleTargetHit(this, 3000);
                    }
                }
            }
            break;
            case 36: {
                if (timerScale == 1 && GameScreen.stealthActive) {
                    timerScale = 2;
                    timer *= timerScale;
                }
                if (!GameScreen.stealthActive) {
                    timerScale = 1;
                }
                if (GameScreen.flashTimer != 0 && (--GameScreen.flashTimer < 0)) {
                    GameScreen.flashTimer = 0;
                }
                GameScreen.bossActive = true;
                GameScreen.bossHealthBar = health * 10 / GameScreen.typeMaxHealth[type];
                // Same descent to 104 px, with a patrol margin of 43 px from each bound.
                if (posY >> 12 < 104) {
                    posY -= GameScreen.scrollSpeed;
                } else {
                    speed = 0;
                    targetSpeed = 0;
                    if (posX < GameScreen.viewX + 176128) {
                        posX = GameScreen.viewX + 176128;
                        GameScreen.bossPatrolVX = 8192;
                    } else if (posX > GameScreen.mapWidthFx - 176128) {
                        posX = GameScreen.mapWidthFx - 176128;
                        GameScreen.bossPatrolVX = -8192;
                    }
                    posX += GameScreen.bossPatrolVX;
                }
                if (timer >= 0) {
                    timer--;
                }
                if (timer < 0) {
                    timer = (short) (128 * timerScale);
                }
                // At scale 1 the 128-tick cycle runs 119 spread pair, 90 straight three, 59 spread
                // three, 58 and 29 straight pairs, and 0 a row-39 launch. Values such as 59 fall
                // through the %29 test to the %59 test.
                if (timer <= (60 * timerScale) && inView) {
                    if (timer == 0) {
                        spawnAtDefault((short) 39, posX, posY);
                    } else if (timer % (29 * timerScale) == 0) {
                        GameScreen.fireBullet((byte) 4, posX - 110592, posY + 61440, 128, 9472, (short) 90);
                        GameScreen.fireBullet((byte) 4, posX + 110592, posY + 61440, 128, 9472, (short) 90);
                    } else if (timer % (59 * timerScale) == 0) {
                        GameScreen.fireBullet((byte) 4, posX - 110592, posY + 61440, 88, 9472, (short) 90);
                        GameScreen.fireBullet((byte) 4, posX + 110592, posY + 61440, 168, 9472, (short) 90);
                        GameScreen.fireBullet((byte) 4, posX, posY + 61440, 128, 6144, (short) 90);
                    }
                } else if (timer <= (120 * timerScale) && inView) {
                    if (timer % (90 * timerScale) == 0) {
                        GameScreen.fireBullet((byte) 4, posX - 110592, posY + 61440, 128, 9472, (short) 90);
                        GameScreen.fireBullet((byte) 4, posX + 110592, posY + 61440, 128, 9472, (short) 90);
                        GameScreen.fireBullet((byte) 4, posX, posY + 61440, 128, 6144, (short) 90);
                    } else if (timer % (119 * timerScale) == 0) {
                        GameScreen.fireBullet((byte) 4, posX - 110592, posY + 61440, 88, 9472, (short) 90);
                        GameScreen.fireBullet((byte) 4, posX + 110592, posY + 61440, 168, 9472, (short) 90);
                    }
                }
            }
            break;
            case 37: {
                int hit;
                // Once posY passes 213 px, subState 0 becomes 1 and velY takes
                // GameScreen.targetScrollSpeed.
                if (subState == 0 && posY > 872448) {
                    velY = GameScreen.targetScrollSpeed;
                    subState = 1;
                }
                // After a hit the timer runs 32 ticks, and visible is off on odd values, so the
                // sprite blinks.
                if (timer > 0) {
                    timer--;
                    if ((timer & 1) == 1) {
                        visible = false;
                    } else {
                        visible = true;
                    }
                }
                // Enemy bullets (kind 4) that overlap it are consumed and deal
                // GameScreen.enemyBulletDamage; losing all health triggers the lives logic in
                // applyDamage case 37.
                if (health > 0 && (hit = GameScreen.findTarget(this, (byte) 4)) != -1) {
                    GameScreen.removeBullet(hit);
                    applyDamage(-GameScreen.enemyBulletDamage);
                    timer = 32;
                }
                // Same idle blinking scheme as type 23, on rest frames 179, 181 and 183.
                if (spriteFrame != 179 && spriteFrame != 181 && spriteFrame != 183) {
                    return;
                }
                result = Assets.randomInt(0, 64);
                if (result == 2) {
                    frameStart = 180;
                    frameEnd = 181;
                    frameDir = 1;
                    frameDelay = 2;
                    return;
                }
                if (result == 1) {
                    frameStart = 182;
                    frameEnd = 183;
                    frameDir = 1;
                    frameDelay = 2;
                }
            }
            break;
            case 38: {
                Actor target;
                // Lifetime ends at timer 0, or once fewer than 33 ticks remain while off screen.
                // The counter launch and the lock are cleared, and the remaining code still runs
                // this tick.
                if (--timer == 0 || (timer <= 32 && !inView)) {
                    active = false;
                    GameScreen.counterLaunched = false;
                    if (GameScreen.hasTarget) {
                        GameScreen.hasTarget = false;
                    }
                    GameScreen.spawnEffect(0, posX, posY);
                }
                // Target priority: the counter target when counterLaunched, the locked target when
                // hasTarget, otherwise the nearest hittable actor. The slot-34 spare from
                // findNearestEnemy means none, and heading is then set to 0.
                if (GameScreen.counterLaunched) {
                    target = GameScreen.pendingTarget;
                } else if (GameScreen.hasTarget) {
                    target = GameScreen.lockedTarget;
                } else {
                    target = findNearestEnemy();
                }
                if (target == actors[34]) {
                    targetAngle = 0;
                } else {
                    targetAngle = findAngleTo(target) << 8;
                }
                turnRate = compareAngle(angle, targetAngle) * 1536;
                if (target == null) {
                    return;
                }
                // Contact counts only with a target that carries 0x20.
                if (collidesWith(32, 0, target)) {
                    active = false;
                    if (GameScreen.counterLaunched) {
                        // Against a type-30 target, each hit uses the exact -3333 that type 30
                        // accepts. indexOfChild returns the first active child, so repeated calls
                        // reach further children only as earlier ones go inactive, and its none
                        // result of 34 is skipped.
                        if (GameScreen.pendingTarget.type == 30) {
                            target.applyDamage(-3333);
                            int childCount = GameScreen.pendingTarget.countChildren();
                            for (int childIdx = 0; childIdx < childCount; childIdx++) {
                                int childIndex = GameScreen.pendingTarget.indexOfChild();
                                if (childIndex < 34) {
                                    actors[childIndex].applyDamage(-3333);
                                }
                            }
                            GameScreen.actionFlags[6] = true;
                        } else if (GameScreen.pendingTarget.type == 35 && GameScreen.level == 6) {
                            target.applyDamage(-GameScreen.hitDamage);
                            GameScreen.hasSpawned = true;
                        } else {
                            // -200000000 kills any target, and it is the one amount level-7 type
                            // 35 accepts during a warning.
                            target.applyDamage(-200000000);
                        }
                        GameScreen.warningActive = false;
                        GameScreen.counterLaunched = false;
                        GameScreen.pendingTarget = null;
                    } else {
                        if (GameScreen.hasTarget) {
                            GameScreen.hasTarget = false;
                        }
                        // Normal hits take a thirtieth of typeMaxHealth from bosses and
                        // GameScreen.hitDamage from everything else.
                        if (target.type >= 31 && target.type <= 36) {
                            target.applyDamage(-GameScreen.typeMaxHealth[target.type] / 30);
                        } else {
                            target.applyDamage(-GameScreen.hitDamage);
                        }
                    }
                }
                // Leaves a trail actor every third tick.
                if (TextUtil.tickCount % 3 == 0) {
                    GameScreen.addEnemyAt((byte) 15, this, 0, 0, (byte) Assets.randomInt(2, 3));
                }
            }
            break;
            case 39: {
                Actor tgt = null;
                // Picks the target. With no decoys it is the player. With one decoy, that decoy is
                // chosen if it is in view, within 99 px vertically and horizontally nearer than
                // the player. With two decoys, either one in range sets actionFlags[7] and the
                // horizontally nearer decoy wins.
                if (GameScreen.decoys[0] == null && GameScreen.decoys[1] == null) {
                    tgt = GameScreen.player;
                } else if (GameScreen.decoys[0] == null || GameScreen.decoys[1] == null) {
                    for (int slot = 0; slot < GameScreen.decoys.length; slot++) {
                        if (GameScreen.decoys[slot] == null) {
                            continue;
                        }
                        if (Math.abs(posY - GameScreen.decoys[slot].posY) < 405504 && GameScreen.decoys[slot].inView) {
                            if (Math.abs(posX - GameScreen.decoys[slot].posX) < Math.abs(posX - GameScreen.player.posX)) {
                                tgt = GameScreen.decoys[slot];
                                break;
                            }
                            tgt = GameScreen.player;
                            break;
                        }
                        tgt = GameScreen.player;
                        break;
                    }
                } else if (Math.abs(posY - GameScreen.decoys[0].posY) < 405504 && GameScreen.decoys[0].inView || Math.abs(posY - GameScreen.decoys[1].posY) < 405504 && GameScreen.decoys[1].inView) {
                    GameScreen.actionFlags[7] = true;
                    if (Math.abs(posX - GameScreen.decoys[0].posX) < Math.abs(posX - GameScreen.decoys[1].posX)) {
                        tgt = GameScreen.decoys[0];
                    } else {
                        tgt = GameScreen.decoys[1];
                    }
                } else {
                    tgt = GameScreen.player;
                }
                if (tgt == null) {
                    tgt = GameScreen.player;
                }
                targetAngle = findAngleTo(tgt) << 8;
                // Turns 384 per tick the short way round, which is slower than the 1536 of case
                // 38.
                turnRate = compareAngle(angle, targetAngle) * 384;
                // Contact with the player deals 20 damage unless the player is in subState 3 or 4.
                // Contact with a decoy destroys both this shot and that decoy.
                if (GameScreen.player.subState != 3 && GameScreen.player.subState != 4 && collidesWith(0, 0, GameScreen.player)) {
                    active = false;
                    GameScreen.player.applyDamage(-20);
                    GameScreen.spawnEffect(11, posX, posY);
                }
                if (collidesWith(0, 0, tgt)) {
                    active = false;
                    if (tgt == GameScreen.decoys[0]) {
                        GameScreen.decoys[0].active = false;
                        GameScreen.decoys[0] = null;
                    }
                    if (tgt == GameScreen.decoys[1]) {
                        GameScreen.decoys[1].active = false;
                        GameScreen.decoys[1] = null;
                    }
                    GameScreen.spawnEffect(11, posX, posY);
                }
                if (TextUtil.tickCount % 3 == 0) {
                    GameScreen.addEnemyAt((byte) 12, this, 0, 0, (byte) Assets.randomInt(2, 3));
                }
                // Lifetime from allocate is 150 ticks; whenever this shot ends, any lock is
                // released.
                if (--timer == 0) {
                    GameScreen.spawnEffect(0, posX, posY);
                    active = false;
                }
                if (!active && GameScreen.hasTarget) {
                    GameScreen.hasTarget = false;
                }
            }
            break;
            case 40: {
                // Frame 136 switches it to full-scroll drift. Frame 140 is reached through mode 12
                // stepping and triggers the blast.
                if (spriteFrame == 136) {
                    flags |= 0x200;
                } else if (spriteFrame == 140) {
                    GameScreen.spawnEffect(7, posX, posY);
                    // When blastTimer is 1, the blast is only recorded. Otherwise it hurts every
                    // hittable live actor in slots 1 to 33 that it touches, using timer as a hit
                    // count, and the sound plays only when nothing was hit.
                    if (GameScreen.blastTimer == 1) {
                        Assets.play(1);
                        GameScreen.blastTimer++;
                        GameScreen.blastX = posX;
                        GameScreen.blastY = posY;
                    } else {
                        timer = 0;
                        GameScreen.releaseSlots();
                        for (int index2 = 1; index2 < 34; index2++) {
                            if (collidesWith(2560, 0, actors[index2]) && (actors[index2].flags & 0x20) != 0 && actors[index2].health > 0) {
                                GameScreen.actionFlags[5] = true;
                                actors[index2].applyDamage(-GameScreen.sweepDamage);
                                timer++;
                            }
                        }
                        if (timer == 0) {
                            Assets.play(1);
                        }
                    }
                    active = false;
                }
            }
            break;
            case 41: case 42: {
                // Flags 4104 lack 0x1, so the angle simply advances 1024 per tick, a full turn
                // every 64 ticks, which swings velY through Assets.velocityY. Running out or
                // leaving the view clears both decoy slots.
                targetAngle = 65536;
                turnRate = 1024;
                if (--timer == 0 || !inView) {
                    GameScreen.spawnEffect(0, posX, posY);
                    active = false;
                    GameScreen.decoys[0] = null;
                    GameScreen.decoys[1] = null;
                }
            }
            break;
        }
    }

    /**
     * Returns the active hittable actor in slots 1 to 33 with the smallest squared pixel distance,
     * or the slot-34 spare when none is closer than 8000000, about 2828 px.
     */
    private Actor findNearestEnemy() {
        int bestDist = 8000000;
        int bestIndex = 34;
        for (int index = 1; index < 34; index++) {
            if (actors[index] != this && actors[index].active && (actors[index].flags & 0x20) != 0) {
                int dx;
                // Subtraction binds tighter than the shift, so the difference is in pixels before
                // squaring: dx 100 and dy 50 give 12500.
                int dSq = (dx = posX - actors[index].posX >> 12) * dx;
                result = posY - actors[index].posY >> 12;
                int dist = dSq + result * result;
                if (dist < bestDist) {
                    bestDist = dist;
                    bestIndex = index;
                }
            }
        }
        return actors[bestIndex];
    }

    /**
     * Clears every in-view actor's mark, then returns the in-view hittable actor highest on screen
     * (smallest posY) and marks it; returns null when there is none.
     */
    public final Actor findClosestTarget() {
        int bestDist = 8000000;
        int bestIndex = -1;
        for (int index = 1; index < 34; index++) {
            if (actors[index] != this && actors[index].active && actors[index].inView) {
                if (actors[index].targeted) {
                    actors[index].targeted = false;
                }
                int dist;
                if ((actors[index].flags & 0x20) != 0 && (dist = actors[index].posY >> 12) < bestDist) {
                    bestDist = dist;
                    bestIndex = index;
                }
            }
        }
        if (bestIndex == -1) {
            return null;
        }
        actors[bestIndex].targeted = true;
        return actors[bestIndex];
    }

    /**
     * Among in-view hittable actors not yet marked, takes the topmost as the next pick and records
     * the bottommost slot in GameScreen.targetIndex. Only actors below y = 0 px update that index;
     * otherwise it keeps its old value.
     */
    public final Actor findNextTarget() {
        int bestDist = 8000000;
        int maxDist = 0;
        int minIndex = -1;
        for (int index = 1; index < 34; index++) {
            if (actors[index] != this && actors[index].active && actors[index].inView && !actors[index].targeted && (actors[index].flags & 0x20) != 0) {
                int dist = actors[index].posY >> 12;
                if (dist > maxDist) {
                    maxDist = dist;
                    GameScreen.targetIndex = index;
                }
                if (dist < bestDist) {
                    bestDist = dist;
                    minIndex = index;
                }
            }
        }
        // If the locked target is already the bottommost candidate, or no unmarked candidate
        // exists, the round restarts through findClosestTarget, which clears all marks.
        if (GameScreen.lockedTarget == actors[GameScreen.targetIndex] || minIndex == -1) {
            return findClosestTarget();
        }
        actors[minIndex].targeted = true;
        return actors[minIndex];
    }

    /**
     * Distance from base to value in the direction of dir, lifted across the 65536 wrap: base
     * 60000, value 1000, dir positive gives 6536. A dir of 0 gives the plain difference.
     */
    private static int wrappedDiff(int base, int value, int dir) {
        if (dir > 0) {
            if (value < base) {
                value += 65536;
            }
        } else if (dir < 0 && value > base) {
            value -= 65536;
        }
        return value - base;
    }

    /**
     * Sign of the shorter turn from first to second. first 1000, second 60000 gives -1, going back
     * through 0; first 60000, second 1000 gives 1. An exact half turn gives -1 from below and 1
     * from above.
     */
    private static int compareAngle(int first, int second) {
        if (first == second) {
            return 0;
        }
        if (first > second) {
            if (first - second > 32768) {
                return 1;
            }
            return -1;
        }
        if (second - first > 32768) {
            return -1;
        }
        return 1;
    }

    /**
     * Sets a frame run and restarts the delay. -13 is ~12, so only the two frame-mode bits are
     * replaced by bits.
     */
    public final void setAnimFrames(short spriteFrame, short frameStart, short frameEnd, byte frameDir, byte frameDelay, int bits) {
        this.spriteFrame = spriteFrame;
        this.frameStart = frameStart;
        this.frameEnd = frameEnd;
        this.frameDir = frameDir;
        this.frameDelay = frameDelay;
        frameTimer = frameDelay;
        flags &= -13;
        flags |= bits;
    }

    /**
     * Ground pass. Actors with 0x300 are drawn. Those with 0x400, and slot 0, get render(...,
     * true), which draws nothing for a visible sprite and only refreshes inView when spriteFrame
     * is -1. An exception stops the remaining draws in this pass and is printed.
     */
    public static void renderGround(Graphics graphics) {
        try {
            for (int i = 1; i < 34; i++) {
                if (actors[i].active && actors[i].visible) {
                    if ((actors[i].flags & 0x300) != 0) {
                        actors[i].render(graphics, false);
                    }
                    if ((actors[i].flags & 0x400) != 0) {
                        actors[i].render(graphics, true);
                    }
                }
            }
            actors[0].render(graphics, true);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("DMActor::renderGroundLayer Exception " + e.getMessage());
            return;
        }
    }

    public static void renderActors(Graphics graphics) {
        try {
            // Player extras: an icon 20 px under the position it had before this tick's velocity,
            // frozen at frame 56 while the overlay is open. Slot 0 is skipped on odd hitRecoil
            // values so it blinks, and a ship-boss overlay is drawn in stages 2 and 3.
            if (GameScreen.player.subState != 5) {
                if (GameScreen.player.active && GameScreen.player.subState != 4 && GameScreen.player.subState != 6 && GameScreen.player.subState != 10 && GameScreen.player.subState != 9) {
                    Assets.drawIcon(graphics, 56 + (GameScreen.overlayOpen ? 0 : TextUtil.tickCount % 3), GameScreen.player.posX - GameScreen.viewX >> 12, (GameScreen.player.posY - GameScreen.player.velY >> 12) + 20);
                }
                if ((GameScreen.hitRecoil & 1) == 0) {
                    actors[0].render(graphics, false);
                }
                if ((GameScreen.shipBossStage == 2 || GameScreen.shipBossStage == 3) && GameScreen.bossActive && !GameScreen.bossMode && !GameScreen.cutsceneActive) {
                    MapData.drawSpriteGroup(graphics, MapData.tileObjects[72], (GameScreen.player.posX >> 12) - (GameScreen.viewX >> 12), GameScreen.player.posY >> 12, TextUtil.tickCount / 3 % 3, -1, null, Graphics.TOP | Graphics.LEFT);
                }
            }
            // Non-ground actors in slots 1 to 33; bosses blink with odd flashTimer unless the
            // overlay is open.
            for (int i = 1; i < 34; i++) {
                if (actors[i].active && actors[i].visible && (actors[i].flags & 0x300) == 0) {
                    if (actors[i].type >= 31 && actors[i].type <= 36) {
                        if ((GameScreen.flashTimer & 1) == 0 || GameScreen.overlayOpen) {
                            actors[i].render(graphics, false);
                        }
                    } else {
                        actors[i].render(graphics, false);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("DMGame::rendertoPlayer Exception " + e.getMessage());
        }
    }

    /**
     * Draws the sprite and updates inView. A visible sprite called with behind set returns without
     * drawing, and an invisible one changes nothing.
     */
    public final void render(Graphics graphics, boolean behind) {
        tmpX = posX;
        tmpY = posY;
        if (spriteFrame == -1) {
            // Screen-box test for sprite-less actors: x within the 240 px view, y between -32 and
            // 298 px.
            if (tmpX > GameScreen.viewX && tmpX < GameScreen.viewX + 983040 && tmpY > -131072 && tmpY < 1220608) {
                inView = true;
            } else {
                inView = false;
            }
        } else if (visible) {
            if (behind) {
                return;
            }
            result = spriteFrame;
            // 0x10 shows the neighbouring frame while turning: one lower for a negative rate, one
            // higher for a positive rate.
            if ((flags & 0x10) != 0) {
                if (turnRate < 0) {
                    result--;
                } else if (turnRate > 0) {
                    result++;
                }
            }
            if ((flags & 0x80) != 0) {
                MapData.drawSpriteGroup(graphics, MapData.tileObjects[25], (tmpX >> 12) - (GameScreen.viewX >> 12), tmpY >> 12, TextUtil.tickCount / 3 % 4, -1, null, Graphics.TOP | Graphics.LEFT);
            }
            if (type == 29) {
                frameFlags[0] = 1;
            }
            // inView is whatever Assets.drawActor reports for this draw.
            inView = Assets.drawActor(graphics, result, rotationFrame, (tmpX >> 12) - (GameScreen.viewX >> 12), tmpY >> 12, frameFlags);
            if (type >= 3 && type <= 5) {
                MapData.drawSpriteGroup(graphics, MapData.tileObjects[26], (tmpX >> 12) - (GameScreen.viewX >> 12), tmpY >> 12, TextUtil.tickCount % 5, -1, null, Graphics.TOP | Graphics.LEFT);
            }
            // Stage-1 ship-boss overlay 5 px right and 100 px below the boss, advanced every third
            // tick. Its last frame, from element 1 of tileObjects[71], moves the stage to 2 and
            // resets animStep.
            if (type == 35 && GameScreen.shipBossStage == 1) {
                MapData.drawSpriteGroup(graphics, MapData.tileObjects[71], (tmpX >> 12) - (GameScreen.viewX >> 12) + 5, (tmpY >> 12) + 100, GameScreen.animStep, -1, null, Graphics.TOP | Graphics.LEFT);
                int length = ((short[]) MapData.tileObjects[71].elementAt(1)).length;
                if (GameScreen.animStep == length - 1) {
                    GameScreen.shipBossStage = 2;
                    GameScreen.animStep = 0;
                } else if (TextUtil.tickCount % 3 == 0) {
                    GameScreen.animStep++;
                }
            }
        }
    }

    /**
     * Slot of actor among 0 to 33, or -1, which includes the slot-34 spare.
     */
    public static byte indexOf(Actor actor) {
        for (byte index = 0; index < 34; index++) {
            if (actors[index] == actor) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Brings angle back into 0..65535 after one step. This holds because turn rates stay well
     * under a full turn.
     */
    private void wrapAngle() {
        if (angle >= 65536) {
            angle = angle - 65536;
        } else if (angle < 0) {
            angle = angle + 65536;
        }
    }

    public final void setHealth(int value) {
        this.health = value;
        maxHealth = value;
    }

    /**
     * Adds amount (negative for damage) to health and handles the outcome. Returns false when the
     * change is refused or ends in death, and true when health stays above 0.
     */
    public final boolean applyDamage(int amount) {
        // Type 30 takes only the exact -3333 a counter shot deals; level-7 type 35 during a
        // warning takes only -200000000.
        if (type == 30 && amount != -3333) {
            return false;
        }
        if (GameScreen.warningActive && GameScreen.level == 7 && type == 35 && amount != -200000000) {
            return false;
        }
        // No change during GameScreen actions other than types 3 to 6, or while the screen phase
        // is 10.
        if ((GameScreen.actionActive && (GameScreen.actionType < 3 || GameScreen.actionType > 6)) || GameScreen.instance.phase == 10) {
            return false;
        }
        if (GameScreen.hitFlag && type == 32) {
            return false;
        }
        if (this == GameScreen.player && GameScreen.respawnTimer > 0) {
            return false;
        }
        health += amount;
        if (health <= 0) {
            if (this == GameScreen.lockedTarget) {
                GameScreen.hasTarget = false;
            }
            if (this == GameScreen.player) {
                GameScreen.comboKills = 0;
                if (GameScreen.comboBannerShown) {
                    GameScreen.comboBannerShown = false;
                    GameScreen.comboBannerTimer = 0;
                }
                // On level 6 ship-boss stages 2 and 3 the player survives: health goes back to 10
                // and the method returns false before any death handling.
                if (GameScreen.level == 6 && (GameScreen.shipBossStage == 2 || GameScreen.shipBossStage == 3)) {
                    health = 10;
                    GameScreen.spawnByType(14, posX, posY, Assets.randomInt(0, 255));
                    return false;
                }
            }
            // Kill tally: 0x300 actors count as ground kills, others except type 39 as air kills.
            // Bosses pay bossReward[level]; types 0 to 30 pay the combo multiplier times
            // killReward[type].
            if (this != GameScreen.player) {
                GameScreen.enemiesKilled++;
                GameScreen.comboKills++;
                if ((flags & 0x300) != 0) {
                    GameScreen.groundKills++;
                } else if (type != 39) {
                    GameScreen.airKills++;
                }
                GameScreen.comboMultiplier = GameScreen.getMultiplier(GameScreen.comboKills);
                if (type >= 31 && type <= 36) {
                    GameScreen.currentMoney += GameScreen.bossReward[GameScreen.level];
                } else if (type < 31 && type >= 0) {
                    GameScreen.currentMoney += GameScreen.comboMultiplier * GameScreen.killReward[type];
                }
            }
            // -9 is ~8, so stage flag 8 is cleared. Type 33 skips setAction and moves cameraY
            // instead.
            if (type >= 31 && type <= 36 && type != 33) {
                GameScreen.setAction((short) 0, 0);
                GameScreen.bossActive = false;
                GameScreen.bossHealthBar = 0;
                GameScreen.stageFlags &= -9;
            }
            if (type == 33) {
                GameScreen.bossActive = false;
                GameScreen.bossHealthBar = 0;
                GameScreen.stageFlags &= -9;
                GameScreen.cameraY = 4587520;
            }
            // A positive group count is the number of members still to die, and the kill that
            // brings it to 0 spawns row effectFlags[poolIndex] and marks the group -1. A negative
            // count, from a group broken by culling, only moves toward 0 and is then stored as -1.
            // A group of 3 all shot down goes 3, 2, 1, 0 and spawns on the third kill.
            if (poolIndex != -1) {
                if (GameScreen.effectInit[poolIndex] > 0) {
                    GameScreen.effectInit[poolIndex]--;
                    if (GameScreen.effectInit[poolIndex] == 0) {
                        spawnAtDefault(GameScreen.effectFlags[poolIndex], posX, posY);
                        GameScreen.effectInit[poolIndex] = -1;
                        GameScreen.effectCount[poolIndex] = -1;
                    }
                } else if (++GameScreen.effectInit[poolIndex] == 0) {
                    GameScreen.effectInit[poolIndex] = -1;
                    GameScreen.effectCount[poolIndex] = -1;
                }
            }
            // Cleared after use, so a wreck that is hit again does not spawn twice.
            if (spawnOnDeath != -1) {
                spawnAtDefault(spawnOnDeath, posX, posY);
                spawnOnDeath = -1;
            }
            // First switch: what the body becomes. Wreck types 10, 30 and 24 stay active but drop
            // 0x20 so bullets and targeting ignore them, step to the next frame, run script 60 and
            // lose their owned enemies.
            switch (type) {
                case 10: case 30: {
                    setAnim(60, 0);
                    flags &= -33;
                    spriteFrame++;
                    subState = 1;
                    GameScreen.clearEnemiesOwnedBy(indexOf(this));
                }
                break;
                case 13: {
                    spriteFrame = 123;
                    // -109 is ~108, which turns off both frame-mode bits, hittability and smoke,
                    // leaving the wreck frame 123 that case 13 behaviour checks.
                    flags &= -109;
                }
                break;
                case 15: {
                    GameScreen.stageFlags &= -9;
                    active = false;
                }
                break;
                case 18: {
                    // The count of 1 is this turret itself, deactivated just after; the parent
                    // becomes hittable when its last turret dies.
                    if (parent.countChildren() == 1) {
                        parent.flags |= 32;
                    }
                    active = false;
                }
                break;
                case 19: case 21: case 25: {
                    spriteFrame++;
                    // -97 is ~96, which drops 0x20 and 0x40; the actor stays active on its next
                    // frame.
                    flags &= -97;
                }
                break;
                case 20: {
                    // Needs a parent, as given to the child spawned under type 14. The parent
                    // stops (accel -16 toward target speed 0), loses half its health, becomes
                    // hittable, and takes 300 more on level 7.
                    parent.targetSpeed = 0;
                    parent.accel = -16;
                    parent.health >>= 1;
                    parent.flags |= 32;
                    if (GameScreen.level == 7) {
                        parent.applyDamage(-300);
                    }
                    if (this != GameScreen.player) {
                        GameScreen.clearEnemiesOwnedBy(indexOf(this));
                        clearChildren();
                        active = false;
                    } else if (subState != 5 && subState != 8 && subState != 9) {
                        GameScreen.hasTarget = false;
                        subState = 8;
                        GameScreen.deathTime = System.currentTimeMillis();
                        timer = 64;
                        accelX = 0;
                        accelY = 0;
                        velX = 0;
                        velY = 0;
                        targetX = 0;
                        targetY = 0;
                    }
                }
                break;
                case 22: {
                    // Steps to the wreck frame once only, stops vertical motion, parks the timer
                    // at -1 so case 22 stops spawning, and drops children, owned enemies and the
                    // 0x20/0x40 bits.
                    if (subState != -1) {
                        spriteFrame++;
                    }
                    accelY = 0;
                    velY = 0;
                    targetY = 0;
                    subState = -1;
                    timer = -1;
                    clearChildren();
                    GameScreen.clearEnemiesOwnedBy(indexOf(this));
                    flags &= -97;
                }
                break;
                case 24: {
                    setAnim(60, 0);
                    flags &= -33;
                    spriteFrame++;
                    subState = 1;
                    GameScreen.clearEnemiesOwnedBy(indexOf(this));
                }
                break;
                case 28: {
                    // Arms the parent: 96 sets 0x20 and 0x40, and subState 1 starts the periodic
                    // spawning in case 15.
                    parent.flags |= 96;
                    parent.subState = 1;
                    active = false;
                }
                break;
                case 31: case 32: case 33: case 34: case 35: case 36: {
                    GameScreen.stageFlags &= -9;
                    flags &= -33;
                    active = false;
                }
                break;
                case 37: {
                    active = false;
                    // Three outcomes by the count left after the decrement. Below -1,
                    // pendingAction is 6 and action 2. Exactly -1 selects 47 with pendingAction 4
                    // in modes other than 2, or 52 in mode 2. Zero or more selects 47 with
                    // pendingAction 4. All three switch to screen 10 and stop scrolling.
                    GameScreen.lives--;
                    if (GameScreen.lives < -1) {
                        GameScreen.pendingAction = 6;
                        GameScreen.changeScreen(10, false, -1);
                        GameScreen.setAction((short) 2, 0);
                        GameScreen.targetScrollSpeed = 0;
                        GameScreen.scrollSpeed = 0;
                        GameScreen.lives = 0;
                    } else if (GameScreen.lives < 0) {
                        GameScreen.changeScreen(10, false, -1);
                        if (GameScreen.mode != 2) {
                            GameScreen.select((byte) 47);
                            GameScreen.pendingAction = 4;
                            GameScreen.lives = 0;
                        } else {
                            GameScreen.select((byte) 52);
                        }
                        GameScreen.subPhase = 6;
                        GameScreen.targetScrollSpeed = 0;
                        GameScreen.scrollSpeed = 0;
                    } else {
                        GameScreen.changeScreen(10, false, -1);
                        GameScreen.select((byte) 47);
                        GameScreen.pendingAction = 4;
                        GameScreen.subPhase = 6;
                        GameScreen.targetScrollSpeed = 0;
                        GameScreen.scrollSpeed = 0;
                        GameScreen.spawnEffect(7, posX, posY);
                    }
                }
                break;
                case 39: active = false; break;
                default: {
                    // Any other actor is switched off with its children and owned enemies. The
                    // player instead enters subState 8 with timer 64 and zeroed motion, and
                    // deathTime is stamped only on the first death thanks to the subState check.
                    if (this != GameScreen.player) {
                        GameScreen.clearEnemiesOwnedBy(indexOf(this));
                        clearChildren();
                        active = false;
                    } else if (subState != 5 && subState != 8 && subState != 9) {
                        GameScreen.hasTarget = false;
                        subState = 8;
                        GameScreen.deathTime = System.currentTimeMillis();
                        timer = 64;
                        accelX = 0;
                        accelY = 0;
                        velX = 0;
                        velY = 0;
                        targetX = 0;
                        targetY = 0;
                    }
                }
                break;
            }
            // Second switch: explosion effects and sound per type. The player and subState 9 get
            // no default explosion.
            switch (type) {
                case 10: case 30: {
                    GameScreen.spawnEffect(7, posX, posY - 262144);
                    if (type == 30) {
                        GameScreen.spawnEffect(18, posX, posY - 344064);
                        GameScreen.setAction((short) 5, 1);
                    }
                    Assets.play(1);
                }
                break;
                case 13: {
                    GameScreen.spawnEffect(7, posX - 65536, posY - 65536);
                    Assets.play(1);
                }
                break;
                case 14: case 20: case 22: case 23: case 37: {
                    GameScreen.spawnEffect(6, posX, posY);
                    Assets.play(1);
                }
                break;
                case 16: case 17: {
                    GameScreen.spawnEffect(7, posX, posY);
                    GameScreen.spawnEffect(6, posX + Assets.randomInt(0, 131072), posY + Assets.randomInt(-65536, 65536));
                    GameScreen.spawnEffect(6, posX + Assets.randomInt(-131072, 0), posY + Assets.randomInt(-65536, 65536));
                    Assets.play(1);
                }
                break;
                case 24: {
                    GameScreen.spawnEffect(7, posX + Assets.randomInt(-16384, 16384), posY + Assets.randomInt(-16384, 16384));
                    GameScreen.spawnEffect(6, posX, posY - 131072);
                    GameScreen.spawnEffect(6, posX, posY + 131072);
                    Assets.play(1);
                }
                break;
                default: {
                    if (subState != 9 && this != GameScreen.player) {
                        GameScreen.spawnEffect(7, posX, posY);
                        Assets.play(1);
                    }
                }
                break;
            }
            return false;
        }
        if (amount < 0) {
            // Damage to slot 0 while GameScreen.airSupply is 0 shows only occasional smoke and
            // returns before flashes and debris.
            if (this == actors[0] && GameScreen.airSupply == 0) {
                if (Assets.randomInt(0, 10) < 2) {
                    GameScreen.spawnEffect(1, posX, posY);
                }
                return true;
            }
            // A hit on a boss starts a 16-tick blink when none is running.
            if (type >= 31 && type <= 36 && GameScreen.flashTimer == 0) {
                GameScreen.flashTimer = 16;
            }
            if (this == GameScreen.player) {
                GameScreen.comboKills = 0;
                if (GameScreen.comboBannerShown) {
                    GameScreen.comboBannerShown = false;
                    GameScreen.comboBannerTimer = 0;
                }
            }
            // One roll n from Assets.randomInt(0, 10) picks the debris. n below 3 spawns both kind
            // 14 and kind 10; 3 and 4 spawn only kind 10; 5 and 6 spawn kind 15 with a small
            // effect for non-bosses; everything else shows effect 11.
            int n = Assets.randomInt(0, 10);
            if (n < 3) {
                GameScreen.spawnByType(14, posX, posY, Assets.randomInt(0, 255));
            }
            if (n < 5) {
                GameScreen.spawnByType(10, posX, posY, Assets.randomInt(0, 255));
            } else if (n < 7 && (type < 31 || type > 36)) {
                GameScreen.spawnByType(15, posX, posY, Assets.randomInt(0, 255));
                GameScreen.spawnEffect(1, posX, posY);
            } else {
                GameScreen.spawnEffect(11, posX, posY);
            }
        }
        return true;
    }

    /**
     * Converts table pixels to fixed point scaled to the 240 by 298 screen: left -8 gives (-32768
     * * 240) / 176 = -44683, and top -8 gives (-32768 * 298) / 220 = -44385, both truncated toward
     * zero.
     */
    public final void setBounds(int left, int top, int right, int bottom) {
        boundLeft = (left << 12) * 240 / 176;
        boundRight = (right << 12) * 240 / 176;
        boundTop = (top << 12) * 298 / 220;
        boundBottom = (bottom << 12) * 298 / 220;
    }

    /**
     * Returns the first active actor in slots 0 to 33, other than this one, that has a bit of
     * flagMask (0 matches any), no bit of excludeMask, and a box overlapping this actor's box,
     * edges included. The test expands the other box by this one's and checks this actor's
     * position against it.
     */
    public final Actor findOverlapping(int flagMask, int excludeMask) {
        for (int index = 0; index < 34; index++) {
            if (actors[index].active && actors[index] != this) {
                if (flagMask != 0 && (actors[index].flags & flagMask) == 0) {
                    continue;
                }
                if ((actors[index].flags & excludeMask) == 0) {
                    if (actors[index].posX + actors[index].boundLeft - boundRight <= posX && actors[index].posX + actors[index].boundRight - boundLeft >= posX) {
                        if (actors[index].posY + actors[index].boundTop - boundBottom <= posY && actors[index].posY + actors[index].boundBottom - boundTop >= posY) {
                            return actors[index];
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the first active actor in slots 0 to 33 that passes the same mask rules and whose
     * box touches the fixed-point rectangle, edges included; returns null when none does.
     */
    public static Actor findInRect(int flagMask, int excludeMask, int minX, int minY, int maxX, int maxY) {
        for (int index = 0; index < 34; index++) {
            if (actors[index].active) {
                if (flagMask != 0 && (actors[index].flags & flagMask) == 0) {
                    continue;
                }
                if ((actors[index].flags & excludeMask) == 0) {
                    if (actors[index].posX + actors[index].boundLeft <= maxX && actors[index].posX + actors[index].boundRight >= minX) {
                        if (actors[index].posY + actors[index].boundTop <= maxY && actors[index].posY + actors[index].boundBottom >= minY) {
                            return actors[index];
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Single-actor form of findInRect: false for inactive actors, mask mismatches or no overlap.
     */
    public static boolean overlapsRect(int flagMask, int excludeMask, int minX, int minY, int maxX, int maxY, Actor actor) {
        if (actor.active) {
            if (flagMask != 0 && (actor.flags & flagMask) == 0) {
                return false;
            }
            if ((actor.flags & excludeMask) == 0) {
                if (actor.posX + actor.boundLeft <= maxX && actor.posX + actor.boundRight >= minX) {
                    return actor.posY + actor.boundTop <= maxY && actor.posY + actor.boundBottom >= minY;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Same overlap rule as findOverlapping for one actor. The player uses two fixed boxes instead
     * of its own bounds, a tall narrow one and a wide short one, and touching either counts.
     */
    public final boolean collidesWith(int flagMask, int excludeMask, Actor other) {
        if (other.active && this != other) {
            if (flagMask != 0 && (other.flags & flagMask) == 0) {
                return false;
            }
            if ((other.flags & excludeMask) == 0) {
                if (other == GameScreen.player) {
                    if ((other.posX - 27927 - boundRight <= posX && other.posX + 27927 - boundLeft >= posX)
                            && (other.posY - 89367 - boundBottom <= posY && other.posY + 89367 - boundTop >= posY)) {
                        return true;
                    }
                    return other.posX - 66578 - boundRight <= posX && other.posX + 66578 - boundLeft >= posX && other.posY - 22192 - boundBottom <= posY && other.posY + 33289 - boundTop >= posY;
                }
                return other.posX + other.boundLeft - boundRight <= posX && other.posX + other.boundRight - boundLeft >= posX && other.posY + other.boundTop - boundBottom <= posY && other.posY + other.boundBottom - boundTop >= posY;
            }
            return false;
        }
        return false;
    }

    /**
     * Direction in the units of angle >> 8, as callers shift it left by 8 for targetAngle; 0 for
     * null. Type 30 is aimed 60 px above its origin.
     */
    private int findAngleTo(Actor target) {
        if (target == null) {
            return 0;
        }
        return Assets.angleBetween(posX, posY, target.posX, target.type == 30 ? target.posY - 245760 : target.posY);
    }

    /**
     * Switches off direct children only, without applyDamage, so no rewards, effects or death
     * spawns happen and grandchildren stay active.
     */
    private void clearChildren() {
        for (int i = 0; i < 34; i++) {
            if (actors[i].parent == this) {
                actors[i].active = false;
            }
        }
    }

    /**
     * Counts active actors whose parent is this one; inactive children are ignored.
     */
    private int countChildren() {
        int count = 0;
        for (int index = 0; index < 34; index++) {
            if (actors[index].active && actors[index].parent == this) {
                count++;
            }
        }
        return count;
    }

    /**
     * Slot of the first active child, or 34 when there is none, the same spare index used
     * elsewhere for none.
     */
    public final int indexOfChild() {
        for (int i = 0; i < 34; i++) {
            if (actors[i].active && actors[i].parent == this) {
                return i;
            }
        }
        return 34;
    }

    /**
     * Turns the spawn coordinates into an offset from the parent. A child spawned at (-8192,
     * -131072) ends up 2 px left and 32 px above the parent and stays there.
     */
    private void attachTo(Actor parent) {
        this.parent = parent;
        velX = posX;
        velY = posY;
        posX = parent.posX + velX;
        posY = parent.posY + velY;
    }

    /**
     * Selects a script row from its start; wait delays the first record read by stepAnim.
     */
    public final void setAnim(int anim, int wait) {
        animId = (short) anim;
        animStep = 0;
        animWait = (short) wait;
    }

    /**
     * Reads one five-value record whenever the wait is 0. At the -1 terminator the step stays put,
     * so the last record's targets remain in force. A record turn rate of 0 snaps angle straight
     * to the new heading.
     */
    private void stepAnim() {
        if (animId > -1) {
            if (animWait > 0) {
                animWait--;
            } else if (animTable[animId][animStep] != -1) {
                targetAngle = (animTable[animId][animStep++] << 8);
                turnRate = (animTable[animId][animStep++] << 8);
                if (turnRate == 0) {
                    angle = targetAngle;
                }
                targetSpeed = animTable[animId][animStep++];
                accel = animTable[animId][animStep++];
                animWait = animTable[animId][animStep++];
            }
        }
    }
}
