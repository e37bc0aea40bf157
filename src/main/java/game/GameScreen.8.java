package game;

import javax.microedition.lcdui.Graphics;

public final class GameScreen extends GameCanvas2
{

	public static short difficulty = 0;

	public static final long KEY_FIRE;

	public static final long KEY_LEFT;

	public static final long KEY_RIGHT;

	static {
		KEY_FIRE = (0x80000L | game.GameScreen.keyMaskD);
		KEY_LEFT = (0x40000L | game.GameScreen.keyMaskB);
		KEY_RIGHT = (0x1000000L | game.GameScreen.keyMaskA);
	}

	public static GameScreen instance;
	public static boolean busy;
	public static boolean chargingJump;
	public static boolean bubbleShown;
	public static int counter;
	public static boolean fired;
	public static int messageTimer;
	public static short flags2;
	public static boolean eventActive;
	public static boolean easyMode;
	public static int phase2;
	public static int money;

	public static int[] scores;
	static {
		GameScreen.counter = 0;
		GameScreen.fired = false;
		scores = new int[5];
	}

	public static short hitCount;
	public static short angle;
	public static byte mode;
	public static boolean alerted;
	public static short attackCooldown;
	public static byte pendingPowerType;
	public static boolean[] actionFlags;
	public static int counterB;
	public static int counterA;
	public static int difficulty2;
	public static boolean checked;
	public static byte textVariant;
	public static short hp;
	public static short cameraY;
	public static short ammo2;
	public static short cameraMaxY;
	public static short maxStatB;
	public static int baseX2;
	public static int distance;
	public static int workValue;
	public static int workValue2;
	public static byte selectedValue;
	public static short coins2;
	public static int level;
	public static boolean extraFlag;
	public static short actionType;
	public static boolean actionActive;
	public static boolean bossMode;
	public static boolean cutsceneActive;
	public static boolean docked;
	public static boolean alarm;
	public static boolean isWarping;
	static {
		GameScreen.alerted = false;
		GameScreen.textVariant = 1;
		GameScreen.actionFlags = new boolean[] { false, false, false, false, false,
				false, false, false, false, false };
		GameScreen.level = 0;
		GameScreen.actionType = 0;
		GameScreen.actionActive = false;
		GameScreen.bossMode = false;
		GameScreen.cutsceneActive = false;
		GameScreen.docked = false;
		GameScreen.alarm = false;
		GameScreen.isWarping = false;
	}
	public static int distanceLimit = 614400;
	public static int drawX;
	public static int drawY;
	public static int frameCounter = 0;
	public static int lastX = 0;
	public static int lastY = 0;
	public static short previousItem = 0;
	public static short currentKey = 0;
	public static byte scrollLine = 0;
	public static byte lineCount = 0;
	public static byte visibleLines = 0;
	public static boolean needsRedraw = true;
	public static int tickerX;
	public static int borderWidth;
	public static int headerX;
	public static int headerTargetX;
	public static int listX;
	public static int listTargetX;
	public static int titleX;
	public static int titleTargetX;
	public static int bodyX;
	public static int bodyTargetX;
	public static int bodyHeight;
	public static int footerX;
	public static int footerTargetX;
	public static int scrollOffset;
	public static int scrollMax;
	public static final int titleWidth;
	public static final int bodyWidth;
	public static final int listY;
	public static int focusX;
	public static int iconSlot;
	public static int focusY;
	public static int hoverItem;
	public static int comboStep;
	public static boolean cheatMode;
	public static boolean debugMode;
	public static Actor player;
	public static Actor backupBall;
	public static Actor[] enemies;
	public static Actor boss;
	public static Actor pendingTarget;
	public static short fireDelay;
	public static short fireRate;
	public static byte hitRecoil;
	public static byte livesUsed;
	public static boolean hasSpawned;
	public static boolean armed2;
	public static boolean bossDefeated;
	public static byte kills;
	public static int moveSpeed;
	public static boolean initialized;
	public static boolean landed;
	public static boolean[] forcedActions;
	public static boolean dirty;
	public static int cameraX2;
	public static int camX;
	public static int camBase;
	public static int bossFrame;

