package game;

import javax.microedition.lcdui.Graphics;

public final class GameScreen extends GameCanvas2 {
   public static short difficulty = 0;
   public static boolean stateFlag = false;
   public static final long extendedPrimaryKeyMask = 0x80000L | GameScreen.primaryKeyMask;
   public static final long extendedSecondaryKeyMask = 0x1000000L | GameScreen.secondaryKeyMask;
   public static GameScreen instance;
   public static boolean busy;
   public static int counter = 0;
   public static boolean fired = false;
   public static int messageTimer;
   public static short flags2;
   public static int phase2;
   public static long elapsed;
   public static long lastTime;
   public static int currentMoney;
   public static short hitCount;
   public static byte mode;
   public static short ammoCount;
   public static short baseFood;
   public static short baseFuel;
   public static boolean hasTarget;
   public static boolean fireHeld = false;
   public static boolean alerted = false;
   public static boolean[] actionFlags = new boolean[]{false, false, false, false, false, false, false, false, false, false};
   public static byte defaultVariant = 1;
   public static int messageId;
   public static String message2 = "";
   public static int level = 0;
   public static boolean extraFlag;
   public static boolean bossMode = false;
   public static boolean cutsceneActive = false;
   public static final byte[] pathCoords = new byte[]{28, 52, 24, 40, 31, 35, 52, 45, 62, 36, 8, 37, 46, 41, 76, 35, 92, 46};
   public static boolean alarm = false;
   public static boolean isWarping = false;
   public static byte lastInput;
   public static byte stateStart = 0;
   public static byte stateClimb = 1;
   public static byte stateDone = 3;
   public static byte noInput = -1;
   public static int altitude = 614400;
   public static int climbRate;
   public static int accel;
   public static int hudX;
   public static int hudY;
   public static int entityCount;
   public static int[] altitudeHistory = new int[32];
   public static int[] positionHistory = new int[32];
   public static int historyIndex;
   public static int mapOffsetX = 0;
   public static int targetOffsetX = 100;
   public static int lineOffset;
   public static int lastIndex;
   public static int cellSize = 16;
   public static int drawX;
   public static int drawY;
   public static int hitFrames = 0;
   public static int hitOffsetX;
   public static int hitOffsetY;
   public static int frameCounter = 0;
   public static int lastX = 0;
   public static int lastY = 0;
   public static int levelIndex;
   public static boolean needsRedraw = true;
   public static int baseX;
   public static short exitCode;
   public static short maxAir;
   public static Actor player;
   public static Actor backupBall;
   public static int airSupply;
   public static byte ammo;
   public static byte deathCounter;
   public static boolean hasSpawned;
   public static boolean armed2;
   public static boolean initialized;
   public static int cameraX2;
   private static int lineStartX;
   private static int lineStartY;
   private static int lineEndX;
   private static int lineEndY;

