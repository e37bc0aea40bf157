package game;

public final class GameScreen extends GameCanvas2 {

    public static final long keyLeftMask = 0x40000L | keyMaskB;
    public static final long keyActionMask = 0x200000L | keyMaskA;
    public static final long keyJumpMask = 0x20000L | keyMaskC;
    public static final long KEY_FIRE = 0x80000L | keyMaskD;
    public static final long KEY_RIGHT = 0x1000000L | keyMaskA;
    public static final long MASK_MENU_ALL = 2752512L | keyMaskC | keyMaskD | keyMaskA;
    public static GameScreen instance;
    public static boolean busy;
    public static boolean chargingJump;
    public static boolean grayscale;
    public static boolean bubbleShown;
    public static boolean delayPending;
    public static long frameTime;
    public static long frameTime2;
    public static short flags2;
    public static int respawnTimer = 0;
    public static boolean easyMode;
    public static boolean needsRefresh;
    public static int phase2;
    public static long elapsed;
    public static byte mode;
    public static short ammoCount;
    public static short baseFood;
    public static short keyCount;
    public static short baseFuel;
    public static boolean hasTarget;
    private static MainApplication mainApp;
    public static boolean fireHeld = false;
    public static short attackCooldown;
    public static byte pendingPowerType;
    public static boolean[] actionFlags = {false, false, false, false, false, false, false, false, false, false};
    public static int counterA;
    public static int counterB;
    public static byte pendingAction = 0;
    public static int driftSpeed;
    public static int distance;
    public static int cameraPivotX;
    public static int cameraPivotY;
    public static byte pickupMultiplier = 1;
    public static short coins2;
    public static int level = 0;
    public static boolean extraFlag;
    public static boolean actionActive = false;
    public static boolean cutsceneActive = false;
    public static byte lastInput;
    private static boolean loaded;
    public static byte noInput = -1;
    public static int targetDriftSpeed;
    public static short exitCode;
    public static short maxAir;
    public static short maxAmmo;
    public static short maxJumps;
    public static short maxBombs;
    public static short bounceForce;
    public static short jumpStep;
    public static short bombStep;
    public static short ammoStep;
    public static short airCostPerTick;
    public static short stageCostPerTick;
    public static Actor player;
    public static Actor backupBall;
    public static Actor boss;
    public static short fireDelay;
    public static short fireRate;
    public static byte pickupCount;
    public static byte hitRecoil;
    public static byte difficultyLevel;
    public static int airSupply;
    public static int targetAnimFrame;
    public static boolean armed;
    public static byte ammo;
    public static byte livesUsed;
    public static byte deathCounter;
    public static boolean armed2;
    public static boolean bossDefeated;
    public static byte kills;
    public static int moveSpeed;
    public static long[] actionTimes;
    public static boolean landed;
    public static int recoilSpeed;
    public static boolean[] forcedActions; // one-shot flags that trigger an action as if its key were pressed
    public static int cameraX2;
    public static int mapWidth;