	private static void drawPanel(final Graphics g, final int width) {
		// Panels snap straight to their target positions.
		if (titleX < titleTargetX || titleX > titleTargetX) {
			titleX = titleTargetX;
		}
		if (footerX < footerTargetX || footerX > footerTargetX) {
			footerX = footerTargetX;
		}
		if (listX < listTargetX || listX > listTargetX) {
			listX = listTargetX;
		}
		if (bodyX < bodyTargetX || bodyX > bodyTargetX) {
			bodyX = bodyTargetX;
		}
		if (headerX < headerTargetX || headerX > headerTargetX) {
			headerX = headerTargetX;
		}
		if (width == 6) {
			drawFrame(g, headerX, 13, 224, 113);
			Sprites.drawImage(g, Sprites.images[3], headerX, 13, 0, 0, (String) null,
					(Graphics.LEFT | Graphics.TOP));
			int zoneX = 0;
			int zoneY = 0;
			final GameScreen leftZone = instance;
			leftZone.addTouchZone(GameScreen.keyMaskC, 2, zoneX, zoneY, 240, 516);
			final GameScreen rightZone = instance;
			rightZone.addTouchZone(GameScreen.keyMaskD, 2, 240, 0, 240, 516);
			Sprites.drawTiled(g, Sprites.images[1], listX, listY - 2, 240, 76, 67895,
					1, 36, 36, false, 6, 6);
			Sprites.drawImage(g, Sprites.images[1], listX + 7, listY + 6, 0, 0, (String) null,
					(Graphics.LEFT | Graphics.TOP));
			if (scrollOffset > 15104) {
				drawFlashingA(g, listX + 144 - 3, listY - 2, 1);
			}
			if (scrollOffset < (scrollMax - 7) << 8) {
				drawFlashingB(g, listX + 144 - 3, listY + 72 - 6,
						1);
			}
			if (listX == listTargetX) {
				TextRenderer.setClip(g, listX, listY + 7, 240, 58);
				visibleLines = (byte) ((72 / TextRenderer.lineHeight() - 5) & 0xFF);
				if (mode != 2) {
					TextRenderer.drawText(g, Menu.texts[14], (listX - 2) + 144, listY
							+ 72 - 7 - (scrollOffset >> 8), 0, lineCount, 2);
				} else {
					TextRenderer.drawText(g, Menu.texts[53 + textVariant], listX + 144,
							listY + 72 - 7 - (scrollOffset >> 8), 0, lineCount, 2);
				}
				TextRenderer.restore(g);
				drawTrack(g, width);
			}
			return;
		}
		if (width == 12) {
			if (((int) GameScreen.menuData[currentKey][1]) == 3) {
				drawListMenu(g, -1, 93, 4, (bossFrame));
			}
			return;
		}
		if (width == 7) {
			drawCustomPanel(g);
			return;
		}
		if (((int) GameScreen.menuData[currentKey][1]) == 3) {
			if (GameScreen.menuData[currentKey].length - 4 > 4) {
				drawListMenu(g, -1, 93, 4, (bossFrame));
			} else {
				drawListMenu(g, -1, 93, 4, (bossFrame));
			}
		} else if (((int) GameScreen.menuData[currentKey][0]) != -1) {
			byte titleLines = countLines(Menu.texts[GameScreen.menuData[currentKey][0]]);
			drawFrame(g, titleX, 258 - titleLines * 10, titleWidth, (titleLines + 1) * 10);
			if (titleX == titleTargetX) {
				if (currentKey == 48) {
					// Title scrolls as a ticker.
					final StringBuffer append = new StringBuffer()
							.append(Menu.texts[GameScreen.menuData[currentKey][0]])
							.append(" [");
					int tickerWidth = TextRenderer
							.stringWidth(append
									.append(Menu.texts[16])
									.append(GameScreen.money).append(" $")
									.append("]").toString());
					tickerX -= 256;
					if (tickerX < -(tickerWidth << 8)) {
						tickerX = 61440;
					}
					TextRenderer.setClip(g, titleX, 258 - titleLines * 10, titleWidth, (titleLines + 1) * 10);
					final StringBuffer append2 = new StringBuffer()
							.append(Menu.texts[GameScreen.menuData[currentKey][0]])
							.append(" [");
					TextRenderer.drawString(g, append2.append(Menu.texts[16])
							.append(GameScreen.money).append(" $").append("]")
							.toString(), (tickerX >> 8), 258, 0);
					TextRenderer.setClip(g, 0, 0, 240, 298);
				} else if (titleLines > 1) {
					TextRenderer.drawText(g, Menu.texts[GameScreen.menuData[currentKey][0]], titleX
							+ (titleWidth >> 1), 258 - (titleLines - 1) * 10, 0, titleLines, 2);
				} else {
					TextRenderer.drawString(
							g,
							new StringBuffer()
									.append(
											GameScreen.menuData[currentKey][1] == 3 ? "{ "
													: "")
									.append(Menu.texts[GameScreen.menuData[currentKey][0]])
									.append(
											GameScreen.menuData[currentKey][1] == 3 ? " }"
													: "").toString(), titleX
									+ (titleWidth >> 1), 258, 2);
				}
			}
		}
		drawFrame(g, bodyX, 74, bodyWidth, bodyHeight + 2);
		if (bodyX == bodyTargetX) {
			if (GameScreen.menuData[currentKey][1] == 1) {
				if (currentKey == 37) {
					Sprites.drawImage(g, Sprites.images[64], 120, 77 + (bodyHeight >> 1) - 2, 0, -1,
							(String) null, (Graphics.LEFT | Graphics.TOP));
					Menu.texts[83] = "";
					TextRenderer.setClip(g, bodyX, 74, bodyWidth, bodyHeight + 2);
					for (int i2 = 1; i2 < scores.length + 1; ++i2) {
						final StringBuffer label = new StringBuffer()
								.append("");
						TextRenderer.drawString(g, label.append(i2).toString(), bodyX + 5, 79
								+ (i2 - 1) * (TextRenderer.lineHeight() + 17)
								- (scrollOffset >> 8), 0);
						final StringBuffer value = new StringBuffer()
								.append("");
						TextRenderer.drawString(g, value.append(
								Math.abs(scores[i2 - 1])).toString(), bodyX
								+ bodyWidth - 5, 79 + (i2 - 1) * (TextRenderer.lineHeight() + 17)
								- (scrollOffset >> 8), 1);
					}
					TextRenderer.setClip(g, 0, 0, 240, 298);
					if ((scrollLine > 0)) {
						drawFlashingA(g, bodyX + (bodyWidth >> 1), 77 - TextRenderer.lineHeight() + 2,
								1);
					}
					if (scrollLine + visibleLines + 1 < lineCount - 2) {
						drawFlashingB(g, bodyX + (bodyWidth >> 1), 77 + bodyHeight
								- 5, 1);
					}
					return;
				} else {
					if (currentKey == 2) {
						final int i2 = (TextRenderer.ticks / 5) % 3 + 1 + bodyWidth
								/ 2;
						int centerX = 120;
						int offset = i2;
						int arrowY = 77 + bodyHeight - 15;
						Sprites.drawImage(g, Sprites.images[48], centerX - offset, arrowY, 0, 0,
								(String) null, 0);
						int centerX2 = 120;
						int offset2 = i2;
						int arrowY2 = 77 + bodyHeight - 15;
						Sprites.drawImage(g, Sprites.images[48], centerX2 + offset2, arrowY2, 0, 1,
								(String) null, 0);
						int x1 = 120;
						String text = Menu.formatValue(selectedValue, (byte) 0);
						int textY = 77 + bodyHeight - 14;
						TextRenderer.drawString(g, text, x1, textY, 2);
						if ((scrollOffset > (bodyHeight - 18) << 8)) {
							drawFlashingA(g, bodyX + (bodyWidth >> 1)
									- 3, 77 - TextRenderer.lineHeight() + 2, 1);
						}
						if (scrollOffset < scrollMax << 8) {
							drawFlashingB(g, bodyX + (bodyWidth >> 1)
									- 3, 77 + bodyHeight - 5, 1);
						}
						TextRenderer.setClip(g, 0, 79, 240, bodyHeight - 17);
						TextRenderer.drawText(g, Menu.texts[80], 118, 77 + bodyHeight
								- (scrollOffset >> 8) - 18, 0, lineCount, 2);
						TextRenderer.setClip(g, 0, 0, 240, 298);
						final int zoneX = 0;
						final GameScreen leftZone = instance;
						leftZone.addTouchZone(GameScreen.keyMaskC, 2, zoneX, 0, 30, 516);
						final GameScreen rightZone = instance;
						rightZone.addTouchZone(GameScreen.keyMaskD, 2, 450, 0, 30, 516);
						final GameScreen upperZone = instance;
						upperZone.addTouchZone(GameScreen.keyMaskB, 6, 32, 0, 416, 298);
						final GameScreen lowerZone = instance;
						lowerZone.addTouchZone(GameScreen.keyMaskA, 6, 32, 298, 416, 214);
						return;
					} else if ((currentKey == 5) || (currentKey == 38)) {
						if ((scrollOffset > ((bodyHeight - 4) << 8))) {
							drawFlashingA(g, bodyX + (bodyWidth >> 1)
									- 3, 77 - TextRenderer.lineHeight() + 2, 1);
						}
						if (scrollOffset < scrollMax << 8) {
							drawFlashingB(g, bodyX + (bodyWidth >> 1)
									- 3, 77 + bodyHeight - 5, 1);
						}
						TextRenderer.setClip(g, 0, 77, 240, bodyHeight - 7);
						TextRenderer.drawText(g,
								Menu.texts[GameScreen.menuData[currentKey][4]], 118,
								77 + bodyHeight - (scrollOffset >> 8) - 2, 0,
								lineCount, 2);
						TextRenderer.setClip(g, 0, 0, 240, 298);
						return;
					} else {
						TextRenderer.drawText(g,
								Menu.texts[GameScreen.menuData[currentKey][4]], bodyX
										+ (bodyWidth >> 1), 77, scrollLine, scrollLine
										+ visibleLines, 2);
						if ((scrollLine > 0)) {
							drawFlashingA(g, bodyX + (bodyWidth >> 1)
									- 3, 77 - TextRenderer.lineHeight() + 2, 1);
						}
						if (scrollLine + visibleLines < lineCount - 2) {
							drawFlashingB(g, bodyX + (bodyWidth >> 1)
									- 3, 77 + bodyHeight - 5, 1);
						}
						return;
					}
				}
			} else {
				if (currentKey == 3 || currentKey == 4 || currentKey == 35) {
					final int i2 = (TextRenderer.ticks / 5) % 3 + 1 + bodyWidth
							/ 2;
					int centerX = 120;
					int offset = i2;
					int arrowY = 78;
					Sprites.drawImage(g, Sprites.images[48], centerX - offset, arrowY, 0, 0,
							(String) null, 0);
					int centerX2 = 120;
					int offset2 = i2;
					int arrowY2 = 78;
					Sprites.drawImage(g, Sprites.images[48], centerX2 + offset2, arrowY2, 0, 1,
							(String) null, 0);
					if (currentKey == 3) {
						TextRenderer.drawString(g, Menu.texts[119 + (!Menu.soundOn ? 0
								: 1)], bodyX + (bodyWidth >> 1), 79, 2);
					} else if (currentKey == 35) {
						final int x12 = bodyX + (bodyWidth >> 1);
						String text2 = (!Menu.altTextOn ? Menu.texts[6]
								: Menu.texts[174]);
						final int textY = 79;
						TextRenderer.drawString(g, text2, x12, textY, 2);
					}
					final int zoneX = 0;
					final GameScreen leftZone = instance;
					leftZone.addTouchZone(GameScreen.keyMaskC, 2, zoneX, 0, 240, 516);
					final GameScreen rightZone = instance;
					rightZone.addTouchZone(GameScreen.keyMaskD, 2, 240, 0, 240, 516);
				}
			}
		}
	}