   private static void drawTrack(Graphics graphics, int screenId) {
      if (screenId == 6) {
         levelIndex = defaultVariant;
      } else {
         levelIndex = level;
      }

      byte[] markers = new byte[]{1, 1, 1, 1, 1, 1, 1, 1, 1};
      if (mode == 0) {
         markers = Assets.maskNormal;
      } else if (mode == 2) {
         markers = Assets.maskAlt;
      }

      if (screenId == 12) {
         levelIndex = 0;
      }

      TextUtil.resetClip(graphics);
      int originX = baseX;
      graphics.setColor(-8355712);
      short[] size = MapData.getSpriteSize(MapData.tileObjects[3], 120, 149, 0, 0);
      lineStartX = pathCoords[2] * size[0] / 100 + originX;
      lineStartY = pathCoords[3] * size[1] / 100 + 13;

      for(int step = 1; step < Assets.pathIndex.length && Assets.pathIndex[step] != -1; ++step) {
         if (Assets.pathIndex[step] != 0) {
            lineEndX = pathCoords[Assets.pathIndex[step] << 1] * size[0] / 100 + originX;
            lineEndY = pathCoords[(Assets.pathIndex[step] << 1) + 1] * size[1] / 100 + 13;
            graphics.drawLine(lineStartX, lineStartY, lineEndX, lineEndY);
            lineStartX = lineEndX;
            lineStartY = lineEndY;
         }
      }

      lineEndX = pathCoords[levelIndex << 1] * size[0] / 100 + originX;
      lineEndY = pathCoords[(levelIndex << 1) + 1] * size[1] / 100 + 13;
      graphics.drawLine(lineStartX, lineStartY, lineEndX, lineEndY);

      // the current level's marker blinks
      for(int index = 2; index < pathCoords.length; index += 2) {
         if (index >> 1 != levelIndex || (TextUtil.tickCount & 15) > 7) {
            lineStartX = pathCoords[index] * size[0] / 100 + originX;
            lineStartY = pathCoords[index + 1] * size[1] / 100 + 13;
            if (markers[index >> 1] == 2) {
               graphics.setColor(-16711936);
            } else if (markers[index >> 1] == 1) {
               graphics.setColor(-65536);
            }

            if (markers[index >> 1] == 2 || (screenId == 6 || screenId == 12) && markers[index >> 1] == 1) {
               graphics.fillRect(lineStartX, lineStartY, 2, 2);
               graphics.setColor(-16777216);
               graphics.drawRect(lineStartX - 1, lineStartY - 1, 3, 3);
            }
         }
      }

      int pending = 0;

      for(int index = 1; index < markers.length; ++index) {
         if (markers[index] == 1) {
            ++pending;
         }
      }

      if (mode != 2 && pending > 1 && (TextUtil.tickCount & 15) > 7 && screenId == 6) {
         int offset = TextUtil.tickCount / 9 % 3 + 1 + 116;
         MapData.drawSpriteGroup(graphics, MapData.tileObjects[48], 120 - offset, 110, 0, 0, null, 0);
         MapData.drawSpriteGroup(graphics, MapData.tileObjects[48], 120 + offset, 110, 0, 1, null, 0);
      }
   }

   private static int getRowOffset(int group, int row) {
      int textId = 0;
      switch(group) {
         case 0:
            if (row == 0) {
               textId = 190;
               break;
            }

            if (row == 1) {
               textId = 200;
               alarm = false;
               break;
            }

            if (row == 2) {
               textId = 205;
               break;
            }

            if (row == 3) {
               textId = 209;
               break;
            }

            if (row == 4) {
               textId = 211;
               break;
            }

            if (row == 5) {
               textId = 210;
            }
            break;
         case 1:
            if (row == 0) {
               textId = 196;
               break;
            }

            if (row == 1) {
               textId = 201;
               alarm = false;
               ammoCount = 5;
            }
            break;
         case 2:
            if (row == 0) {
               textId = 198;
               break;
            }

            if (row == 1) {
               textId = 202;
               break;
            }

            if (row == 2) {
               textId = 207;
            }
            break;
         case 3:
            if (row == 0) {
               textId = 195;
            }
            break;
         default:
            break;
      }

      return textId;
   }