	private static void updatePlayerState(int state) {
		// Touch zones 4..6 press the matching key masks.
		if ((instance.inputState & 1) != 0 && player.subState == 0) {
			if (containsPoint(keyMasks[4], instance.logicalX, instance.logicalY)) {
				instance.keysPressed |= keyJumpMask;
			}
			if (containsPoint(keyMasks[5], instance.logicalX, instance.logicalY)) {
				instance.keysPressed |= KEY_FIRE;
			}
			if (containsPoint(keyMasks[6], instance.logicalX, instance.logicalY)) {
				instance.keysPressed |= keyActionMask;
			}
		}

		// Outside the on-screen buttons, a held touch pulls the player towards the touch point.
		if (596 > instance.logicalY && (instance.logicalX <= 406 || instance.logicalX >= 446 || instance.logicalY <= 80 || instance.logicalY >= 240)) {

			int touchState = instance.inputState;

			int touchX = instance.logicalX << 12;
			int touchY = instance.logicalY << 12;

			long touchDistance = 0L;
			int step = 10 << 12;
			long stepX = 0L;
			long stepY = 0L;
			int follow = 0;

			if ((touchState & 0x10) != 0 || (touchState & 0x8) != 0) {
				long dx = touchX - (2 * player.posX - 2 * 61440);
				long dy = touchY - 2 * player.posY;

				touchDistance = (long) Math.sqrt(dx * dx + dy * dy);

				stepX = dx * step / touchDistance;
				stepY = dy * step / touchDistance;
				follow = 1;
			}

			if (player.subState == 6) {
				follow = 0;
			}

			if (instance.phase == 10) {
				follow = 0;
			}

			if (mode == 4) {
				follow = 0;
			}

			if (level == 6 && armed2 || cutsceneActive) {
				follow = 0;
			}

			if (follow == 1 && touchDistance > step) {
				player.posX = (int) (player.posX + stepX);
				player.posY = (int) (player.posY + stepY);
			}
		}

		if (busy) {
			return;
		}

		if (level == 0 && !extraFlag || level == 6 && armed2 || cutsceneActive) {
			bossDefeated = true;
		} else {
			bossDefeated = false;
		}

		updateMarkers();

		if (distance > 1) {
			distance++;
			if (distance == 3) {
				player.subState = 4;
				player.setAnimFrames((short) 18, (short) 18, (short) 33, (byte) 1, (byte) 4, 12);
				player.velY = -8192;
				player.accelY = -12288;
				player.accel = -1024;
			}
			int n16 = (distance >> 4) + 1;
			if (n16 > 5) {
				distance = 0;
			} else {
				int radius = n16 * 131072;
				if ((distance & 0xF) == 0) {
					for (int index = 1; index < 34; index++) {
						if (Actor.overlapsRect(32, 0, cameraPivotX - radius, cameraPivotY - radius, cameraPivotX + radius, cameraPivotY + radius, Actor.actors[index]) && Actor.actors[index].health > 0) {
							Actor.actors[index].applyDamage(-100);
						}
					}
				}
			}
		}

		if (state != 10) {
			airSupply -= 64;
		}

		if (airSupply <= 0) {
			airSupply = 0;

			if (TextUtil.tickCount % 2 == 0 && player.subState != 5) {
				player.applyDamage(-1);
			}
		}

		if (delayPending && System.currentTimeMillis() - frameTime > 5000L) {
			delayPending = false;
			needsRefresh = true;
		}

		int n18;
		if (hitRecoil == 0 && player.subState != 4 && player.subState != 3 && (n18 = findTarget(player, (byte) 4)) != -1) {
			if (!actionActive && state != 10) {
				delayPending = false;
				needsRefresh = true;
				updateInput(n18);
				player.applyDamage(-bounceForce);
				hitRecoil = 16;
			}
		}

		if (player.subState == -1 && player.posY < 1089536) {
			player.accelY = 0;
			player.accel = -player.velY / coins2;
			player.subState = 0;

			if (level != 0 && Actor.actors[1].subState == 100) {
				Actor.actors[1].targetX = 2048;
				Actor.actors[1].accelX = 128;
				Actor.actors[2].targetX = -2048;
				Actor.actors[2].accelX = -128;
				Actor.actors[3].targetX = 3072;
				Actor.actors[3].accelX = 192;
				Actor.actors[4].targetX = -3072;
				Actor.actors[4].accelX = -192;
			}
		}

		Actor hit;

		if ((hit = player.findOverlapping(160, 768)) != null) {
			if ((hit.flags & 0x20) != 0) {
				if (hitRecoil == 0 && player.subState != 3 && player.subState != 4 && player.subState != -1) {
					hit.applyDamage(-10);

					delayPending = false;
					needsRefresh = true;
					player.applyDamage(-10);
					hitRecoil = 16;
				}
			} else {
				switch (hit.type) {
				case 43:
					Assets.playSound(2);
					baseFuel += pickupMultiplier * bombStep;
					if (baseFuel > maxBombs) {
						baseFuel = maxBombs;
					}
					break;
				case 44:
				case 50:
					if (hit.health + exitCode / 10 > exitCode) {
						player.applyDamage(exitCode - hit.health);
					} else {
						player.applyDamage(exitCode * 10 / 100);
					}
					Assets.playSound(2);
					break;
				case 45:
					if (pickupCount < 9) {
						pickupCount++;
					}
					break;
				case 46:
					Assets.playSound(2);
					if (airSupply + (maxAir / 10 << 12) > maxAir << 12) {
						airSupply += (maxAir << 12) - airSupply;
					} else {
						airSupply += maxAir / 10 << 12;
					}
					break;
				case 47:
					Assets.playSound(2);
					ammoCount += pickupMultiplier * ammoStep;
					if (ammoCount > maxAmmo) {
						ammoCount = maxAmmo;
					}
					break;
				case 48:
					Assets.playSound(2);
					baseFood += pickupMultiplier * jumpStep;
					if (baseFood > maxJumps) {
						baseFood = maxJumps;
					}
					break;
				case 49:
					Assets.playSound(2);
					keyCount++;
					break;
				}
				clearEnemiesOwnedBy(Actor.indexOf(hit));
				hit.active = false;
			}
		}

		if (hitRecoil != 0 && (TextUtil.tickCount & 0x1) == 0) {
			hitRecoil--;
		}

		if (player.posX < 61440 && state != 10) {
			player.posX = 61440;
			player.accelX = 0;
			player.velX = 0;
			player.targetX = 0;
		} else if (player.posX > mapWidth - 61440 && state != 10) {
			player.posX = mapWidth - 61440;
			player.accelX = 0;
			player.velX = 0;
			player.targetX = 0;
		}

		if ((state != 10 || player.subState == 6) && player.subState != -1) {
			if (player.posY < 131072) {
				player.posY = 131072;
				player.accel = 0;
				player.velY = 0;
				player.accelY = 0;
			} else if (player.posY > 1132544) {
				player.posY = 1132544;
				player.accel = 0;
				player.velY = 0;
				player.accelY = 0;
			}
		}

		if (attackCooldown > 0) {
			attackCooldown--;
		}

		if (respawnTimer > 0) {
			--respawnTimer;
		}

		switch (player.subState) {
		case 0:
		case 10:
			if (state == 10) {
				break;
			}
			if (attackCooldown > 0 && (flags2 & 0x1) == 0) {
				if ((!bossDefeated && instance.hasFlagA(KEY_FIRE) && pendingPowerType == 2) || forcedActions[5]) {
					if (System.currentTimeMillis() - actionTimes[0] < 5000L && !forcedActions[5]) {
						targetAnimFrame = 9;
						player.setAnimFrames((short) 9, (short) 9, (short) 9, (byte) 1, (byte) 4, 12);
						break;
					}
					if (forcedActions[5]) {
						forcedActions[5] = false;
					}
					targetAnimFrame = 17;
					player.subState = 3;
					player.setAnimFrames((short) 9, (short) 9, (short) 17, (byte) 1, (byte) 4, 12);
					player.velX = 2048;
					player.targetX = 4096;
					player.accelX = 512;
					flags2 |= 2;
					break;
				}
				if ((!bossDefeated && instance.hasFlagA(keyJumpMask) && pendingPowerType == 1) || forcedActions[4]) {
					if (System.currentTimeMillis() - actionTimes[0] < 5000L && !forcedActions[4]) {
						targetAnimFrame = 17;
						player.setAnimFrames((short) 17, (short) 17, (short) 17, (byte) 1, (byte) 4, 12);
						break;
					}
					if (forcedActions[4]) {
						forcedActions[4] = false;
					}
					targetAnimFrame = 9;
					player.subState = 3;
					player.setAnimFrames((short) 17, (short) 17, (short) 9, (byte) -1, (byte) 4, 12);
					player.velX = -2048;
					player.targetX = -4096;
					player.accelX = -512;
					flags2 |= 2;
					break;
				}
				if ((!bossDefeated && instance.hasFlagA(keyActionMask) && pendingPowerType == 3) || forcedActions[6]) {
					if (System.currentTimeMillis() - actionTimes[1] < 10000L) {
						targetAnimFrame = 18;
						player.setAnimFrames((short) 18, (short) 18, (short) 18, (byte) 1, (byte) 4, 12);
						break;
					}
					if (forcedActions[6]) {
						forcedActions[6] = false;
					}
					player.subState = 4;
					player.setAnimFrames((short) 18, (short) 18, (short) 33, (byte) 1, (byte) 4, 12);
					player.velY = -8192;
					player.accelY = -12288;
					player.accel = -1024;
					flags2 |= 4;
					break;
				}
			}
			if (!bossDefeated && instance.hasFlagA(2097152L) && keyCount > 0 && (flags2 & 0x1) == 0) {
				keyCount--;
				distance = 1;
				Actor shot;
				(shot = Actor.spawnAtDefault((short) 40, player.posX, player.posY)).velY = -16384;
				shot.accelY = 0;
				shot.accel = -(shot.velY >> 6);
			} else {
				if ((!bossDefeated && instance.hasFlagB(keyJumpMask)) || forcedActions[0]) {
					if (forcedActions[0]) {
						forcedActions[0] = false;
					}
					player.subState = 1;
					player.setAnimFrames((short) 1, (short) 1, (short) 3, (byte) 1, (byte) 2, 12);
					player.targetX = -moveSpeed;
					player.accelX = -moveSpeed;
					actionFlags[2] = true;
				} else if ((!bossDefeated && instance.hasFlagB(KEY_FIRE)) || forcedActions[1]) {
					if (forcedActions[1]) {
						forcedActions[1] = false;
					}
					player.subState = 2;
					player.setAnimFrames((short) 5, (short) 5, (short) 7, (byte) 1, (byte) 2, 12);
					player.targetX = moveSpeed;
					player.accelX = moveSpeed;
					actionFlags[3] = true;
				} else if ((!bossDefeated && instance.hasFlagA(0x0000000000000400L) && ammoCount > 0 && (flags2 & 0x1) == 0 && bubbleShown) || forcedActions[7]) {
					delayPending = false;
					needsRefresh = true;

					if (!Assets.soundEnabled) {
						if (forcedActions[7]) {
							forcedActions[7] = false;
						}

						boss = player.findNextTarget();
						hasTarget = (boss != null);
					} else {
						if (forcedActions[7]) {
							forcedActions[7] = false;
						}

						ammoCount--;
						actionFlags[9] = true;
						Actor.spawnAtDefault((short) 38, player.posX, player.posY);
					}
				} else if ((!bossDefeated && hasTarget && instance.hasFlagA(0x0000000000800000L) && ammoCount > 0 && (flags2 & 0x1) == 0 && bubbleShown) || forcedActions[8]) {
					if (forcedActions[8]) {
						forcedActions[8] = false;
					}
					delayPending = false;
					ammoCount--;
					actionFlags[4] = true;
					Actor.spawnAtDefault((short) 38, player.posX, player.posY);
				} else if ((!bossDefeated && !delayPending && instance.hasFlagA(0x8L) && baseFuel > 0 && (flags2 & 0x1) == 0 && bubbleShown) || forcedActions[10]) {
					if (forcedActions[10]) {
						forcedActions[10] = false;
					}
					baseFuel--;
					Actor.spawnAtDefault((short) 41, player.posX, player.posY);
					fireHeld = true;
					Actor.spawnAtDefault((short) 42, player.posX, player.posY);
				} else if ((!bossDefeated && instance.hasFlagB(0x10000L) && ammo > 0 && bubbleShown)) {
					ammo--;
					livesUsed++;
					actionFlags[8] = true;
					player.subState = 7;
					targetAnimFrame = 192;
					player.setAnimFrames((short) 184, (short) 184, (short) 192, (byte) 1, (byte) 2, 12);
				}
				if ((flags2 & 0x1) == 0) {
					if (!chargingJump) {
						if (baseFood > 0 && ((!bossDefeated && instance.hasFlagB(0x2000000L) && bubbleShown) || forcedActions[9]) && level != 1 && level != 4) {
							if (forcedActions[9]) {
								forcedActions[9] = false;
							}
							chargingJump = true;
						}
					} else if (!instance.hasFlagB(0x2000000L) && !forcedActions[9]) {
						// Releasing the charge launches the shot.
						delayPending = false;
						needsRefresh = true;
						baseFood--;
						chargingJump = false;

						Actor shot;
						(shot = Actor.spawnAtDefault((short) 40, player.posX, player.posY)).velY = -16384;
						shot.accelY = 0;
						shot.accel = -(shot.velY >> 6);
					} else {
						grayscale = false;
						int centerX = player.posX;
						int centerY = player.posY - 393216;
						if (Actor.findInRect(2560, 0, centerX - 305152, centerY - 305152, centerX + 305152, centerY + 305152) != null) {
							grayscale = true;
						}
					}
				} else {
					chargingJump = false;
				}
			}
			break;
		case 1:
			if (!instance.hasFlagB(keyJumpMask) || state == 10) {
				if (!forcedActions[0]) {
					player.subState = 0;
					player.setAnimFrames((short) 3, (short) 3, (short) 0, (byte) 1, (byte) 2, 12);
					player.targetX = 0;
					player.accelX = 2560;
					if (player.velX > 0) {
						player.velX = 0;
					}
				}
			}
			break;
		case 2:
			if (!instance.hasFlagB(KEY_FIRE) || state == 10) {
				if (!forcedActions[1]) {
					player.subState = 0;
					player.setAnimFrames((short) 7, (short) 7, (short) 4, (byte) 1, (byte) 2, 12);
					player.targetX = 0;
					player.accelX = -2560;
					if (player.velX < 0) {
						player.velX = 0;
					}
				}
			}
			break;
		case 3:
			if (player.spriteFrame == targetAnimFrame) {
				player.subState = 0;
				actionTimes[0] = System.currentTimeMillis();
				if (!armed) {
					airSupply -= stageCostPerTick << 12;
				}
			}
			if (player.targetX > 0 && player.spriteFrame == 16 || player.targetX < 0 && player.spriteFrame == 10) {
				player.targetX = 0;
				player.accelX = -player.velX >> 3;
			}
			break;
		case 4:
			switch (player.spriteFrame) {
			case 21:
				player.accelY = 16384;
				player.accel = 2048;
				break;

			case 25:
				player.accelY = 0;
				player.accel = -1024;
				break;

			case 29:
				player.accelY = -8192;
				player.accel = -512;
				break;

			case 33:
				if (level != 8 || state != 10) {
					if (!armed) {
						airSupply -= airCostPerTick << 12;
					}
				}
				actionTimes[1] = System.currentTimeMillis();
				if (level == 8 && state == 10) {
					player.subState = 4;
					player.setAnimFrames((short) 18, (short) 18, (short) 33, (byte) 1, (byte) 4, 12);
					player.velY = -8192;
					player.accelY = -12288;
					player.accel = -1024;
					break;
				}
				player.subState = 0;
				player.accelY = 0;
				player.accel = 2048;
				break;
			}
			break;
		case 5:
			attackCooldown = 0;
			pendingPowerType = 0;
			kills = 0;

			if (--player.timer == 0) {
				targetAnimFrame = 210;
				player.setAnimFrames((short) 207, (short) 207, (short) 210, (byte) 1, (byte) 10, 12);
				player.subState = 9;
			} else if ((player.timer & 0xF) == 0) {
				spawnEffect(6, player.posX + Assets.randomRange(-32, 32), player.posY + Assets.randomRange(-32, 32));
			}
			break;
		case 6: {
			chargingJump = false;

			// Height of the player above the carrier, in steps of 16 pixels, clamped to 0..5.
			int rideHeight = (player.posY - (backupBall.posY + 253952)) / 65536;

			if (++rideHeight < 0) {
				rideHeight = 0;
			}
			if (rideHeight > 5) {
				rideHeight = 5;
			}

			player.spriteFrame = (short) (168 + (5 - rideHeight) & 0xFF);
			player.flags &= ~0xC;

			if (rideHeight != 0 && !landed) {
				if ((!bossDefeated && instance.hasFlagB(KEY_FIRE)) || forcedActions[1]) {
					if (forcedActions[1]) {
						forcedActions[1] = false;
					}

					player.targetX = 14336 / (6 - rideHeight);
					player.velX = player.targetX >> 2;
					player.accelX = player.targetX >> 3;
				} else if ((!bossDefeated && instance.hasFlagB(keyJumpMask)) || forcedActions[0]) {
					if (forcedActions[0]) {
						forcedActions[0] = false;
					}

					player.targetX = -14336 / (6 - rideHeight);
					player.velX = player.targetX >> 2;
					player.accelX = player.targetX >> 3;
				} else {
					player.posX -= driftSpeed * 2;

					targetDriftSpeed = 8192 / (6 - rideHeight);
					if (driftSpeed < targetDriftSpeed || driftSpeed > targetDriftSpeed) {
						driftSpeed += targetDriftSpeed - driftSpeed >> 3;
					}
					player.targetX = 0;
					player.accelX = -player.velX >> 4;
				}
				recoilSpeed = -2048;
				break;
			}

			// Landed on the carrier: follow it and slide towards its centre.
			landed = true;

			player.extraVelocity = 0;
			player.accel = 0;

			player.velY = recoilSpeed;
			player.accelY = recoilSpeed;

			player.posY -= counterA;
			player.posY += backupBall.velY;

			if (!player.collidesWith(0, 0, backupBall)) {
				player.applyDamage(-1000);
				break;
			}
			if (player.posX > backupBall.posX) {
				player.posX -= 1024;

				if (Math.abs(player.posX - backupBall.posX) < 2048) {
					player.posX = backupBall.posX;
				}
			} else if (player.posX < backupBall.posX) {
				player.posX += 1024;

				if (Math.abs(player.posX - backupBall.posX) < 2048) {
					player.posX = backupBall.posX;
				}
			}

			player.timer++;

			if (player.timer == 10) {
				addEnemyAt((byte) 12, player, 0, 1024, (byte) 4);
				addEnemy((byte) 12, player.posX + 4096, player.posY, 0, 1024, (byte) 4);
			} else if (player.timer == 64) {
				setAction((short) 0, 0);
				elapsed = 0L;
				recoilSpeed = 0;
			}
			player.velX = 0;
			player.accelX = 0;
			player.targetX = 0;
			break;
		}
		case 7:
			if (player.spriteFrame == targetAnimFrame) {
				player.subState = 0;
				delayPending = true;
				frameTime = System.currentTimeMillis();
			}
			break;
		case 8:
			if (System.currentTimeMillis() - frameTime2 > 2000L) {
				player.subState = 5;
			} else if (player.subState == 8 && Assets.randomRange(0, 10) < 2) {
				spawnEffect(1, player.posX, player.posY);
			}
			break;
		case 9:
			if (player.spriteFrame == targetAnimFrame && state != 10) {
				deathCounter -= 1;
				if (deathCounter < -1) {
					pendingAction = 6;
					setScene(10, false, -1);
					setAction((short) 2, 0);
					counterB = counterA = deathCounter = 0;
				} else if (deathCounter < 0) {
					setScene(10, false, -1);
					if (mode != 2) {
						select((byte) 47);
						pendingAction = 4;
						deathCounter = 0;
					} else {
						select((byte) 52);
					}
					phase2 = 6;
					counterB = counterA = 0;
				} else if (level == 6 && landed) {
					setScene(10, false, -1);
					select((byte) 47);
					pendingAction = 4;
					phase2 = 6;
					counterB = counterA = 0;
				} else {
					// Respawn with a short invulnerability period.
					difficultyLevel += 1;
					hitRecoil = 64;
					player.resetHealth(exitCode);
					player.setAnimFrames((short) 0, (short) 0, (short) 0, (byte) 1, (byte) 1, 12);
					chargingJump = false;
					airSupply = maxAir << 12;
					player.subState = -1;
					player.velY = -12288;
					player.accelY = -12288;
					coins2 = 10;
					player.posX = cameraX2 + 491520;
					player.posY = 1482752;
					loaded = false;
					respawnTimer = hitRecoil;
				}
			}
			break;
		}

		if (state != 10 || player.subState == 6) {
			switch (player.subState) {
			case 0:
			case 1:
			case 2:
				if ((!bossDefeated && instance.hasFlagB(keyLeftMask)) || forcedActions[2]) {
					if (forcedActions[2]) {
						forcedActions[2] = false;
					}
					player.accelY = -moveSpeed;
					if (player.accelY < player.velY) {
						player.accel = -moveSpeed;
					} else {
						player.accel = moveSpeed;
					}
					actionFlags[0] = true;
				} else {
					if (player.accelY < 0) {
						player.accelY = 0;
						player.accel = 2560;
					}
				}
				if ((!bossDefeated && instance.hasFlagB(keyActionMask)) || forcedActions[3]) {
					if (forcedActions[3]) {
						forcedActions[3] = false;
					}
					player.accelY = moveSpeed;
					player.accel = moveSpeed;
					actionFlags[1] = true;
				} else {
					if (player.accelY > 0) {
						player.accelY = 0;
						player.accel = -2560;
					}
				}
				break;
			}

			if (!delayPending && bubbleShown && player.subState != 5 && player.subState != 8 && player.subState != 9
					&& player.subState != 4 && lastInput == noInput) {
				if (fireDelay == 0) {
					fireDelay = fireRate;
					if (!extraFlag || easyMode) {
						addBullet((byte) 1, player.posX + 0, player.posY - 57344, 0, 28672, (short) 64);
					}
				} else {
					fireDelay--;
				}
			}
		}

		if (!bossDefeated && instance.hasFlagA(MASK_MENU_ALL) && airSupply > 20480 && distance == 0
				&& (backupBall == null || backupBall.type != 27)) {
			attackCooldown = 16;
			if (instance.hasFlagA(0x0000000000020000L) || instance.hasFlagA(keyMaskC)) {
				pendingPowerType = 1;
			} else if (instance.hasFlagA(0x0000000000080000L) || instance.hasFlagA(keyMaskD)) {
				pendingPowerType = 2;
			} else {
				pendingPowerType = 3;
			}
		}
	}

}