	private static void clearIcons()
	{
		iconSlot = -1;
		focusX = -1;
		hoverItem = 113;
		focusY = -1;
	}

	private static void drawIcons(final Graphics g, final int leftLabel, final int rightLabel)
	{
		final int barHeight = TextRenderer.lineHeight() + 5;
		if (leftLabel != -1)
			iconSlot = leftLabel;
		if (rightLabel != -1)
			focusX = rightLabel;
		final int n1 = -borderWidth;
		final int barY = 298 - barHeight - 1;
		if (iconSlot != -1)
		{
			Sprites.drawImage(g, Sprites.images[37], 0, barY, 0, -1, (String) null, 0);
		}
		if (iconSlot >= 0)
		{
			TextRenderer.drawString(g, Menu.texts[iconSlot], (n1 + 52) >> 1, barY
					+ (barHeight >> 1) - (TextRenderer.lineHeight() >> 1) + 2, 2);
		}
		else
		{
			if (iconSlot == -2)
			{
				TextRenderer.drawString(g, "OK", (n1 + 52) >> 1, barY + (barHeight >> 1)
						- (TextRenderer.lineHeight() >> 1) + 2, 2);
			}
		}
		final int n2 = 0;
		if ((mode == 4) || (mode == 3) || (mode == 1) || (mode == 2)
				|| (mode == 0))
		{
			canvas.repaint();
		}
		if (iconSlot != -1)
		{
			final int n3 = 0;
			final GameScreen gameScreen = instance;
			gameScreen.addTouchZone(536870912L, 2, n3, 516, 100, 80);
		}
		final int x2 = n2 + 224 - 36 + borderWidth;
		if (focusX != -1)
		{
			Sprites.drawImage(g, Sprites.images[37], x2, barY, 1, -1, (String) null, 0);
			TextRenderer.drawString(g, Menu.texts[focusX], x2 + 26, barY
					+ (barHeight >> 1) - (TextRenderer.lineHeight() >> 1) + 2, 2);
		}
		final int n4 = x2;
		if (focusX != -1)
		{
			final int n5 = 100;
			final GameScreen gameScreen2 = instance;
			gameScreen2.addTouchZone(1073741824L, 2, n4 * 2, 516, n5, 80);
		}
	}