   private static boolean tryUseItem(int slot, int variant) {
      boolean failed = false;
      int textId = 187;
      int consumed = 0;
      switch(slot) {
      case 1:
         if (variant == 0) {
            if (actionFlags[1] && actionFlags[0] && actionFlags[2] && actionFlags[3]) {
               actionFlags[1] = false;
               actionFlags[0] = false;
               actionFlags[2] = false;
               actionFlags[3] = false;
            } else {
               failed = true;
            }
         } else if (difficulty == 1) {
            if (isWarping) {
               isWarping = false;
            } else {
               if (hitCount < 1 || !actionFlags[9]) {
                  failed = true;
                  hasTarget = false;
                  alarm = true;
                  if (!Assets.demoMode) {
                     textId = 188;
                  }

                  ammoCount = 5;
               }

               hitCount = 0;
               actionFlags[9] = false;
            }
         } else if (difficulty == 2) {
            if (actionFlags[5]) {
               actionFlags[5] = false;
            } else {
               failed = true;
               baseFood = 5;
            }
         } else if (difficulty == 3) {
            if (actionFlags[7]) {
               actionFlags[7] = false;
            } else {
               failed = true;
               baseFuel = 5;
            }
         } else if (difficulty == 4) {
            if (actionFlags[6]) {
               actionFlags[6] = false;
            } else {
               failed = true;
               alerted = false;
            }
         } else if (difficulty == 5) {
            if (actionFlags[8]) {
               actionFlags[8] = false;
            } else {
               failed = true;
            }
         }
         break;
      case 2:
         if (difficulty == 0) {
            if ((flags2 & 2) == 0) {
               failed = true;
            } else {
               flags2 = (short)(flags2 & -3);
               consumed = 1;
            }
         } else if (difficulty == 1) {
            if (hitCount < 1 || !actionFlags[4]) {
               failed = true;
               hasTarget = false;
               isWarping = true;
               alarm = true;
               ammoCount = 5;
            } else {
               showMessage(203);
            }

            hitCount = 0;
            actionFlags[4] = false;
         }
         break;
      case 3:
         if (difficulty == 0) {
            if ((flags2 & 4) == 0) {
               failed = true;
            } else {
               flags2 = (short)(flags2 & -5);
               consumed = 1;
            }
         }
      }

      if (failed) {
         showMessage(textId);
         player.setHealth(exitCode);
         airSupply = maxAir << 12;
      } else if (consumed != 0) {
         showMessage(slot == 2 ? 197 : 199);
      }

      return failed;
   }

   private static void showMessage(int textId) {
      Assets.texts[212] = Assets.texts[textId];
      loadScene((short)11);
      busy = true;
      needsRedraw = true;
      phase2 = 4;
      elapsed = 0L;
      messageId = textId;
   }

   private static void resetHistory() {
      altitudeHistory = new int[32];
      positionHistory = new int[32];
      lastInput = noInput;
   }

   private static void resetState() {
      altitude = 786432;
      hudX = 0;
      historyIndex = 0;
      flags2 = (short)(flags2 | 1);

      for(int i = 0; i < 32; ++i) {
         altitudeHistory[i] = altitude;
         positionHistory[i] = hudX;
      }

      targetOffsetX = -20;
      mapOffsetX = -20;
      hitFrames = 0;
      lineOffset = 0;
      lastIndex = 0;
      lastInput = stateStart;
      hudY = 8192;
   }

