package game;

import javax.microedition.lcdui.Graphics;

public final class GameScreen extends GameCanvas2 {
   public static final long KEY_FIRE = 524288L | ACTION_FIRE;
   public static final long KEY_LEFT = 262144L | ACTION_LEFT;
   public static final long KEY_RIGHT = 16777216L | ACTION_RIGHT;
   public static final long MASK_MENU_ALL = 2752512L | ACTION_MENU | ACTION_FIRE | ACTION_RIGHT;
   public static GameScreen instance;
   public static int money;
   public static int previousTotal;
   public static int currentMoney;
   public static int previousMoney;
   public static byte mode;
   public static short baseAmmo;
   public static short baseFood;
   public static short keyCount;
   public static short baseFuel;
   public static byte pendingAction = 0;
   public static int level = 0;
   public static int frameCount;
   public static int bonusCount = 0;
   public static int startY;
   public static int startX;
   public static int comboCount = 0;
   public static int hitCount = 0;
   public static int killCount = 0;
   public static int totalScore;
   public static byte barLength = 0;
   public static boolean exitRequested = false;
   public static byte[] itemStates;
   public static int listHeight;
   public static int scrollOffset;
   public static int scrollMax;
   public static byte scrollDirection;
   public static short slot0SizeA;
   public static short slot2SizeA;
   public static short slot1SizeA;
   public static short exitCode;
   public static short maxAir;
   public static short maxAmmo;
   public static short maxJumps;
   public static short maxBombs;
   public static byte maxLevel;
   public static Player player;
   public static byte backupMode;
   public static byte backupMode2;
   public static int airSupply;
   public static byte ammo;
   public static byte backupFlag2;
   public static byte deathCounter;
   public static byte speedBackup2;
   public static byte cursorPos;
   private static byte phase;
   public static byte animStep;

   private static void drawStage(Graphics g) {
      if(phase == 0) {
         MapData.drawCell(g, MapData.tileObjects[68], 120, 149, 0, -1, null, 0);
         MapData.drawCell(g, MapData.tileObjects[70], 120, 149, animStep, -1, null, 0);
         return;
      } else if(phase == 1) {
         MapData.drawCell(g, MapData.tileObjects[68], 120, 149, 0, -1, null, 0);
         TextUtil.setClipRect(g, 0, 5, 240, 293);
         TextUtil.drawLines(g, Assets.strings[68], 118, 293 - (scrollOffset >> 8), 0, barLength, 2);
      } else if(phase == 2) {
         MapData.drawCell(g, MapData.tileObjects[68], 120, 149, 0, -1, null, 0);
         drawActionBubble(g);
         return;
      } else if(phase == 3) {
         MapData.drawCell(g, MapData.tileObjects[68], 120, 149, 0, -1, null, 0);
         TextUtil.setClipRect(g, 0, 5, 240, 293);
         TextUtil.drawLines(g, Assets.strings[44], 118, 293 - (scrollOffset >> 8), 0, barLength, 2);
      } else if(phase == 4) {
         MapData.drawCell(g, MapData.tileObjects[38], 120, 149, 0, -1, null, 20);
         return;
      } else if(phase == 5) {
         MapData.drawCell(g, MapData.tileObjects[38], 120, 149, 0, -1, null, 20);
         drawActionBubble(g);
         if((TextUtil.tickCount & 15) > 7) {
            TextUtil.drawAligned(g, Assets.strings[126], 120, 266, 2);
         }
      } else {
         return;
      }

      TextUtil.setClipRect(g, 0, 0, 240, 298);
   }

   private static void setAnimation(int animIndex) {
      barLength = countLines(Assets.strings[animIndex]);
      scrollMax = barLength * 14;
      scrollOffset = 0;
      scrollDirection = 0;
   }

   // scroll offsets are kept in 8.8 fixed point
   private static void updateScroll(int maxVisible) {
      if(instance.hasFlagB(KEY_LEFT)) {
         if(scrollOffset < scrollMax << 8) {
            scrollOffset += 1024;
            if(scrollOffset > scrollMax << 8) {
               scrollOffset = scrollMax << 8;
            }

            scrollDirection = 0;
         }
      } else if(instance.hasFlagB(KEY_RIGHT)) {
         if(scrollOffset > listHeight - maxVisible << 8) {
            scrollOffset -= 1024;
            if(scrollOffset < listHeight - maxVisible << 8) {
               scrollOffset = listHeight - maxVisible << 8;
            }

            scrollDirection = 1;
         } else {
            scrollDirection = 0;
         }
      } else if(scrollDirection == 0) {
         if(scrollOffset < scrollMax << 8) {
            scrollOffset += 256;
            if(scrollOffset > scrollMax << 8) {
               scrollOffset = scrollMax << 8;
            }
         }
      } else if(scrollOffset > listHeight - maxVisible << 8) {
         scrollOffset -= 256;
         if(scrollOffset < listHeight - maxVisible << 8) {
            scrollOffset = listHeight - maxVisible << 8;
         }
      }

   }