	private static void setIcons(final int leftLabel, final int rightLabel)
	{
		if (leftLabel != -1)
			iconSlot = leftLabel;
		if (rightLabel != -1)
			focusX = rightLabel;
		final int n = 0;
		final int n2 = 0;
		if ((mode == 4) || (mode == 3) || (mode == 1) || (mode == 2)
				|| (mode == 0))
		{
			canvas.repaint();
		}
		if (iconSlot != -1)
		{
			final int n3 = 0;
			final GameScreen gameScreen = instance;
			gameScreen.addTouchZone(536870912L, 2, n3, 516, 100, 80);
		}
		int x = n + 224 - 36 + borderWidth;
		if (focusX != -1)
		{
			x = n + 224 - 36 + borderWidth;
			final int n4 = 100;
			final GameScreen gameScreen2 = instance;
			gameScreen2.addTouchZone(1073741824L, 2, x * 2, 516, n4, 80);
		}
	}

	public static void select(final byte item) {
		if (GameScreen.busy) {
			return;
		}
		GameScreen.busy = true;
		loadScene((short) item);
		previousItem = GameScreen.currentKey = (short) item;
		GameScreen.needsRedraw = true;
		GameScreen.phase2 = 2;
	}

	// Steps through a four-key sequence; completing it toggles a hidden mode.
	private static void handleKeys(final long n, final long n2, final long n3,
			final long n4) {
		{
			final GameScreen gameScreen = instance;
			if (gameScreen.isKeyPressed(0x8L)) {
				GameScreen.comboStep = 0;
			}
		}
		switch (comboStep) {
		case 0: {
			final GameScreen gameScreen = instance;
			if (gameScreen.isKeyPressed(n)) {
				comboStep = 1;
				return;
			}
			break;
		}
		case 1: {
			final GameScreen gameScreen = instance;
			if (gameScreen.isKeyPressed(n2)) {
				comboStep = 2;
				return;
			}
			break;
		}
		case 2: {
			final GameScreen gameScreen = instance;
			if (gameScreen.isKeyPressed(n3)) {
				comboStep = 3;
				return;
			}
			break;
		}
		case 3: {
			final GameScreen gameScreen = instance;
			if (gameScreen.isKeyPressed(n4)) {
				comboStep = 0;
				if (n4 == 33554432L) {
					GameScreen.debugMode = !GameScreen.debugMode;
					if (GameScreen.debugMode) {
						return;
					}
					break;
				}
				GameScreen.cheatMode = !GameScreen.cheatMode;
				break;
			}
			break;
		}
		default:
			break;
		}
	}