   private static void drawHud(Graphics graphics) {
      if (!busy) {
         instance.addZone(1024L, 2, 406, 80, 40, 40);
         instance.addZone(8L, 2, 406, 120, 40, 40);
         instance.addZone(-2147483448L, 4, 406, 160, 40, 40);
         instance.addZone(-2147483458L, 4, 406, 200, 40, 40);
      }

      if (!extraFlag) {
         TextUtil.drawAligned(graphics, (new StringBuffer()).append(Assets.texts[144]).append(" ").append(currentMoney).toString(), 210, 0, 1);
      }

      levelIndex = 30;
      MapData.drawSpriteGroup(graphics, MapData.tileObjects[25], 213, levelIndex + 2, 10, -1, null, 20);
      TextUtil.drawAligned(graphics, (new StringBuffer()).append("").append(deathCounter < 0 ? 0 : (int)deathCounter).toString(), 224, levelIndex - 2, 0);
      levelIndex += 20;
      MapData.drawSpriteGroup(graphics, MapData.tileObjects[25], 213, levelIndex + 2, 7, -1, null, 20);
      TextUtil.drawAligned(graphics, (new StringBuffer()).append("").append(ammoCount).toString(), 224, levelIndex - 2, 0);
      levelIndex += 20;
      MapData.drawSpriteGroup(graphics, MapData.tileObjects[25], 213, levelIndex + 2, 6, -1, null, 20);
      TextUtil.drawAligned(graphics, (new StringBuffer()).append("").append(baseFuel).toString(), 224, levelIndex - 2, 0);
      levelIndex += 20;
      MapData.drawSpriteGroup(graphics, MapData.tileObjects[25], 213, levelIndex + 2, 9, -1, null, 20);
      TextUtil.drawAligned(graphics, (new StringBuffer()).append("").append(baseFood).toString(), 224, levelIndex - 2, 0);
      levelIndex += 20;
      MapData.drawSpriteGroup(graphics, MapData.tileObjects[25], 214, levelIndex + 2, 11, -1, null, 20);
      TextUtil.drawAligned(graphics, (new StringBuffer()).append("").append(ammo).toString(), 224, levelIndex - 2, 0);
      levelIndex += 20;
      if (level == 0 && !extraFlag) {
         TextUtil.setFontIndex(57);
         if ((TextUtil.tickCount & 31) > 15) {
            int spacing = 148 / (Assets.texts[34].length() - 1);

            for(int i = 0; i < Assets.texts[34].length(); ++i) {
               TextUtil.drawAligned(graphics, String.valueOf(Assets.texts[34].charAt(i)), 30 + i * spacing, 74, 0);
            }
         }

         TextUtil.setFontIndex(56);
      }

      TextUtil.clearClip(graphics);
      int bars = player.health / 10;
      // an empty health bar blinks with one segment
      if (bars == 0 & (TextUtil.tickCount & 15) > 7) {
         bars = 1;
      }

      int width = bars * 6;
      TextUtil.setClipRect(graphics, 1, 1, width + 4, 3);
      MapData.drawSpriteGroup(graphics, MapData.tileObjects[36], 1, 1, 0, -1, null, 20);
      TextUtil.setClipRect(graphics, 1, 4, width + 3, 3);
      MapData.drawSpriteGroup(graphics, MapData.tileObjects[36], 1, 1, 0, -1, null, 20);
      TextUtil.setClipRect(graphics, 1, 7, width + 2, 3);
      MapData.drawSpriteGroup(graphics, MapData.tileObjects[36], 1, 1, 0, -1, null, 20);
      TextUtil.setClipRect(graphics, 1, 10, width + 1, 3);
      MapData.drawSpriteGroup(graphics, MapData.tileObjects[36], 1, 1, 0, -1, null, 20);
      TextUtil.clearClip(graphics);
      if (maxAir == 100) {
         drawSegmentBar(graphics, (airSupply >> 12) * 13 / maxAir, 2, 14, 4, 3, -16711936);
      } else if (maxAir == 120) {
         drawSegmentBar(graphics, (airSupply >> 12) * 18 / maxAir, 2, 14, 4, 3, -16711936);
      } else {
         drawSegmentBar(graphics, (airSupply >> 12) * 22 / maxAir, 2, 14, 4, 3, -16711936);
      }

      if ((level == 2 || level == 5 || level == 7) && backupBall != null && backupBall.inView && backupBall.health > 0) {
         drawSegmentBar(graphics, backupBall.health >> 4, 2, 40, 4, 3, -256);
      }

      if (fired) {
         ++messageTimer;
         if (messageTimer < 20) {
            TextUtil.setFontIndex(57);
            TextUtil.drawAligned(graphics, message2, 120, 149, 2);
            TextUtil.setFontIndex(56);
         }

         TextUtil.setFontIndex(55);
         TextUtil.drawAligned(graphics, message2, 240, 0, 1);
         TextUtil.setFontIndex(56);
      }

      if (armed2 && !cutsceneActive && !bossMode) {
         drawSegmentBar(graphics, counter, 2, 30, 5, 3, 16711680);
         if (level == 6) {
            fillBar(graphics, 0, 0, 0, 240, frameCounter, 0);
            fillBar(graphics, 1, 0, 298, 240, frameCounter, 0);
            if (busy) {
               return;
            }

            if (hasSpawned) {
               if (frameCounter > 0) {
                  --frameCounter;
                  return;
               }
            } else if (frameCounter < 50) {
               ++frameCounter;
            }
         }
      }

   }

   private static void drawSegmentBar(Graphics graphics, int count, int x, int y, int width, int height, int color) {
      int startX = x;
      int[] shade = new int[]{0, -13, 18};

      for(int segment = 0; segment < count; ++segment) {
         // segments past the thirteenth are drawn in a shaded color
         if (segment > 12) {
            for(int channel = 0; channel < shade.length; ++channel) {
               shade[channel] *= (segment - 13) / 2;
            }

            setShadedColor(graphics, 7053967, shade);
         } else {
            graphics.setColor(color);
         }

         graphics.fillRect(x, y, width, height);
         graphics.setColor(-16777216);
         graphics.drawLine(x + width, y, x + width, y + height);
         x += width + 1;
      }

      graphics.drawRect(startX - 1, y, count * (width + 1), height);
   }