   private static void saveAndConfigure() {
      backupMode2 = backupMode;
      previousTotal = money;
      previousMoney = currentMoney;
      if(mode == 2) {
         maxAmmo = 5;
         maxBombs = 5;
         maxJumps = 5;
         maxLevel = 1;
         exitCode = 100;
         maxAir = 100;
         if(itemStates[0] == 0) {
            maxAmmo = 8;
            if(itemStates[1] == 0) {
               maxAmmo = 10;
            }
         }

         if(itemStates[2] == 0) {
            maxBombs = 8;
            if(itemStates[3] == 0) {
               maxBombs = 10;
            }
         }

         if(itemStates[4] == 0) {
            maxJumps = 8;
            if(itemStates[5] == 0) {
               maxJumps = 10;
            }
         }

         if(itemStates[6] == 0) {
            exitCode = 120;
            if(itemStates[7] == 0) {
               exitCode = 140;
            }
         }

         if(itemStates[8] == 0) {
            maxAir = 120;
            if(itemStates[9] == 0) {
               maxAir = 140;
            }
         }

         if(itemStates[10] == 0) {
            maxLevel = 2;
         }

         deathCounter = speedBackup2;
         player.setHealth(exitCode);
         airSupply = maxAir << 12;
         baseAmmo = slot0SizeA;
         baseFood = slot2SizeA;
         baseFuel = slot1SizeA;
         ammo = backupFlag2;
         keyCount = 0;
      } else if(mode == 4) {
         money = 0;
         currentMoney = 0;
         deathCounter = 3;
         backupMode = 8;
         setupNormalStats();
      } else if(mode == 3) {
         deathCounter = 3;
         setupNormalStats();
         backupMode = 8;
      } else if(mode == 0) {
         money = 0;
         currentMoney = 0;
         deathCounter = 3;
         setupNormalStats();
         backupMode = (byte)level;
         if(level == 8) {
            backupMode += 1;
         }

         ammo = 1;
      } else if(mode == 1) {
         money = 0;
         currentMoney = 0;
         deathCounter = 3;
         setupHardStats();
         backupMode = 9;
      }

   }

   private static void restoreOnExit() {
      if(instance.gameState == 9 || instance.gameState == 10) {
         money = previousTotal;
         currentMoney = previousMoney;
         backupMode = backupMode2;
         if(mode == 2) {
            speedBackup2 = deathCounter;
            slot0SizeA = baseAmmo;
            slot2SizeA = baseFood;
            slot1SizeA = baseFuel;
            backupFlag2 = ammo;
            return;
         }
      }

   }

   private static void restoreBackup() {
      if(mode == 2) {
         backupFlag2 = maxLevel;
         backupMode2 = backupMode;
         slot0SizeA = maxAmmo;
         slot2SizeA = maxJumps;
         slot1SizeA = maxBombs;
         speedBackup2 = deathCounter;
      } else {
         money = previousTotal;
         currentMoney = previousMoney;
         backupMode = backupMode2;
      }

   }

   private static void restoreAll() {
      if(level != 0) {
         insertTopScore(currentMoney);
      }

      if(mode == 2) {
         Assets.reset();
         Assets.loaded = false;
         Assets.flush();
      } else {
         money = previousTotal;
         currentMoney = previousMoney;
         backupMode = backupMode2;
      }

   }

   private static void applyMode() {
      if(mode == 2) {
         player.setHealth(exitCode);
         airSupply = maxAir << 12;
         if(pendingAction != 2) {
            ammo = backupFlag2;
            backupMode = backupMode2;
            baseAmmo = slot0SizeA;
            baseFood = slot2SizeA;
            baseFuel = slot1SizeA;
            money = previousTotal;
            currentMoney = previousMoney;
         }

         if(pendingAction == 4) {
            return;
         }

         if(pendingAction == 2) {
            return;
         }
      } else if(mode == 4) {
         money = previousTotal;
         currentMoney = previousMoney;
         backupMode = backupMode2;
      } else if(mode == 3) {
         money = previousTotal;
         currentMoney = previousMoney;
         backupMode = backupMode2;
         player.setHealth(exitCode);
         airSupply = maxAir << 12;
      } else if(mode == 0) {
         money = 0;
         currentMoney = 0;
         player.setHealth(exitCode);
         airSupply = maxAir << 12;
         baseAmmo = 5;
         baseFood = 5;
         baseFuel = 5;
         keyCount = 0;
         ammo = 1;
         backupMode = (byte)level;
         if(level == 8) {
            backupMode += 1;
         }
      } else if(mode == 1) {
         money = 0;
         currentMoney = 0;
         backupMode = backupMode2;
         ammo = backupFlag2;
         player.setHealth(exitCode);
         airSupply = maxAir << 12;
         baseAmmo = 10;
         baseFood = 10;
         baseFuel = 10;
         keyCount = 0;
         ammo = 2;
         backupMode = 9;
      }

   }

   private static void setupHardStats() {
      exitCode = 140;
      maxAir = 140;
      player.setHealth(exitCode);
      airSupply = maxAir << 12;
      baseAmmo = 10;
      baseFood = 10;
      baseFuel = 10;
      keyCount = 0;
      maxAmmo = 10;
      maxJumps = 10;
      maxBombs = 10;
      ammo = 2;
   }

   private static void setupNormalStats() {
      exitCode = 100;
      maxAir = 100;
      player.setHealth(exitCode);
      airSupply = maxAir << 12;
      baseAmmo = 5;
      baseFood = 5;
      baseFuel = 5;
      keyCount = 0;
      maxAmmo = 5;
      maxJumps = 5;
      maxBombs = 5;
      ammo = 1;
   }

   private static void handleSelection() {
      if(instance.hasFlagA(538968320L)) {
         int choice = cursorPos;
         if(choice > 0) {
            choice += 1;
         }

         switch(choice) {
         case 0:
            changeScene((short)3, false);
            return;
         case 1:
            changeScene((short)4, false);
            return;
         case 2:
            changeScene((short)35, false);
            return;
         case 3:
            barLength = 10;
            changeScene((short)37, false);
            scrollOffset = 36608;
            return;
         case 4:
            changeScene((short)38, false);
            return;
         case 5:
            changeScene((short)5, false);
            return;
         case 6:
            exitRequested = true;
            changeScene((short)-1, false);
            setScene(2, true, -1);
            break;
         default:
            break;
         }
      }
   }
}