	private static void resetGame(final boolean save) {
		TextRenderer.ticks = 0;
		GameScreen.moveSpeed = 16384;
		GameScreen.backupBall = null;
		GameScreen.distance = 0;
		GameScreen.isWarping = false;
		GameScreen.baseX2 = 0;
		GameScreen.docked = false;
		GameScreen.actionActive = false;
		GameScreen.landed = false;
		GameScreen.initialized = false;
		GameScreen.alarm = false;
		GameScreen.eventActive = false;
		GameScreen.bossMode = false;
		GameScreen.cutsceneActive = false;
		GameScreen.actionType = -1;
		GameScreen.flags2 &= 0xFFFFFFFE;
		GameScreen.flags2 &= 0xFFFFFFFD;
		GameScreen.flags2 &= 0xFFFFFFFB;
		GameScreen.angle = 0;
		GameScreen.fired = false;
		GameScreen.messageTimer = 0;
		GameScreen.player = Actor.actors[0];
		GameScreen.player.flags |= 0x400;
		GameScreen.player.active = true;
		GameScreen.player.visible = true;
		GameScreen.player.spriteFrame = 0;
		GameScreen.player.posX = GameScreen.cameraX2
				+ 491520;
		GameScreen.player.posY = 1482752;
		GameScreen.player.type = 100;
		GameScreen.player.setBounds(-8, -16, 8, 16);
		GameScreen.player.subState = -1;
		final Actor playerRef = GameScreen.player;
		GameScreen.player.velY = -16384;
		playerRef.targetY = -16384;
		GameScreen.coins2 = 50;
		GameScreen.alerted = false;
		GameScreen.hp = 0;
		GameScreen.kills = 0;
		GameScreen.bossDefeated = false;
		GameScreen.enemies[0] = null;
		GameScreen.enemies[1] = null;
		GameScreen.pendingTarget = null;
		GameScreen.boss = null;
		GameScreen.ammo2 = 0;
		GameScreen.maxStatB = 0;
		GameScreen.cameraY = 0;
		GameScreen.cameraMaxY = 0;
		if (save) {
			GameScreen.saveAndConfigure();
		}
		GameScreen.fireDelay = 0;
		GameScreen.hitRecoil = 0;
		GameScreen.hitCount = 0;
		GameScreen.attackCooldown = 0;
		GameScreen.pendingPowerType = 0;
		GameScreen.armed2 = false;
		GameScreen.dirty = false;
		GameScreen.hasSpawned = false;
		GameScreen.frameCounter = 0;
		GameScreen.counter = 0;
		allocEffects();
		GameScreen.chargingJump = false;
		GameScreen.busy = false;
		GameScreen.bubbleShown = true;
		if (GameScreen.extraFlag) {
			GameScreen.easyMode = (GameScreen.difficulty == 0);
			for (int i = 0; i < GameScreen.actionFlags.length; ++i){
				GameScreen.actionFlags[i] = false;
			}
		}
		GameScreen.checked = false;
		GameScreen.counterA = (GameScreen.counterB = -10930);
		GameScreen.difficulty2 = 10930;
		GameScreen.fireRate = 13;
		if (GameScreen.level != 0) {
			Actor.spawn((short) 29, GameScreen.player.posX
					+ 131072, GameScreen.player.posY
					+ 131072);
			Actor.spawn((short) 29, GameScreen.player.posX
					- 131072, GameScreen.player.posY
					+ 131072);
			Actor.spawn((short) 29, GameScreen.player.posX
					+ 262144, GameScreen.player.posY
					+ 262144);
			Actor.spawn((short) 29, GameScreen.player.posX
					- 262144, GameScreen.player.posY
					+ 262144);
		}
		GameScreen.livesUsed = 0;
	}