   private static void fillBar(Graphics graphics, int side, int x, int y, int width, int height, int color) {
      graphics.setColor(color);
      graphics.fillRect(x, side == 0 ? y : y - height, width, height);
   }

   private static void setShadedColor(Graphics graphics, int rgb, int[] offsets) {
      int[] channels = new int[]{0, 0, 0};

      for(int i = 0; i < 3; ++i) {
         channels[i] = rgb >> i * 8 & 255;
         channels[i] += offsets[i];
         channels[i] = Math.min(255, Math.max(0, channels[i]));
      }

      graphics.setColor(channels[2], channels[1], channels[0]);
   }

   private static void drawScene(Graphics graphics) {
      if (lastInput != noInput) {
         if (!busy && !initialized) {
            updatePhysics();
         }

         // positions are 20.12 fixed point
         int anchorX = altitude - cameraX2 >> 12;
         int anchorY = hudX >> 12;
         levelIndex = historyIndex;
         if (lastInput == stateStart) {
            --levelIndex;
            if (levelIndex == -1) {
               levelIndex = 31;
            }
         }

         int hookX = altitudeHistory[levelIndex] - cameraX2 >> 12;
         int hookY = (positionHistory[levelIndex] >> 12) + mapOffsetX;
         if (initialized) {
            hookX = lastX;
            hookY = lastY;
         } else {
            lastX = hookX;
            lastY = hookY;
         }

         drawX = player.posX - cameraX2 + 4096;
         drawY = player.posY - 106496;
         TextUtil.clearClip(graphics);
         boolean onTarget = false;
         if (lastInput != stateDone && !busy) {
            onTarget = checkTarget(hookX, hookY, drawX >> 12, drawY >> 12);
         }

         int color = -1;
         if (onTarget & (TextUtil.tickCount & 3) == 0) {
            color = -16711936;
         }

         graphics.setColor(~0x3f3f3f & color);
         graphics.drawLine(hookX, hookY, hookX - 8, hookY + 16);
         graphics.setColor(~0x5f3f5f & color);
         graphics.drawLine(hookX, hookY, hookX - 4, hookY + 16);
         graphics.setColor(~0x7f7f7f & color);
         graphics.drawLine(hookX, hookY, hookX, hookY + 16);
         graphics.setColor(~0x9f9f9f & color);
         graphics.drawLine(hookX, hookY, hookX + 4, hookY + 16);
         graphics.setColor(~0xbfbfbf & color);
         graphics.drawLine(hookX, hookY, hookX + 8, hookY + 16);
         graphics.setColor(~0x7f7f7f & color);
         graphics.drawLine(hookX + 8, hookY + 16, hookX - 8, hookY + 16);
         if (onTarget) {
            levelIndex = 15 - hitFrames;
            graphics.drawLine(hookX, hookY - levelIndex, hookX - 8 - (levelIndex * 5 >> 2), hookY + 16 + levelIndex);
            graphics.drawLine(hookX, hookY - levelIndex, hookX + 8 + (levelIndex * 5 >> 2), hookY + 16 + levelIndex);
            graphics.drawLine(hookX + 8 + (levelIndex * 5 >> 2), hookY + 16 + levelIndex, hookX - 8 - (levelIndex * 5 >> 2), hookY + 16 + levelIndex);
         }

         graphics.setColor(-4144960);
         graphics.drawLine(anchorX - 1, anchorY, hookX - 1, hookY);
         graphics.setColor(-12566464);
         graphics.drawLine(anchorX + 1, anchorY, hookX + 1, hookY);
         graphics.setColor(-8355712);
         graphics.drawLine(anchorX, anchorY, hookX, hookY);
         if (onTarget && (TextUtil.tickCount & 3) == 0) {
            graphics.setColor(-2039584);
         }

         graphics.drawRect(drawX >> 12, (drawY >> 12) + cellSize - lineOffset, 1, lineOffset);
         TextUtil.clearClip(graphics);
         Assets.drawIcon(graphics, 132, altitude - cameraX2 >> 12, hudX >> 12);
         player.render(graphics, false);
         if (!busy) {
            if (hitFrames > 15) {
               int hookFixedX = hookX << 12;
               int hookFixedY = hookY << 12;
               player.posX = hookFixedX + (-hitOffsetX << 12) + cameraX2 + 4096;
               player.posY = hookFixedY + (-hitOffsetY << 12) + 106496;
               airSupply += 4096;
               if (airSupply <= maxAir << 12) {
                  return;
               }

               hitFrames = 0;
               targetOffsetX = 0;
               lastIndex = 0;
               lastInput = stateDone;
               initialized = false;
               hudY = -2048;
               flags2 = (short)(flags2 & -2);
               if (bossMode) {
                  bossMode = false;
                  enterState((byte)2);
                  return;
               }

               setAction((short)0, 0);
            }

         }
      }
   }

   private static void updatePhysics() {
      if (lastInput == noInput) {
         return;
      }

      altitudeHistory[historyIndex] = altitude;
      positionHistory[historyIndex] = hudX;
      if (++historyIndex == 32) {
         historyIndex = 0;
      }

      if (lineOffset < lastIndex) {
         ++lineOffset;
      } else if (lineOffset > lastIndex) {
         --lineOffset;
      }

      if (mapOffsetX < targetOffsetX) {
         levelIndex = targetOffsetX - mapOffsetX >> 5;
         if (levelIndex > 3) {
            levelIndex = 3;
         }

         if (levelIndex == 0) {
            levelIndex = 1;
         }

         mapOffsetX += levelIndex;
      } else if (mapOffsetX > targetOffsetX) {
         --mapOffsetX;
      }

      if (accel > climbRate) {
         accel -= 64;
      } else if (accel < climbRate) {
         accel += 64;
      }

      altitude += accel;
      if (Assets.randomInt(0, 100) < 8 && level != 0) {
         climbRate = Assets.randomInt(-12288, 12288);
      }

      if (altitude < 655360 && climbRate < 0) {
         climbRate = -climbRate;
         accel >>= 2;
      }

      if (altitude > 901120 && climbRate > 0) {
         climbRate = -climbRate;
         accel >>= 2;
      }

      if (entityCount > hudY) {
         entityCount -= 48;
      } else if (entityCount < hudY) {
         entityCount += 48;
      }

      hudX += entityCount;
      if (lastInput != stateDone) {
         if (lastInput == stateStart) {
            hudX += 2048;
            if (hudX > 40960) {
               targetOffsetX = 128;
               lastIndex = cellSize;
               lastInput = stateClimb;
            }
         }

         if (Assets.randomInt(0, 100) < 16 && level != 0) {
            hudY = Assets.randomInt(-4096, 4096);
         }

         if (hudX < 0 && hudY < 0) {
            hudY = -hudY;
            entityCount >>= 1;
         }

         if (hudX > 81920 && hudY > 0) {
            hudY = -hudY;
            entityCount >>= 1;
            return;
         }
      } else if (mapOffsetX < 50 && hudX < -163840) {
         lastInput = noInput;
      }

   }

   private static boolean checkTarget(int hookX, int hookY, int targetX, int targetY) {
      if (hitFrames >= 15) {
         hitFrames = 16;
         return true;
      } else if (hookY < targetY && hookY + 16 > targetY && hookX >= targetX - 8 && hookX <= targetX + 8) {
         levelIndex = Math.abs(hookX - targetX);
         if (targetY - hookY >> 1 > levelIndex) {
            ++hitFrames;
            if (hitFrames == 15) {
               hitOffsetX = hookX - targetX;
               hitOffsetY = hookY - targetY;
            }

            return true;
         } else {
            hitFrames = 0;
            return false;
         }
      } else {
         hitFrames = 0;
         return false;
      }
   }

}