	private static void trackTarget() {
		if (lastY > 90 && !initialized && ((flags2 & 0x1) != 0)) {
			if ((drawY >> 12) - lastY < 7
					&& Math.abs((drawX >> 12) - lastX) < 7) {
				initialized = true;
				player.posX = (lastX << 12) + cameraX2
						- 4096 + 8192;
				player.posY = (lastY << 12) + 32768 + 106496;
				return;
			}
			if (((drawY >> 12) > (lastY))) {
				player.posY -= 8192;
			}
			if (((drawY >> 12) < (lastY))) {
				player.posY += 8192;
			}
			if (((drawX >> 12) > (lastX))) {
				player.posX -= 8192;
			}
			if (((drawX >> 12) < (lastX))) {
				player.posX += 8192;
			}
		}
	}

	private static void updateMarkers() {
		if (GameScreen.level == 0 && !extraFlag) {
			if (GameScreen.camX <= GameScreen.camBase
					- 33 * GameScreen.difficulty2
					&& GameScreen.camX >= GameScreen.camBase
							- 50 * GameScreen.difficulty2) {
				GameScreen.forcedActions[3] = true;
			} else if (GameScreen.camX <= GameScreen.camBase
					- 51 * GameScreen.difficulty2
					&& GameScreen.camX > GameScreen.camBase
							- 80 * GameScreen.difficulty2) {
				GameScreen.forcedActions[0] = true;
			} else if (GameScreen.camX == GameScreen.camBase
					- 80 * GameScreen.difficulty2) {
				GameScreen.forcedActions[0] = false;
			} else if (GameScreen.camX <= GameScreen.camBase
					- 81 * GameScreen.difficulty2
					&& GameScreen.camX > GameScreen.camBase
							- 118 * GameScreen.difficulty2) {
				GameScreen.forcedActions[1] = true;
			} else if (GameScreen.camX == GameScreen.camBase
					- 118 * GameScreen.difficulty2) {
				GameScreen.forcedActions[1] = false;
			} else if (GameScreen.camX <= GameScreen.camBase
					- 119 * GameScreen.difficulty2
					&& GameScreen.camX > GameScreen.camBase
							- 145 * GameScreen.difficulty2) {
				GameScreen.forcedActions[0] = true;
			} else if (GameScreen.camX == GameScreen.camBase
					- 145 * GameScreen.difficulty2) {
				GameScreen.forcedActions[0] = false;
			} else if (GameScreen.camX <= GameScreen.camBase
					- 146 * GameScreen.difficulty2
					&& GameScreen.camX > GameScreen.camBase
							- 179 * GameScreen.difficulty2) {
				GameScreen.forcedActions[1] = true;
			} else if (GameScreen.camX == GameScreen.camBase
					- 179 * GameScreen.difficulty2) {
				GameScreen.forcedActions[1] = false;
			} else if (GameScreen.camX <= GameScreen.camBase
					- 180 * GameScreen.difficulty2
					&& GameScreen.camX > GameScreen.camBase
							- 194 * GameScreen.difficulty2) {
				GameScreen.forcedActions[0] = true;
			} else if (GameScreen.camX == GameScreen.camBase
					- 194 * GameScreen.difficulty2) {
				GameScreen.forcedActions[0] = false;
			} else if (GameScreen.camX <= GameScreen.camBase
					- 195 * GameScreen.difficulty2
					&& GameScreen.camX >= GameScreen.camBase
							- 213 * GameScreen.difficulty2) {
				GameScreen.forcedActions[2] = true;
			} else if (GameScreen.camX <= GameScreen.camBase
					- 223 * GameScreen.difficulty2
					&& GameScreen.camX >= GameScreen.camBase
							- 241 * GameScreen.difficulty2) {
				GameScreen.forcedActions[3] = true;
			} else if (GameScreen.camX <= GameScreen.camBase
					- 242 * GameScreen.difficulty2
					&& GameScreen.camX > GameScreen.camBase
							- 260 * GameScreen.difficulty2) {
				GameScreen.forcedActions[2] = true;
			} else if (GameScreen.camX == GameScreen.camBase
					- 260 * GameScreen.difficulty2) {
				GameScreen.forcedActions[7] = true;
			} else if (GameScreen.camX <= GameScreen.camBase
					- 282 * GameScreen.difficulty2
					&& GameScreen.camX > GameScreen.camBase
							- 299 * GameScreen.difficulty2) {
				GameScreen.forcedActions[1] = true;
			} else if (GameScreen.camX == GameScreen.camBase
					- 299 * GameScreen.difficulty2) {
				GameScreen.forcedActions[1] = false;
			} else if (GameScreen.camX <= GameScreen.camBase
					- 301 * GameScreen.difficulty2
					&& GameScreen.camX > GameScreen.camBase
							- 320 * GameScreen.difficulty2) {
				GameScreen.forcedActions[3] = true;
			} else if (GameScreen.camX == GameScreen.camBase
					- 330 * GameScreen.difficulty2) {
				GameScreen.forcedActions[10] = true;
			} else if (GameScreen.camX <= GameScreen.camBase
					- 350 * GameScreen.difficulty2
					&& GameScreen.camX > GameScreen.camBase
							- 360 * GameScreen.difficulty2) {
				GameScreen.forcedActions[2] = true;
			} else if (GameScreen.camX == GameScreen.camBase
					- 360 * GameScreen.difficulty2) {
				GameScreen.forcedActions[2] = false;
			} else if (GameScreen.camX <= GameScreen.camBase
					- 365 * GameScreen.difficulty2
					&& GameScreen.camX > GameScreen.camBase
							- 375 * GameScreen.difficulty2) {
				GameScreen.forcedActions[3] = true;
			} else if (GameScreen.camX == GameScreen.camBase
					- 375 * GameScreen.difficulty2) {
				GameScreen.forcedActions[3] = false;
			} else if (GameScreen.camX <= GameScreen.camBase
					- 378 * GameScreen.difficulty2
					&& GameScreen.camX > GameScreen.camBase
							- 403 * GameScreen.difficulty2) {
				GameScreen.forcedActions[0] = true;
			} else if (GameScreen.camX == GameScreen.camBase
					- 403 * GameScreen.difficulty2) {
				GameScreen.forcedActions[0] = false;
			} else if (GameScreen.camX <= GameScreen.camBase
					- 404 * GameScreen.difficulty2
					&& GameScreen.camX > GameScreen.camBase
							- 423 * GameScreen.difficulty2) {
				GameScreen.forcedActions[2] = true;
			} else if (GameScreen.camX <= GameScreen.camBase
					- 424 * GameScreen.difficulty2
					&& GameScreen.camX > GameScreen.camBase
							- 444 * GameScreen.difficulty2) {
				GameScreen.forcedActions[0] = true;
			} else if (GameScreen.camX == GameScreen.camBase
					- 444 * GameScreen.difficulty2) {
				GameScreen.forcedActions[0] = false;
			} else if (GameScreen.camX <= GameScreen.camBase
					- 446 * GameScreen.difficulty2
					&& GameScreen.camX > GameScreen.camBase
							- 468 * GameScreen.difficulty2) {
				GameScreen.forcedActions[1] = true;
			} else if (GameScreen.camX == GameScreen.camBase
					- 468 * GameScreen.difficulty2) {
				GameScreen.forcedActions[1] = false;
				GameScreen.forcedActions[6] = true;
				GameScreen.attackCooldown = 3;
			} else if (GameScreen.camX <= GameScreen.camBase
					- 544 * GameScreen.difficulty2
					&& GameScreen.camX > GameScreen.camBase
							- 561 * GameScreen.difficulty2) {
				GameScreen.forcedActions[2] = true;

			} else if (GameScreen.camX <= GameScreen.camBase
					- 561 * GameScreen.difficulty2
					&& GameScreen.camX > GameScreen.camBase
							- 575 * GameScreen.difficulty2) {
				GameScreen.forcedActions[1] = true;
			} else if (GameScreen.camX == GameScreen.camBase
					- 575 * GameScreen.difficulty2) {
				GameScreen.forcedActions[1] = false;
			}
		} else {
			if (GameScreen.level == 6 && GameScreen.armed2
					&& !GameScreen.cutsceneActive) {
				checkArea(532480, 770048, 8192, 8192);
			}
		}
	}

	// Area is {x, y, width, height}; y is offset by 298.
	private static boolean containsPoint(final long[] array, final int x,
			final int y) {
		if (x >= 1 * array[0]
				&& x <= 1 * (array[0] + array[2])) {
			if (y >= 1 * (array[1] + 298)
					&& y <= 1 * (array[1] + array[3] + 298)) {
				return true;
			}
		}
		return false;
	}

}
