/*
 * Drives the front end of a 240x320 game as a per-frame state machine. render reads input, applies
 * any screen shake, then runs the branch for screenId, and each branch draws its screen and
 * decides when to move on. Moves between screens go through changeScreen or a pending nextScreen,
 * which the current branch completes once its wipe, panel or menu slide has run its course, timed
 * by the shared frameCounter. Nearly all state is static and shared, including the menus, the talk
 * panel text, the stage map cursor and the key snapshot. The constructor must run before
 * loadResources, because loadStageData calls into the stored BallGameScreen, and loadResources
 * must run before the first render, which needs its fonts and strings.
 */
package unnamed;

import demo.MainMIDlet;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Almost every member is static, so only one set of screen state exists however many instances are
 * made. Only drawStageMap and handleStageInput need an instance, and render calls them on this
 * one.
 */
public final class GameScreen extends BaseCanvas {
  /**
   * Selects the branch render runs each frame. The branches in use are 0, 1, 2, 3, 6 to 12 and 14
   * to 18 for the front end, and 111 to 115 for screens shown over a running level. Any other
   * value draws nothing but still advances frameCounter.
   */
  public static int screenId;
  /**
   * Holds 14 or 15 once a map is chosen on the mode menu, matching that map's screen id. 15
   * switches the map, hints and texts to their challenge variants. loadStageData sets it to
   * whatever it is passed, which is 0 from loadResources.
   */
  public static int mode;
  /**
   * Per-screen timer. changeScreen resets it to 0, and render adds 1 at the end of every frame
   * except on screen 112. Animations, wipes and the staged loading on screens 6 and 7 all compare
   * against it, so any code that zeroes it restarts the current screen's timing.
   */
  public static int frameCounter;
  public static SpriteAnimation boxSprite;
  public static SpriteAnimation talkSprite;
  public static int totalScore;
  public static int attempts;
  public static int stageIndex;
  public static int[] titleItems;
  /**
   * menuStart is used when unlockUrl is "0", and menuStartFull adds ITEM_MORE_GAMES before
   * ITEM_ABOUT. Both keep ITEM_OPTIONS at index 2 and ITEM_EXIT last. render relies on this when
   * it restores selectedIndex on return from the options and exit screens.
   */
  public static final int[] menuStart = new int[] {ITEM_PLAY, ITEM_SCORES, ITEM_OPTIONS, ITEM_HELP, ITEM_ABOUT, ITEM_EXIT};
  public static final int[] menuStartFull = new int[] {ITEM_PLAY, ITEM_SCORES, ITEM_OPTIONS, ITEM_HELP, ITEM_MORE_GAMES, ITEM_ABOUT, ITEM_EXIT};
  public static final int[] menuLevels = new int[] {ITEM_STAGE_MODE, ITEM_CHALLENGE_MODE, ITEM_TITLES, ITEM_BACK};
  public static final int[] menuTitles =
      new int[] {ITEM_TITLE_LOCKED, ITEM_TITLE_LOCKED, ITEM_TITLE_LOCKED, ITEM_TITLE_LOCKED, ITEM_TITLE_LOCKED};
  /**
   * The entry at index 1 is overwritten with ITEM_SOUND_ON or ITEM_SOUND_OFF each time the
   * settings screen opens or sound is toggled. ITEM_HELP stays at index 2, which screen 115
   * selects again on return.
   */
  public static final int[] menuSettings = new int[] {ITEM_CONTINUE, ITEM_SOUND_OFF, ITEM_HELP, ITEM_MAIN_MENU};
  public static final int[] menuSoundOn = new int[] {ITEM_SOUND_ON, ITEM_BACK};
  public static final int[] menuSoundOff = new int[] {ITEM_SOUND_OFF, ITEM_BACK};
  public static final int[] menuConfirm = new int[] {ITEM_BACK, ITEM_YES};
  /**
   * Image slots are filled by index. loadResources fills images 6 and 7, and loadMenuResources
   * fills most of the others, including numberImages[4] and all four arrowImages. The drawing code
   * assumes a slot is set before the screen that uses it runs.
   */
  public static Image[] numberImages = new Image[20];
  public static Image[] images = new Image[25];
  public static Image[] arrowImages = new Image[4];
  /**
   * Vertical offset of the help or about text in drawScrollText. It is 5 at the top and grows more
   * negative as the text scrolls. handleMenuInput sets it back to 5 whenever one of those screens
   * opens.
   */
  public static int scrollOffset;
  /**
   * String ids of the menu on screen. selectedIndex indexes it, and row i uses itemX[i], itemY[i],
   * itemHighlight[i] and slideStep[i]. loadResources sizes those arrays at 10, so a menu may hold
   * at most 10 entries.
   */
  public static int[] currentMenu;
  private static TextLoader textLoader = new TextLoader();
  public static BitmapFont smallFont;
  public static BitmapFont menuFont;
  public static BitmapFont cronoFont;
  public static BitmapFont smallFontAlt;
  public static String[] strings;
  /**
   * Set when the exit confirmation opens. The next drawTalkPanel call reads it for the hint
   * remapping and then clears it, so it affects one frame only.
   */
  public static boolean exitSelected;
  public static String resPath = "/res/common";
  public static BallGameScreen gameData;
  public static Graphics graphics;
  public static boolean hintShown;
  public static boolean hintAvailable;
  public static int prevScreen;
  /**
   * Pending target screen, or -1 when none is pending. Branches that animate out set it first and
   * change screenId later. Screens 113 and 114 also store -3 here while their panel opens and -4
   * while it closes.
   */
  public static int nextScreen = -1;
  /**
   * grid holds the side, 0 to 16 pixels, of a black square centred in each 16-pixel cell of a 20
   * by 15 cell cover over the 240x320 screen. visited marks the cells already changed in the
   * current wipe pass, so they are not stepped twice.
   */
  public static int[][] grid = null;
  public static boolean[][] visited = null;
  public static Image headerImage;
  public static Image menuBackground;
  public static Image logoImage;
  public static Image menuBackground2;
  public static boolean imagesLoaded = false;
  /**
   * Value of the URL_ECAP_GMG application property, or "0" when it is missing. "0" hides the
   * more-games entry and shifts the main-menu hints in drawTalkPanel.
   */
  public static String unlockUrl;
  /**
   * While shaking is set, render offsets the drawing by shakeAmount pixels, on x when shakeAxis is
   * 0 and on y otherwise. The sign flips each frame, and shakeAmount drops by 1 per frame until it
   * reaches 0.
   */
  public static boolean shaking;
  public static int shakeAmount;
  public static int shakeAxis;
  public static Random random = new Random();
  /**
   * Per-row animation state. slideStep counts frames into the row's slide, with negative values
   * meaning the row is still waiting. itemX and itemY are the current positions, itemHighlight
   * runs from 0 to 6 and picks the band of menubar.png, and itemBaseY is each row's resting y.
   */
  public static int[] slideStep;
  public static int[] itemY;
  public static int[] itemX;
  public static int[] itemHighlight;
  public static int[] itemBaseY;
  public static boolean soundOn;
  public static int animationType;
  /**
   * False while a menu slide runs. startMenuAnimation does nothing until drawMenuAnimated sets
   * this back to true, and most menu screens act on nextScreen only once it is true.
   */
  public static boolean transitionDone = true;
  public static int selectedIndex;
  public static int lastSelected;
  /**
   * Default talk panel geometry. drawTalkPanel restores these three values unless gameData is in
   * state 100 or 101, with subState 0, and not paused.
   */
  public static int panelY = 320;
  public static int panelTop = 252;
  public static int panelHeight = 41;
  public static int talkSpriteX = 220;
  public static int talkSpriteY = 320;
  /**
   * textIndex is the string id being typed out, and revealCount is how many of its characters are
   * shown. textPhase chooses which pair of talkSprite actions alternates. hintText is a working
   * copy used on the map screens, where placeholders are substituted.
   */
  public static int textIndex;
  public static int textPhase;
  public static int revealCount;
  public static String hintText;
  public static boolean firstRun = true;
  /**
   * Stage map offset. drawStageMap moves scrollX and scrollY 20 pixels per frame toward
   * scrollTargetX and scrollTargetY, stopping exactly on the target.
   */
  public static int scrollX = 0;
  public static int scrollY = 97;
  public static int scrollTargetX;
  public static int scrollTargetY = 97;
  /**
   * One entry per map stage, in eight rows of 1, 2, 3, 2, 2, 2, 2 and 1 stages, 15 in all once
   * loadStageData runs. Each stage holds 8 ints: [0] x and [1] y on the map, [2] a type from 1 to
   * 3, [3] 0 on the first row and 1 elsewhere, [5] the flat stage index, and [6] the target that
   * drawResults prints.
   */
  public static int[][][] stageData = new int[8][][];
  /**
   * Five connector slots per stage. drawStageMap only tests whether each slot is nonzero.
   */
  public static int[][][] stageFlags;
  public static int stageTotal;
  /**
   * Selected stage on the map. For example, 0x201 is row 2, column 1, which stageToIndex turns
   * into flat index 4.
   */
  public static int cursor;
  /**
   * Time shown on the results panel, rounded to whole seconds there.
   */
  public static long elapsedMillis;
  /**
   * Per-frame copies made by readInput: keysDown and keysHeld come from Engine, tapKeys records a
   * quick repeated press, and lastKeysDown and holdTimer detect it. keyState is separate: it is
   * the bit set built by pressKey and releaseKey.
   */
  public static int keysHeld;
  public static int keysDown;
  public static int tapKeys;
  public static int lastKeysDown;
  public static int holdTimer;
  public static int keyState;
  /**
   * Ring buffer of key states with six slots. One slot always stays empty so that head equal to
   * tail means empty, which leaves room for five events.
   */
  private static int[] eventQueue = new int[6];
  private static int queueHead;
  private static int queueTail;

  static {
    int[] bounds = new int[] {0, 260, 10, 320};
    int[] cursorUp = new int[] {5, 3, 3, 8, 3, 8, 5, 4, 3, 8, 4, 4, 8, 3, 3};
    int[] cursorDown = new int[] {24, 36, 30, 18, 18, 15, 18, 18, 15, 12, 15, 12, 12, 15, 12};
    int[] cursorLeft = new int[] {
      5, 5, 5, 6, 6, 6, 6, 6, 5, 6,
      6, 6, 5, 6, 5
    };
    int[] cursorRight = new int[] {100, 200, 150, 150, 150, 100, 200, 150, 150, 150, 200, 150, 200, 100, 100};
    int[] cursorX = new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    int[] cursorY = new int[] {3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3};
    int[] cursorImgX = new int[] {180, 180, 180, 180, 180, 180, 180, 180, 180, 180, 180, 180, 180, 180, 180};
    int[] cursorImgY = new int[] {90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90};
    int[] menuPlayIds = new int[] {0, 1, 2, 3, 4};
    int[] menuLevelOrder = new int[] {0, 0, 4, 3, 2};
    int[][] textBoxesA = new int[][] {
      {68, 177, 58, 49}, {126, 108, 49, 60}, {68, 108, 42, 69}, {123, 168, 52, 58},
      {110, 108, 16, 56}
    };
    int[][] textBoxesB = new int[][] {
      {68, 170, 49, 56}, {130, 108, 45, 69}, {68, 108, 48, 62}, {117, 177, 58, 49},
      {116, 108, 14, 54}
    };
    int[][] textBoxesC = new int[][] {
      {68, 168, 48, 58}, {124, 108, 51, 69}, {68, 108, 56, 60}, {116, 177, 59, 49},
      {0, 57, 50, 57}
    };
  }

  /**
   * Stores game in the static field that every other method uses. It must therefore run before
   * loadResources and render.
   */
  public GameScreen(BallGameScreen game) {
    GameScreen.gameData = game;
  }

  /**
   * Loads what the first screens need and resets the front end to screen 0. The images, URL, stage
   * data and title ids share one try block, so an IOException from any of the three images skips
   * everything after it in that block, including titleItems. The string table and fonts are loaded
   * afterwards in any case. The method ends by seeding the grid for the closing wipe that screen 0
   * runs.
   */
  public static final void loadResources() {
    try {
      logoImage = Image.createImage(resPath + "/logo.png");
      images[6] = Image.createImage(resPath + "/load1.png");
      images[7] = Image.createImage(resPath + "/load2.png");
      loadUrlParam();
      loadStageData(0);
      titleItems = new int[5];
      for (int i = 0; i < 5; i++) {
        // Addition binds tighter than the shift, so this stores (FIRST_TITLE_TEXT + i) << 8. The
        // level menu later reads the text id back with >> 8 & 0xff, so the id must stay below 256.
        titleItems[i] = FIRST_TITLE_TEXT + i << 8;
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    itemHighlight = new int[10];
    slideStep = new int[10];
    itemY = new int[10];
    itemX = new int[10];
    randomRange(0, 200);
    randomRange(0, 200);
    randomRange(0, 280);
    randomRange(0, 280);
    // The string table must be loaded before any screen draws text, because every text id in this
    // class is an index into strings.
    strings = textLoader.load(resPath + "/txt.lang");
    // Each font is read from a stream opened through String's class, using absolute paths under
    // resPath.
    smallFont =
        new BitmapFont(
            new DataInputStream(
                "".getClass().getResourceAsStream(resPath + "/fontSmall.ssf")));
    menuFont =
        new BitmapFont(
            new DataInputStream(
                "".getClass().getResourceAsStream(resPath + "/fontMenu.ssf")));
    cronoFont =
        new BitmapFont(
            new DataInputStream(
                "".getClass().getResourceAsStream(resPath + "/fontCrono.ssf")));
    smallFontAlt =
        new BitmapFont(
            new DataInputStream(
                "".getClass().getResourceAsStream(resPath + "/fontSmall_p.ssf")));
    resetGridEmpty();
    screenId = 0;
  }

  /**
   * Counts the stage numbers that sort before (row + 1, col + 1), taking the row first and the
   * column as a tie-break. The early break relies on GameConfig.stageNumbers being sorted by row.
   * For example, with (1,1), (2,1), (2,2), (3,1) and row = 1, col = 0, the count is 2.
   */
  public static final int levelIndexAt(int row, int col) {
    int c = 0;
    for (int i = 0; i < GameConfig.stageNumbers.length; i++) {
      if (GameConfig.stageNumbers[i][0] < row + 1) {
        c++;
      } else {
        if (GameConfig.stageNumbers[i][0] != row + 1) {
          break;
        }
        if (GameConfig.stageNumbers[i][1] < col + 1) {
          c++;
        }
      }
    }
    return c;
  }

  /**
   * Walks the rows in order, counting stages until it reaches the row in the cursor's high byte
   * and the column in its low four bits, and returns that count as the flat index. A cursor that
   * matches no stage returns 14. Example: 0x201 passes 1 stage in row 0, 2 in row 1 and 1 more in
   * row 2, giving 4.
   */
  private static final int stageToIndex(int a) {
    int b = a >> 8;
    int c = a & 0xF;
    int d = 0;
    for (int i = 0; i < 8; i++) {
      for (int j = 0; j < stageData[i].length; j++) {
        if (i == b && j == c) {
          return d;
        }
        d++;
      }
    }
    return 14;
  }

  /**
   * Runs one frame in a fixed order: snapshot the input, shift for shake, draw and update the
   * current screen, undo the shake shift, then advance frameCounter. Branches often change
   * screenId mid-frame, and the new screen starts drawing on the next call.
   */
  public final void render(Graphics g) {
    graphics = g;
    readInput();
    // Even frames shift one way and odd frames the other. The matching block after the switch
    // applies the opposite shift, so translations do not build up across frames.
    if (shaking) {
      if (frameCounter % 2 == 0) {
        if (shakeAxis == 0) {
          graphics.translate(shakeAmount, 0);
        } else {
          graphics.translate(0, shakeAmount);
        }
      } else if (shakeAxis == 0) {
        graphics.translate(-shakeAmount, 0);
      } else {
        graphics.translate(0, -shakeAmount);
      }
    }
    switch (screenId) {
      case 0:
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, 240, 320);
        g.drawImage(logoImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
        // The nextScreen check stops the wipe from restarting each frame once it has begun. The
        // logo stays for 50 frames unless a key ends it sooner.
        if (nextScreen != 1 && (frameCounter > 50 || anyKeyPressed())) {
          nextScreen = 1;
          frameCounter = 0;
        }
        if (nextScreen == 1) {
          drawGridClose(g);
          // After 20 frames of closing wipe the sound question appears. This path sets screenId
          // directly rather than through changeScreen, so frameCounter keeps counting.
          if (frameCounter > 20) {
            screenId = nextScreen;
            nextScreen = -1;
          }
        }
        break;
      case 1:
        {
          g.setColor(0);
          g.fillRect(0, 0, 240, 320);
          g.setColor(0xFFFFFF);
          menuFont.drawTextBox(graphics, strings[TEXT_SOUND_QUESTION], 0, 0, 240, 320,
              Graphics.HCENTER | Graphics.VCENTER);
          drawSoftKeys(SOFTKEY_YES, SOFTKEY_NO);
          // 65536 answers yes and 131072 answers no. Either choice opens loading screen 7, which
          // passes soundOn on to gameData when it finishes.
          if (isKeyPressed(65536)) {
            soundOn = true;
            changeScreen(7);
            break;
          }
          if (isKeyPressed(131072)) {
            soundOn = false;
            changeScreen(7);
          }
          break;
        }
      case 2:
        g.drawImage(menuBackground2, 0, 0, 0);
        // Makes the prompt blink: taking frameCounter % 17, it is hidden for values 0 to 4 and
        // shown for 5 to 16.
        if (frameCounter % 17 > 4) {
          smallFont.drawTextBox(graphics, strings[TEXT_PRESS_KEY], 0, 280, 240, 0, Graphics.TOP | Graphics.HCENTER);
        }
        // Coming from the loader, changeScreen(2) has filled the grid, so this runs the opening
        // wipe over the picture.
        if (prevScreen == 7) {
          drawGridOpen(g);
        } else if (nextScreen == 6) {
          drawGridClose(g);
          if (frameCounter > 22) {
            screenId = nextScreen;
            nextScreen = -1;
            frameCounter = 0;
            menuBackground2 = null;
          }
        }
        // Keys are ignored for the first 20 frames. changeScreen(6) empties the grid and sets
        // nextScreen, so the closing wipe above runs for 22 frames; then screen 6 loads the menu
        // assets and the picture is released.
        if (anyKeyPressed() && nextScreen != 6 && frameCounter > 20) {
          changeScreen(6);
        }
        break;
      case 3:
        drawBackground();
        // While a menu slide runs, only the animation is drawn. Pending targets are resolved only
        // after it finishes, so the outgoing slide always completes first.
        if (!transitionDone) {
          drawMenuAnimated(animationType, currentMenu);
        } else if (transitionDone) {
          if (nextScreen == 8) {
            screenId = nextScreen;
            nextScreen = -1;
            currentMenu = menuLevels;
            startMenuAnimation(0);
            showText(HINT_MODE_MENU);
            break;
          }
          // The stats, help and about screens draw their own opening panel, so they only need
          // screenId switched.
          if (nextScreen == 10 || nextScreen == 17 || nextScreen == 12) {
            screenId = nextScreen;
            nextScreen = -1;
            break;
          }
          if (nextScreen == 11) {
            screenId = nextScreen;
            nextScreen = -1;
            if (soundOn) {
              currentMenu = menuSoundOn;
            } else {
              currentMenu = menuSoundOff;
            }
            startMenuAnimation(4);
            break;
          }
          if (nextScreen == 18) {
            exitSelected = true;
            currentMenu = menuConfirm;
            screenId = nextScreen;
            nextScreen = -1;
            selectedIndex = 0;
            startMenuAnimation(6);
            break;
          }
          // Any other pending target is switched to directly.
          if (nextScreen != -1) {
            screenId = nextScreen;
            nextScreen = -1;
            break;
          }
          drawMenu(currentMenu);
          drawTalkPanel();
          drawSoftKeys(SOFTKEY_SELECT, -1);
          handleMenuInput();
          drawSoftKeys(SOFTKEY_SELECT, -1);
        }
        // After the menu loader, the first 20 frames also play the opening wipe over the menu.
        if (prevScreen == 6 && frameCounter < 20) {
          drawGridOpen(g);
        }
        updateHighlight();
        break;
      case 6:
        // loadMenuResources advances frameCounter itself and returns true once it passes 100. The
        // first visit loads the assets one per frame, while later visits only run the bar.
        if (loadMenuResources()) {
          changeScreen(3);
        }
        break;
      case 7:
        // Loads the menu backgrounds on frames 1 to 3, then calls gameData.loadStage once per
        // frame for frames 10 to 99, while the bar tracks frameCounter. changeScreen(7) set
        // frameCounter to 0 and render added 1, so frame 1 is the first frame this branch sees.
        try {
          if (frameCounter == 1) {
            logoImage = null;
            images[11] = null;
            menuBackground = Image.createImage(resPath + "/menubg.png");
          } else if (frameCounter == 2) {
            Image.createImage(resPath + "/title.png");
          } else if (frameCounter == 3) {
            menuBackground2 = Image.createImage(resPath + "/menubg2.png");
          } else if (frameCounter < 100 && frameCounter > 9) {
            gameData.loadStage(frameCounter);
          }
        } catch (IOException e) {
          e.printStackTrace();
        }
        drawLoading(frameCounter);
        // Past frame 100, the press-key screen starts with a full grid for its opening wipe.
        if (frameCounter > 100) {
          changeScreen(2);
          gameData.setSoundEnabled(soundOn);
        }
        break;
      case 8:
        drawBackground();
        if (transitionDone) {
          if (nextScreen == 3) {
            if (unlockUrl.equals("0")) {
              currentMenu = menuStart;
            } else {
              currentMenu = menuStartFull;
            }
            startMenuAnimation(2);
            frameCounter = 0;
            prevScreen = screenId;
            screenId = nextScreen;
            nextScreen = -1;
            selectedIndex = 0;
            showText(selectedIndex + HINT_MAIN_MENU);
          } else if (nextScreen == 16) {
            // menuTitles is a shared static array. Entries written here stay changed for the rest of
            // the session.
            currentMenu = menuTitles;
            // unlocked entries show their own title instead of the lock
            for (int i = 0; i < currentMenu.length; i++) {
              if (gameData.playerTitle[i] == 0) {
                currentMenu[i] = titleItems[i] >> 8 & 0xff;
              }
            }
            startMenuAnimation(2);
            showText(HINT_TITLES_MENU);
            prevScreen = screenId;
            screenId = nextScreen;
            nextScreen = -1;
          } else if (nextScreen != 14 && nextScreen != 15) {
            // The mode menu sits 15 pixels lower than the main menu. The translation is undone
            // right after, so later drawing is not shifted.
            g.translate(0, 15);
            drawMenu(currentMenu);
            g.translate(0, -15);
            drawTalkPanel();
            drawSoftKeys(SOFTKEY_SELECT, -1);
            handleMenuInput();
          } else {
            scrollX = 0;
            scrollY = 320;
            prevScreen = screenId;
            screenId = nextScreen;
            nextScreen = -1;
            showLevelHint();
          }
        } else {
          g.translate(0, 15);
          drawMenuAnimated(animationType, currentMenu);
          g.translate(0, -15);
        }
        updateHighlight();
        break;
      case 9:
        // Turns the map cursor into the flat level index, starts that level and moves to intro
        // screen 113.
        stageIndex = stageToIndex(cursor);
        gameData.startLevel(stageIndex);
        changeScreen(113);
        break;
      case 10:
        drawBackground();
        // The stats panel grows for 15 frames. When backing out, it shrinks until frameCounter
        // passes 8, then changeScreen(3) runs, which picks slide-in animation 4 because prevScreen
        // is 10.
        if (nextScreen == -1 && frameCounter <= 15) {
          drawPanelOpening(20, 70, 198, 175, frameCounter);
          break;
        }
        if (nextScreen == 3) {
          drawPanelClosing(20, 70, 198, 175, frameCounter);
          if (frameCounter > 8) {
            changeScreen(3);
            nextScreen = -1;
          }
          break;
        }
        if (frameCounter > 15) {
          drawPanel(20, 70, 198, 175);
          smallFontAlt.drawTextBox(graphics, strings[TEXT_STATS_PROGRESS], 25, 77, 198, menuFont.lineHeight,
              Graphics.TOP | Graphics.LEFT);
          smallFont.drawTextBox(graphics, strings[TEXT_STATS_PROGRESS_NOTE], 25, 94, 198, menuFont.lineHeight,
              Graphics.TOP | Graphics.LEFT);
          smallFontAlt.drawTextBox(graphics, strings[TEXT_STATS_LEVELS], 25, 111, 198, menuFont.lineHeight,
              Graphics.TOP | Graphics.LEFT);
          smallFont.drawTextBox(graphics, strings[TEXT_STATS_LEVELS_NOTE], 25, 128, 198, menuFont.lineHeight,
              Graphics.TOP | Graphics.LEFT);
          smallFontAlt.drawTextBox(graphics, strings[TEXT_STATS_RECORD], 25, 145, 198, menuFont.lineHeight,
              Graphics.TOP | Graphics.LEFT);
          smallFontAlt.drawTextBox(graphics, strings[TEXT_STATS_UNLOCKS], 25, 162, 198, menuFont.lineHeight,
              Graphics.TOP | Graphics.LEFT);
          // completion: 5% per finished level and per unlocked bonus
          int percent = 0;
          for (int i = 0; i < gameData.levelLocked.length; i++) {
            if (gameData.levelLocked[i] == 2) {
              percent += 5;
            }
          }
          // For example, 3 finished levels and 2 unlocked titles give 25%.
          for (int i = 0; i < gameData.playerTitle.length; i++) {
            if (gameData.playerTitle[i] == 0) {
              percent += 5;
            }
          }
          gameData.cronoFont.drawTextBox(graphics, percent + "%", 165, 79, 198,
              gameData.menuFont.lineHeight, Graphics.TOP | Graphics.LEFT);
          // The same finished count is printed over GameConfig.levels.length, for example 3 over
          // that total.
          int completed = 0;
          for (int i = 0; i < gameData.levelLocked.length; i++) {
            if (gameData.levelLocked[i] == 2) {
              completed++;
            }
          }
          gameData.cronoFont.drawTextBox(graphics,
              completed + "/" + GameConfig.levels.length, 165, 113,
              198, gameData.menuFont.lineHeight, Graphics.TOP | Graphics.LEFT);
          // Only the first challenge time is printed.
          int[] records = gameData.challengeTimes;
          gameData.cronoFont.drawTextBox(graphics, records[0] + "", 165, 147, 198,
              gameData.menuFont.lineHeight, Graphics.TOP | Graphics.LEFT);
          // Each unlocked title is listed on its own 10-pixel line, starting at y 175.
          for (int i = 0; i < titleItems.length; i++) {
            if (gameData.playerTitle[i] == 0) {
              smallFont.drawTextBox(g, " " + strings[FIRST_TITLE_TEXT + i], 30,
                  175 + i * 10, 198, 155, Graphics.TOP | Graphics.LEFT);
            }
          }
          drawTalkPanel();
          handleMenuInput();
          drawSoftKeys(-1, SOFTKEY_BACK);
        }
        break;
      case 11:
        drawBackground();
        if (transitionDone) {
          if (nextScreen == 3) {
            if (unlockUrl.equals("0")) {
              currentMenu = menuStart;
            } else {
              currentMenu = menuStartFull;
            }
            startMenuAnimation(2);
            prevScreen = screenId;
            screenId = nextScreen;
            // Index 2 is ITEM_OPTIONS in both start menus, so the entry the player came from stays
            // selected.
            selectedIndex = 2;
            showText(selectedIndex + HINT_MAIN_MENU);
            nextScreen = -1;
            break;
          }
          g.translate(0, 20);
          drawMenu(currentMenu);
          g.translate(0, -20);
          drawTalkPanel();
          updateHighlight();
          handleMenuInput();
          drawSoftKeys(SOFTKEY_SELECT, -1);
          break;
        }
        g.translate(0, 20);
        drawMenuAnimated(animationType, currentMenu);
        g.translate(0, -20);
        break;
      case 12:
        drawBackground();
        // About screen: the panel grows while nothing is pending and shrinks once back is pressed.
        // The text and input appear after frame 15.
        if (nextScreen == -1) {
          drawPanelOpening(20, 80, 198, 155, frameCounter);
        } else if (nextScreen == 3) {
          drawPanelClosing(20, 80, 198, 155, frameCounter);
          if (frameCounter > 8) {
            changeScreen(3);
            nextScreen = -1;
          }
        }
        if (frameCounter > 15) {
          drawScrollText();
          drawTalkPanel();
          handleMenuInput();
          drawSoftKeys(-1, SOFTKEY_BACK);
        }
        break;
      case 14:
      case 15:
        // The map is drawn except in the last frames before a level starts, when only the closing
        // wipe seeded by changeScreen(9) remains. The wipe runs for 24 frames before screen 9.
        if (nextScreen != 9 || frameCounter < 20) {
          drawStageMap(g);
          if (frameCounter > 21) {
            drawTalkPanel();
          }
          drawSoftKeys(SOFTKEY_SELECT, SOFTKEY_BACK);
        }
        // Going back to the mode menu waits 20 frames for the map and side bar to slide away. mode
        // - 14 is 0 or 1, the index of ITEM_STAGE_MODE or ITEM_CHALLENGE_MODE in menuLevels, so
        // the mode just left stays selected.
        if (frameCounter > 20 && nextScreen == 8) {
          currentMenu = menuLevels;
          startMenuAnimation(0);
          prevScreen = screenId;
          screenId = nextScreen;
          nextScreen = -1;
          selectedIndex = mode - 14;
          showText(selectedIndex + HINT_MODE_MENU);
          break;
        }
        // frameCounter is zeroed here because this path sets screenId directly. Screen 9 runs for
        // a single frame.
        if (nextScreen == 9 && frameCounter > 23) {
          frameCounter = 0;
          prevScreen = screenId;
          screenId = nextScreen;
          break;
        }
        if (nextScreen == 9 && frameCounter <= 23) {
          drawGridClose(g);
          break;
        }
        // Input is ignored while leaving for the mode menu.
        if (nextScreen != 8) {
          handleStageInput();
        }
        break;
      case 16:
        drawBackground();
        if (transitionDone) {
          if (nextScreen == 8) {
            currentMenu = menuLevels;
            startMenuAnimation(2);
            prevScreen = screenId;
            screenId = nextScreen;
            // Index 2 is ITEM_TITLES in menuLevels, so the titles entry stays selected.
            selectedIndex = 2;
            showText(selectedIndex + HINT_MODE_MENU);
            nextScreen = -1;
            break;
          }
          g.translate(0, 15);
          drawMenu(currentMenu);
          g.translate(0, -15);
          drawTalkPanel();
          updateHighlight();
          handleMenuInput();
          drawSoftKeys(-1, SOFTKEY_BACK);
          break;
        }
        g.translate(0, 15);
        drawMenuAnimated(animationType, currentMenu);
        g.translate(0, -15);
        break;
      // Help uses the same panel sequence as the about screen, and drawScrollText picks the text
      // by screenId.
      case 17:
        drawBackground();
        if (nextScreen == -1) {
          drawPanelOpening(20, 80, 198, 155, frameCounter);
        } else if (nextScreen == 3) {
          drawPanelClosing(20, 80, 198, 155, frameCounter);
          if (frameCounter > 8) {
            changeScreen(3);
            nextScreen = -1;
          }
        }
        if (frameCounter > 15) {
          drawScrollText();
          drawTalkPanel();
          handleMenuInput();
          drawSoftKeys(-1, SOFTKEY_BACK);
        }
        break;
      case 18:
        drawBackground();
        if (transitionDone) {
          if (nextScreen == 3) {
            if (unlockUrl.equals("0")) {
              currentMenu = menuStart;
            } else {
              currentMenu = menuStartFull;
            }
            startMenuAnimation(2);
            prevScreen = screenId;
            screenId = nextScreen;
            nextScreen = -1;
            // The exit entry is last in both start menus, so backing out of the confirmation
            // leaves it selected.
            selectedIndex = currentMenu.length - 1;
            showText(selectedIndex + HINT_MAIN_MENU);
            break;
          }
          g.translate(0, 20);
          drawMenu(currentMenu);
          g.translate(0, -20);
          updateHighlight();
          drawSoftKeys(SOFTKEY_SELECT, -1);
          handleMenuInput();
          break;
        }
        g.translate(0, 20);
        drawMenuAnimated(animationType, currentMenu);
        g.translate(0, -20);
        break;
      case 111:
        // Pressing the 65536 key during play opens the settings menu through changeScreen(112),
        // which also sets the sound entry.
        if (Engine.isPressed(65536)) {
          changeScreen(112);
        }
        break;
      case 112:
        // render does not advance frameCounter on this screen. The wipe back to the main menu
        // therefore counts its own frames below, until the counter passes 22.
        if (transitionDone) {
          // Continue runs gameData.restoreState, and play resumes on screen 111.
          if (nextScreen == 111) {
            gameData.restoreState();
            prevScreen = screenId;
            screenId = nextScreen;
          } else {
            g.translate(0, 20);
            drawMenu(currentMenu);
            g.translate(0, -20);
            if (nextScreen == 6) {
              drawGridClose(g);
              if (frameCounter > 22) {
                selectedIndex = 0;
                screenId = nextScreen;
                nextScreen = -1;
                frameCounter = 0;
                // Screen 6 then runs the menu loader again. Because imagesLoaded is already true,
                // it only shows the bar, for 10 frames.
                gameData.resume();
                break;
              }
              frameCounter++;
            } else if (nextScreen == 115) {
              screenId = nextScreen;
              nextScreen = -1;
              frameCounter = 0;
            }
          }
        } else {
          g.translate(0, 20);
          drawMenuAnimated(animationType, currentMenu);
          g.translate(0, -20);
        }
        updateHighlight();
        // Menu input is blocked while the main-menu wipe is pending, so the choice cannot change
        // mid-wipe.
        if (transitionDone && nextScreen != 6) {
          handleMenuInput();
        }
        drawSoftKeys(SOFTKEY_SELECT, -1);
        break;
      case 113:
        {
          // The level intro steps through nextScreen. 113 plays the opening wipe for 20 frames, -3
          // grows the description panel for 15, -1 holds it until a key is pressed, and -4 shrinks
          // it for 15 before play starts on screen 111.
          if (nextScreen == 113 && frameCounter < 20) {
            drawGridOpen(g);
            break;
          }
          if (nextScreen == 113 && frameCounter >= 20) {
            nextScreen = -3;
            frameCounter = 0;
            break;
          }
          if (nextScreen == -3 && frameCounter < 15) {
            drawPanelOpening(20, 125, 198, 65, frameCounter);
            break;
          }
          if (nextScreen == -3 && frameCounter >= 15) {
            nextScreen = -1;
            drawPanel(20, 125, 198, 65);
            talkSprite.setAction(0);
            break;
          }
          if (nextScreen == -4 && frameCounter < 15) {
            drawPanelClosing(20, 125, 198, 65, frameCounter);
            break;
          }
          if (nextScreen == -4 && frameCounter >= 15) {
            nextScreen = -1;
            screenId = 111;
            // Set to -1 so the increment at the end of render leaves screen 111 starting at 0.
            frameCounter = -1;
            System.currentTimeMillis();
            break;
          }
          drawPanel(20, 125, 198, 65);
          // The challenge map shows the stage description and the stage map shows the stage name,
          // both looked up by the flat stage index.
          if (mode == 15) {
            smallFont.drawTextBox(graphics, strings[stageDescIds[stageToIndex(cursor)]], 25, 125, 188, 55,
                Graphics.HCENTER | Graphics.VCENTER);
          } else {
            smallFont.drawTextBox(graphics, strings[stageNameIds[stageToIndex(cursor)]], 25, 125, 188, 55,
                Graphics.HCENTER | Graphics.VCENTER);
          }
          boxSprite.draw(g, 30, panelY);
          drawSoftKeys(-1, SOFTKEY_SELECT);
          // 1179648 is 1048576 | 131072, so either key closes the intro.
          if (isKeyPressed(1179648)) {
            nextScreen = -4;
            frameCounter = 0;
          }
          break;
        }
      case 114:
        // Results sequence: the panel opens for 15 frames, then a talkSprite action is chosen. On
        // the first pass it is 0; later it depends on totalScore, giving 3 from 10000, 1 from 5000
        // and 2 below that. For example, 7200 gives action 1.
        if (nextScreen == -3 && frameCounter <= 15) {
          drawPanelOpening(20, 80, 198, 155, frameCounter);
          break;
        }
        if (nextScreen == -3 && frameCounter > 15) {
          nextScreen = -1;
          if (firstRun) {
            talkSprite.setAction(0);
            break;
          }
          if (totalScore >= 10000) {
            talkSprite.setAction(3);
            break;
          }
          if (totalScore >= 5000) {
            talkSprite.setAction(1);
            break;
          }
          talkSprite.setAction(2);
          break;
        }
        if (nextScreen == -4 && frameCounter < 15) {
          drawPanelClosing(20, 80, 198, 155, frameCounter);
          break;
        }
        // The first close reopens the panel with firstRun cleared, so the score-based action plays
        // on the second showing. The second close returns to screen 111, and changeScreen(114)
        // sets firstRun again for the next level.
        if (nextScreen == -4 && frameCounter >= 15) {
          if (firstRun) {
            firstRun = false;
            nextScreen = -3;
            frameCounter = 0;
            break;
          }
          prevScreen = screenId;
          screenId = 111;
          break;
        }
        drawResults();
        if (Engine.isPressed(1048576)) {
          nextScreen = -4;
          frameCounter = 0;
        }
        break;
      case 115:
        // In-game help: after back is pressed the panel shrinks, and once frameCounter passes 8 it
        // returns to settings with index 2 selected, which is ITEM_HELP in menuSettings.
        if (nextScreen == -1) {
          drawPanelOpening(20, 80, 198, 155, frameCounter);
        } else if (nextScreen == 112) {
          drawPanelClosing(20, 80, 198, 155, frameCounter);
          if (frameCounter > 8) {
            screenId = 112;
            selectedIndex = 2;
            startMenuAnimation(2);
            nextScreen = -1;
          }
        }
        if (frameCounter > 15) {
          drawPanel(20, 80, 198, 155);
          drawScrollText();
          handleMenuInput();
          drawSoftKeys(-1, SOFTKEY_BACK);
        }
        break;
      default:
        break;
    }
    // Undoes this frame's shake shift, then lowers the strength. Shaking stops on the frame after
    // shakeAmount reaches 0.
    if (shaking) {
      if (frameCounter % 2 == 0) {
        if (shakeAxis == 0) {
          graphics.translate(-shakeAmount, 0);
        } else {
          graphics.translate(0, -shakeAmount);
        }
      } else if (shakeAxis == 0) {
        graphics.translate(shakeAmount, 0);
      } else {
        graphics.translate(0, shakeAmount);
      }
      if (shakeAmount > 0) {
        shakeAmount--;
      } else {
        shaking = false;
      }
    }
    // On screen 112, frameCounter stays frozen except where that screen's own branch advances it.
    if (screenId != 112) {
      frameCounter++;
    }
  }

  /**
   * Prepares every row of currentMenu for drawMenuAnimated and marks a transition as running.
   * Calls made while one is already running are ignored, so a later animation never cuts into an
   * earlier one. Type 0 raises rows from 320 pixels below their resting place, two frames apart;
   * types 1, 5 and 7 slide rows off sideways, one frame apart; types 2, 4 and 6 slide rows in from
   * off screen; type 3 drops rows out, starting with the last.
   */
  public static final void startMenuAnimation(int type) {
    if (!transitionDone) {
      return;
    }
    frameCounter = 0;
    animationType = type;
    transitionDone = false;
    switch (type) {
      case 0:
        for (int i = 0; i < currentMenu.length; i++) {
          itemX[i] = 20;
          slideStep[i] = i * -2;
          itemY[i] = itemBaseY[i] + 320;
        }
        return;
      case 1:
      case 5:
      case 7:
        for (int i = 0; i < currentMenu.length; i++) {
          slideStep[i] = -i;
        }
        break;
      case 2:
      case 4:
      case 6:
        for (int i = 0; i < currentMenu.length; i++) {
          if (type == 2) {
            // Type 2 brings even rows in from the left and odd rows from the right. Type 6 brings
            // all rows from the left and type 4 all rows from the right.
            itemX[i] = i % 2 == 0 ? -220 : 260;
          } else if (type == 6) {
            itemX[i] = -220;
          } else if (type == 4) {
            itemX[i] = 260;
          }
          slideStep[i] = -i;
          itemY[i] = itemBaseY[i];
        }
        return;
      case 3:
        for (int i = 0; i < currentMenu.length; i++) {
          // The last row gets step 0 and row 0 the longest wait, so the drop begins at the bottom.
          slideStep[i] = -(currentMenu.length - i - 1);
        }
        return;
      default:
        break;
    }
  }

  /**
   * Starts a move to screen id and sets up what that screen needs. Targets 1, 6 and 9 only set
   * nextScreen with an empty grid, so the current screen plays a closing wipe and then switches
   * itself. Targets 10, 11 and 8 start a main-menu slide-out and set nextScreen. Target 2 switches
   * at once with a full grid for its opening wipe; 3, 112 and 114 switch at once after choosing
   * menus, animations or panel state; any other id simply becomes screenId.
   */
  public static final void changeScreen(int id) {
    frameCounter = 0;
    prevScreen = screenId;
    if (id == 1) {
      resetGridEmpty();
      nextScreen = id;
      return;
    }
    if (id == 2) {
      resetGridFull();
      screenId = id;
      return;
    }
    if (id == 6) {
      resetGridEmpty();
      nextScreen = id;
      return;
    }
    if (id == 3) {
      if (unlockUrl.equals("0")) {
        currentMenu = menuStart;
      } else {
        currentMenu = menuStartFull;
      }
      // The slide-in mirrors the screen being left: animation 4 comes from the right after the
      // stats panel, 6 from the left after help, and 0 rises from below otherwise.
      if (prevScreen == 10) {
        startMenuAnimation(4);
      } else if (prevScreen == 17) {
        startMenuAnimation(6);
      } else {
        startMenuAnimation(0);
      }
      resetGridFull();
      showText(selectedIndex + HINT_MAIN_MENU);
      screenId = id;
      return;
    }
    if (id == 10) {
      startMenuAnimation(5);
      nextScreen = id;
      return;
    }
    if (id == 11) {
      startMenuAnimation(7);
      nextScreen = id;
      return;
    }
    if (id == 8) {
      nextScreen = id;
      startMenuAnimation(1);
      return;
    }
    if (id == 112) {
      currentMenu = menuSettings;
      if (soundOn) {
        currentMenu[1] = ITEM_SOUND_ON;
      } else {
        currentMenu[1] = ITEM_SOUND_OFF;
      }
      selectedIndex = 0;
      startMenuAnimation(2);
      nextScreen = -1;
      screenId = id;
      return;
    }
    if (id == 9) {
      resetGridEmpty();
      nextScreen = id;
      return;
    }
    if (id == 114) {
      nextScreen = -3;
      firstRun = true;
      screenId = id;
      return;
    }
    screenId = id;
  }

  /**
   * Draws the panel grown from its centre, smallest at step 0 and full size at step 15 or more.
   * Each step adds width/30 pixels on each side and height/30 at top and bottom. For a 198 by 175
   * panel, step 0 gives an 18 by 25 panel offset by 90 and 75.
   */
  public static final void drawPanelOpening(int x, int y, int width, int height, int step) {
    if (step > 15) {
      step = 15;
    }
    int stepX = width / 30;
    int stepY = height / 30;
    drawPanel(x + (15 - step) * stepX, y + (15 - step) * stepY, width - (15 - step) * (stepX * 2),
        height - (15 - step) * (stepY * 2));
  }

  /**
   * Draws the panel shrinking from the bottom while moving up: each step removes height/15 from
   * the height and y/15 from the top. For y 80 and height 155, step 8 gives a top of 40 and a
   * height of 75.
   */
  public static final void drawPanelClosing(int x, int y, int width, int height, int step) {
    int stepY = height / 15;
    drawPanel(x, y - step * (y / 15), width, height - step * stepY);
  }

  /**
   * Draws a bordered panel in fixed colours and leaves the clip set to its rectangle, so a caller
   * that draws elsewhere afterwards must reset the clip. The inner fill is 0xF6C877, the same
   * colour drawScrollText uses to mask the edges of scrolling text.
   */
  public static final void drawPanel(int x, int y, int width, int height) {
    graphics.setClip(x, y, width, height);
    graphics.setColor(23, 19, 10);
    graphics.fillRect(x, y, 2, height - 2);
    graphics.fillRect(x, y, width - 3, 2);
    graphics.fillRect(x, y + height - 4, width - 3, 2);
    graphics.fillRect(x + width - 3, y, 2, height - 2);
    graphics.setColor(233, 246, 203);
    graphics.fillRect(x + 2, y + 2, width - 5, 2);
    graphics.setColor(181, 91, 0);
    graphics.drawLine(x + width - 1, y + 6, x + width - 1, y + height - 3);
    graphics.fillRect(x + 5, y + height - 2, width - 5, 2);
    graphics.setColor(246, 163, 57);
    graphics.fillRect(x + 2, y + height - 6, width - 5, 2);
    graphics.setColor(0xF6C877);
    graphics.fillRect(x + 2, y + 4, width - 5, height - 10);
  }

  /**
   * Draws the loading picture, a second image that moves right one pixel per 20 of progress, and a
   * bar 145 * progress / 100 pixels wide; progress 50 gives 72 pixels. Values above 100 draw as
   * 100.
   */
  public static final void drawLoading(int progress) {
    if (progress > 100) {
      progress = 100;
    }
    graphics.setClip(0, 0, 240, 320);
    graphics.setColor(0);
    graphics.fillRect(0, 0, 240, 320);
    graphics.drawImage(images[6], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
    graphics.drawImage(images[7], 107 + progress / 20, 142, Graphics.HCENTER | Graphics.VCENTER);
    int barWidth = 145 * progress / 100;
    graphics.setColor(0xE76F34);
    graphics.fillRect(49, 198, barWidth, 14);
  }

  /**
   * Seeds the closing wipe: every cell is empty except the two centre cells at rows 9 and 10 of
   * column 7, which start at size 2 and spread outward from there.
   */
  public static final void resetGridEmpty() {
    visited = new boolean[20][15];
    for (int row = 0; row < 20; row++) {
      for (int col = 0; col < 15; col++) {
        visited[row][col] = false;
      }
    }
    grid = new int[20][15];
    for (int row = 0; row < 20; row++) {
      for (int col = 0; col < 15; col++) {
        grid[row][col] = 0;
      }
    }
    grid[9][7] = 2;
    grid[10][7] = 2;
  }

  // Shrinks the black squares outward from the centre to reveal the screen.
  public static final void drawGridOpen(Graphics g) {
    g.setClip(0, 0, 240, 320);
    g.setColor(0);
    for (int row = 0; row < 20; row++) {
      for (int col = 0; col < 15; col++) {
        visited[row][col] = false;
      }
    }
    // Each pass first clears visited. A cell that has started shrinking then passes its size to
    // neighbours on the far side from the centre: rows from 10 down and columns from 7 right get
    // its size plus 2, while rows and columns on the other side get the same size. It then shrinks
    // itself by 2. Marking a neighbour as visited stops a cell that was touched this pass from
    // stepping again before the next frame, and sizes below 0 draw nothing.
    for (int row = 0; row < 20; row++) {
      for (int col = 0; col < 15; col++) {
        if (grid[row][col] != 16 && !visited[row][col]) {
          if (row + 1 < 20 && grid[row + 1][col] > 0 && 10 <= row) {
            if (grid[row + 1][col] == 16) {
              visited[row + 1][col] = true;
            }
            grid[row + 1][col] = grid[row][col] + 2;
          }
          if (row - 1 >= 0 && grid[row - 1][col] > 0 && 10 > row) {
            if (grid[row - 1][col] == 16) {
              visited[row - 1][col] = true;
            }
            grid[row - 1][col] = grid[row][col];
          }
          if (col + 1 < 15 && grid[row][col + 1] > 0 && 7 <= col) {
            if (grid[row][col + 1] == 16) {
              visited[row][col + 1] = true;
            }
            grid[row][col + 1] = grid[row][col] + 2;
          }
          if (col - 1 >= 0 && grid[row][col - 1] > 0 && 7 >= col) {
            if (grid[row][col - 1] == 0) {
              visited[row][col - 1] = true;
            }
            grid[row][col - 1] = grid[row][col];
          }
          if (grid[row][col] < 16) {
            grid[row][col] -= 2;
          }
        }
        g.fillRect(col * 16 + 8 - grid[row][col] / 2, row * 16 + 8 - grid[row][col] / 2, grid[row][col],
            grid[row][col]);
      }
    }
  }

  /**
   * Seeds the opening wipe: every cell is a full 16-pixel square except the two centre cells,
   * which are already at 14, so drawGridOpen starts shrinking from the middle.
   */
  public static final void resetGridFull() {
    visited = new boolean[20][15];
    for (int row = 0; row < 20; row++) {
      for (int col = 0; col < 15; col++) {
        visited[row][col] = false;
      }
    }
    grid = new int[20][15];
    for (int row = 0; row < 20; row++) {
      for (int col = 0; col < 15; col++) {
        grid[row][col] = 16;
      }
    }
    grid[9][7] -= 2;
    grid[10][7] -= 2;
  }

  // Grows black squares outward from the centre until the screen is covered.
  public static final void drawGridClose(Graphics g) {
    g.setClip(0, 0, 240, 320);
    g.setColor(0);
    for (int row = 0; row < 20; row++) {
      for (int col = 0; col < 15; col++) {
        visited[row][col] = false;
      }
    }
    // Mirror of drawGridOpen: each non-empty cell passes its size on to smaller neighbours away
    // from the centre, grows by 2 up to 16 and is drawn. Empty cells are skipped, so uncovered
    // parts of the screen stay visible until the wave reaches them.
    for (int row = 0; row < 20; row++) {
      for (int col = 0; col < 15; col++) {
        if (grid[row][col] != 0 && !visited[row][col]) {
          if (row + 1 < 20 && grid[row + 1][col] < 16 && 10 <= row) {
            if (grid[row + 1][col] == 0) {
              visited[row + 1][col] = true;
            }
            grid[row + 1][col] = grid[row][col] - 2;
          }
          if (row - 1 >= 0 && grid[row - 1][col] < 16 && 10 > row) {
            if (grid[row - 1][col] == 0) {
              visited[row - 1][col] = true;
            }
            grid[row - 1][col] = grid[row][col];
          }
          if (col + 1 < 15 && grid[row][col + 1] < 16 && 7 <= col) {
            if (grid[row][col + 1] == 0) {
              visited[row][col + 1] = true;
            }
            grid[row][col + 1] = grid[row][col] - 2;
          }
          if (col - 1 >= 0 && grid[row][col - 1] < 16 && 7 >= col) {
            if (grid[row][col - 1] == 0) {
              visited[row][col - 1] = true;
            }
            grid[row][col - 1] = grid[row][col];
          }
          if (grid[row][col] < 16) {
            grid[row][col] += 2;
          }
          g.fillRect(col * 16 + 8 - grid[row][col] / 2, row * 16 + 8 - grid[row][col] / 2, grid[row][col],
              grid[row][col]);
        }
      }
    }
  }

  // Loads one resource per frame; returns true once loading has finished.
  public static final boolean loadMenuResources() {
    // The switch runs on frameCounter, so each case fires on exactly one frame, and frames with no
    // case only advance the bar. From frame 54, each call adds 5 on top of render's 1. Once
    // imagesLoaded is set, later calls skip the loads and add 10, so with render's increment the
    // bar passes 100 on the 10th call.
    try {
      if (imagesLoaded) {
        frameCounter += 10;
      } else {
        switch (frameCounter) {
          case 1:
            if (boxSprite == null) {
              boxSprite = new SpriteAnimation(resPath + "/r1.act", resPath + "/r1.png");
              boxSprite.setAction(0);
            }
            break;
          case 2:
            if (talkSprite == null) {
              talkSprite = new SpriteAnimation(resPath + "/r2.act", resPath + "/r2.png");
              talkSprite.setAction(3);
            }
            break;
          case 3:
            if (menuBackground == null) {
              menuBackground = Image.createImage(resPath + "/menubg.png");
            }
            images[12] = Image.createImage(resPath + "/gamemode.png");
            break;
          case 5:
            images[4] = Image.createImage(resPath + "/chooselevel.png");
            break;
          case 6:
            images[5] = Image.createImage(resPath + "/chooselevel1.png");
            break;
          case 8:
            images[9] = Image.createImage(resPath + "/icon_lock.png");
            break;
          case 10:
            arrowImages[2] = Image.createImage(resPath + "/darrow.png");
            break;
          case 11:
            arrowImages[3] = Image.createImage(resPath + "/uarrow.png");
            break;
          case 12:
            arrowImages[0] = Image.createImage(resPath + "/larrow.png");
            break;
          case 13:
            arrowImages[1] = Image.createImage(resPath + "/rarrow.png");
            break;
          case 14:
            images[10] = Image.createImage(resPath + "/menubar.png");
            break;
          case 17:
            {
              // Fills a 240 by 26 image with 0xAA000000, which is black with alpha 0xAA because
              // createRGBImage is told to process alpha. drawStageMap lays it over the top 21 rows
              // of the map.
              int[] pixels = new int[13440];
              for (int i = 0; i < pixels.length; i++) {
                pixels[i] = 0xAA000000;
              }
              headerImage = Image.createRGBImage(pixels, 240, 26, true);
              numberImages[4] = Image.createImage(resPath + "/cardnum.png");
              break;
            }
          case 49:
            images[8] = Image.createImage(resPath + "/title.png");
            break;
          case 51:
            // Resting rows start at y 65 and are 27 pixels apart, giving 65, 92, 119 and so on.
            // All rows start parked at y 320.
            itemBaseY = new int[10];
            for (int i = 0; i < 10; i++) {
              itemY[i] = 320;
              itemX[i] = 20;
              itemBaseY[i] = 65 + i * 27;
            }
            break;
          case 52:
            images[3] = Image.createImage(resPath + "/stagepic.png");
            images[16] = Image.createImage(resPath + "/stagepic1.png");
            images[17] = Image.createImage(resPath + "/stagepic2.png");
            break;
          default:
            break;
        }
        if (frameCounter > 53) {
          frameCounter += 5;
        }
      }
      drawLoading(frameCounter);
      if (frameCounter <= 100) {
        return false;
      }
      // Runs only when loading has finished: it frees memory, applies the sound choice and records
      // that the assets are loaded.
      System.gc();
      gameData.setSoundEnabled(soundOn);
      imagesLoaded = true;
      return true;
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * getAppProperty returns null for an absent property. Both that case and any exception leave
   * unlockUrl as "0".
   */
  public static final void loadUrlParam() {
    try {
      unlockUrl = MainMIDlet.getInstance().getAppProperty("URL_ECAP_GMG");
      if (unlockUrl == null) {
        unlockUrl = "0";
      }
    } catch (Exception e) {
      unlockUrl = "0";
      e.printStackTrace();
    }
    System.out.println("URL = " + unlockUrl);
  }

  /**
   * Returns a value from min to max inclusive. For example, randomRange(0, 200) takes the absolute
   * value of the random int modulo 201.
   */
  public static final int randomRange(int min, int max) {
    return Math.abs(random.nextInt()) % (max - min + 1) + min;
  }

  /**
   * Fades the selected row's highlight up one step per frame to 6 and every other row down to 0;
   * the step picks which 24-pixel band of menubar.png the row draws. Moving the selection sets the
   * row being left to 3, so it fades out from the middle.
   */
  public static final void updateHighlight() {
    for (int i = 0; i < currentMenu.length; i++) {
      if (i == selectedIndex) {
        if (itemHighlight[i] < 6) {
          itemHighlight[i]++;
        }
      } else if (itemHighlight[i] > 0) {
        itemHighlight[i]--;
      }
    }
  }

  /**
   * The title image is left off on the map screens and during the frames of a move toward them.
   */
  public static final void drawBackground() {
    graphics.drawImage(menuBackground, 0, 0, 0);
    if (screenId == 14) {
      return;
    }
    if (screenId == 15) {
      return;
    }
    if (nextScreen != 14 && nextScreen != 15) {
      graphics.drawImage(images[8], 120, 0, Graphics.TOP | Graphics.HCENTER);
    }
  }

  /**
   * Draws the about text on screen 12 or the help text on 17 and 115, then a scrollbar, and
   * scrolls 12 pixels per frame while the 1 or 2 key is held. The offset stays between 5 and
   * -(textHeight - 145), which is -355 for about and -215 for help. For help the range is 356, so
   * the thumb is 21609 / 356 = 60 pixels tall; at offset -215 its top sits 215 * 143 / 356 = 86
   * pixels below its start.
   */
  public static final void drawScrollText() {
    smallFont.setClipping(true, 25, 83, 188, 148);
    graphics.setClip(25, 83, 188, 147);
    if (screenId != 17 && screenId != 115) {
      if (screenId == 12) {
        smallFont.drawTextBox(graphics, strings[TEXT_ABOUT], 25, 85 + scrollOffset, 183, 1550,
            Graphics.TOP | Graphics.LEFT);
      }
    } else {
      smallFont.drawTextBox(graphics, strings[TEXT_HELP], 25, 85 + scrollOffset, 183, 1570,
          Graphics.TOP | Graphics.LEFT);
    }
    // The two bands in the panel colour cover lines cut off at the top and bottom of the text
    // window.
    graphics.setColor(0xF6C877);
    graphics.fillRect(25, 83, 188, 5);
    graphics.fillRect(25, 226, 188, 5);
    graphics.setColor(0xF6A339);
    graphics.drawRect(206, 85, 6, 145);
    int textHeight = 0;
    if (screenId != 17 && screenId != 115) {
      if (screenId == 12) {
        textHeight = 500;
      }
    } else {
      textHeight = 360;
    }
    int range = textHeight - 4;
    int thumbHeight = 21609 / range;
    int thumbY = -(scrollOffset * 143 / range);
    graphics.setClip(206, 85, 6, 145);
    graphics.fillRect(208, thumbY + 80 + 6, 3, thumbHeight);
    if (isKeyHeld(1)) {
      scrollOffset += 12;
      if (scrollOffset > 5) {
        scrollOffset = 5;
      }
    } else if (isKeyHeld(2)) {
      scrollOffset -= 12;
      if (scrollOffset < -(textHeight - 145)) {
        scrollOffset = -(textHeight - 145);
      }
    }
    smallFont.setClipping(false, 25, 83, 188, 147);
  }

  /**
   * Draws each row as a 24-pixel band of menubar.png chosen by its highlight, then its text in a
   * 13-pixel clip six pixels down. On the titles screen the text is centred, and ITEM_TITLE_LOCKED
   * rows also get the lock icon.
   */
  public static final void drawMenu(int[] items) {
    for (int i = 0; i < items.length; i++) {
      graphics.setClip(0, itemY[i], 240, 24);
      graphics.drawImage(images[10], itemX[i], itemY[i] - itemHighlight[i] * 24, Graphics.TOP | Graphics.LEFT);
      graphics.setClip(0, itemY[i] + 6, 240, 13);
      if (screenId == 16) {
        menuFont.drawTextBox(graphics, strings[items[i]], itemX[i], itemY[i] + 6, 203, 24,
            Graphics.TOP | Graphics.HCENTER);
        if (items[i] == ITEM_TITLE_LOCKED) {
          graphics.setClip(0, 0, 240, 320);
          graphics.drawImage(images[9], itemX[i] + 12, itemY[i] + 6 - 2, 0);
        }
      } else {
        menuFont.drawTextBox(graphics, strings[items[i]], itemX[i] + 12, itemY[i] + 6, 203, 24,
            Graphics.TOP | Graphics.LEFT);
      }
    }
  }

  /**
   * Advances and draws one frame of the slide set up by startMenuAnimation. A row moves only once
   * its slideStep reaches 0, following a fixed table of per-frame moves. When the row that starts
   * last finishes, every row snaps to its final place, slideStep is zeroed and transitionDone is
   * set. Rows that finish earlier get slideStep -99, which holds them still until then.
   */
  public static final void drawMenuAnimated(int type, int[] items) {
    for (int i = 0; i < items.length; i++) {
      if (type == 0) {
        // Type 0 moves a row up 150 over steps 0 to 2, 80 over steps 3 and 4, 60 over 5 and 6, 40
        // over 7 and 8 and 10 at step 9, 340 in all. It then moves down 5 for four steps, so the
        // net 320 brings it from base + 320 to its resting y after a 20-pixel overshoot.
        if (slideStep[i] >= 0) {
          if (slideStep[i] < 3) {
            itemY[i] -= 50;
          } else if (slideStep[i] < 5) {
            itemY[i] -= 40;
          } else if (slideStep[i] < 7) {
            itemY[i] -= 30;
          } else if (slideStep[i] < 9) {
            itemY[i] -= 20;
          } else if (slideStep[i] < 10) {
            itemY[i] -= 10;
          } else if (slideStep[i] < 14) {
            itemY[i] += 5;
          } else {
            itemY[i] = itemBaseY[i];
            if (i == items.length - 1) {
              for (int j = 0; j < items.length; j++) {
                itemY[j] = itemBaseY[j];
                slideStep[j] = 0;
              }
              transitionDone = true;
            } else {
              slideStep[i] = -99;
            }
          }
        }
      } else if (type != 1 && type != 5 && type != 7) {
        if (type != 2 && type != 4 && type != 6) {
          // Type 3 moves rows down 40, 60, 60 and 80. Row 0 starts last, so its finish ends the
          // animation, and the method returns before drawing any row that frame.
          if (type == 3 && slideStep[i] >= 0) {
            if (slideStep[i] < 1) {
              itemY[i] += 40;
            } else if (slideStep[i] < 3) {
              itemY[i] += 60;
            } else if (slideStep[i] < 4) {
              itemY[i] += 80;
            } else {
              if (i == 0) {
                for (int j = 0; j < items.length; j++) {
                  itemY[j] = itemBaseY[j];
                  slideStep[j] = 0;
                }
                transitionDone = true;
                return;
              }
              slideStep[i] = -99;
            }
          }
        } else {
          // Types 2, 4 and 6 move a row by 100, 80, 60 and 20, then take back 20, for a net 240. A
          // row starting at -220 or 260 therefore ends at x 20 after overshooting by 20.
          int direction = i % 2 == 0 ? 1 : -1;
          if (type == 6) {
            direction = 1;
          } else if (type == 4) {
            direction = -1;
          }
          if (slideStep[i] >= 0) {
            if (slideStep[i] < 2) {
              itemX[i] += direction * 50;
            } else if (slideStep[i] < 4) {
              itemX[i] += direction * 40;
            } else if (slideStep[i] < 6) {
              itemX[i] += direction * 30;
            } else if (slideStep[i] < 7) {
              itemX[i] += direction * 20;
            } else if (slideStep[i] < 9) {
              itemX[i] += direction * -10;
            } else {
              itemX[i] = 20;
              if (i == items.length - 1) {
                for (int j = 0; j < items.length; j++) {
                  itemX[j] = 20;
                  slideStep[j] = 0;
                }
                transitionDone = true;
              } else {
                slideStep[i] = -99;
              }
            }
          }
        }
      } else {
        // Types 1, 5 and 7 move rows 40, 60, 60 and 80 sideways, 240 pixels in all, which takes a
        // row from x 20 to off screen. Type 5 sends all rows right, 7 sends all left, and 1
        // alternates.
        int direction = i % 2 == 0 ? 1 : -1;
        if (type == 5) {
          direction = 1;
        } else if (type == 7) {
          direction = -1;
        }
        if (slideStep[i] >= 0) {
          if (slideStep[i] < 1) {
            itemX[i] += direction * 40;
          } else if (slideStep[i] < 3) {
            itemX[i] += direction * 60;
          } else if (slideStep[i] < 4) {
            itemX[i] += direction * 80;
          } else if (i == items.length - 1) {
            for (int j = 0; j < items.length; j++) {
              itemX[j] = j % 2 == 0 ? -240 : 240;
              slideStep[j] = 0;
            }
            transitionDone = true;
          } else {
            slideStep[i] = -99;
          }
        }
      }
      // Every row's step advances each frame, including waiting rows, so a row given -2i starts
      // moving 2i frames after row 0.
      slideStep[i]++;
      graphics.setClip(0, itemY[i], 240, 24);
      graphics.drawImage(images[10], itemX[i], itemY[i] - itemHighlight[i] * 24, Graphics.TOP | Graphics.LEFT);
      graphics.setClip(0, itemY[i] + 6, 240, 13);
      if (screenId == 16) {
        menuFont.drawTextBox(graphics, strings[items[i]], itemX[i], itemY[i] + 6, 203, 24,
            Graphics.TOP | Graphics.HCENTER);
        if (items[i] == ITEM_TITLE_LOCKED) {
          graphics.setClip(0, 0, 240, 320);
          graphics.drawImage(images[9], itemX[i] + 12, itemY[i] + 6 - 2, 0);
        }
      } else {
        menuFont.drawTextBox(graphics, strings[items[i]], itemX[i] + 12, itemY[i] + 6, 203, 24,
            Graphics.TOP | Graphics.LEFT);
      }
    }
  }

  /**
   * Handles one frame of menu keys for the current screen. 1114112 is 1048576 | 65536, so either
   * key selects; 131072 backs out; 1 and 2 move the selection; and 3, meaning either of those two,
   * refreshes the hint. Most choices start an exit animation and set nextScreen, leaving render to
   * finish the move.
   */
  public static final void handleMenuInput() {
    if (isKeyPressed(1114112)) {
      if (screenId == 3) {
        if (currentMenu[selectedIndex] == ITEM_PLAY) {
          changeScreen(8);
        } else if (currentMenu[selectedIndex] == ITEM_SCORES) {
          startMenuAnimation(7);
          prevScreen = screenId;
          nextScreen = 10;
        } else if (currentMenu[selectedIndex] == ITEM_OPTIONS) {
          startMenuAnimation(5);
          selectedIndex = 0;
          prevScreen = screenId;
          nextScreen = 11;
        } else if (currentMenu[selectedIndex] == ITEM_HELP) {
          startMenuAnimation(1);
          prevScreen = screenId;
          nextScreen = 17;
          scrollOffset = 5;
        } else if (currentMenu[selectedIndex] == ITEM_ABOUT) {
          startMenuAnimation(3);
          prevScreen = screenId;
          nextScreen = 12;
          scrollOffset = 5;
        } else if (currentMenu[selectedIndex] == ITEM_MORE_GAMES) {
          // More games stops sounds, shuts the game down, asks the platform to open unlockUrl and
          // quits. If any step throws, the exception is printed and the menu stays.
          try {
            Engine.stopSounds();
            MainMIDlet.getInstance();
            BallGameScreen.shutdown(0);
            MainMIDlet.getInstance().platformRequest(unlockUrl);
            MainMIDlet.quitApp();
          } catch (Exception e) {
            e.printStackTrace();
          }
        } else if (currentMenu[selectedIndex] == ITEM_EXIT) {
          startMenuAnimation(7);
          prevScreen = screenId;
          nextScreen = 18;
        }
      } else if (screenId == 8) {
        if (currentMenu[selectedIndex] == ITEM_BACK) {
          startMenuAnimation(3);
          prevScreen = screenId;
          nextScreen = 3;
        } else if (currentMenu[selectedIndex] == ITEM_CHALLENGE_MODE) {
          startMenuAnimation(3);
          scrollTargetY = 97;
          scrollTargetX = 0;
          cursor = 0;
          prevScreen = screenId;
          mode = 15;
          nextScreen = 15;
          showText(stageData[0][0][4]);
        } else if (currentMenu[selectedIndex] == ITEM_STAGE_MODE) {
          startMenuAnimation(3);
          scrollTargetX = 0;
          scrollTargetY = 97;
          cursor = 0;
          prevScreen = screenId;
          mode = 14;
          nextScreen = 14;
          showText(stageData[0][0][4]);
        } else if (currentMenu[selectedIndex] == ITEM_TITLES) {
          startMenuAnimation(1);
          prevScreen = screenId;
          nextScreen = 16;
          selectedIndex = 0;
          showText(HINT_TITLES_MENU);
        } else if (screenId == 16 && isKeyPressed(65536)) {
          startMenuAnimation(1);
          prevScreen = screenId;
          nextScreen = 16;
          selectedIndex = 0;
          showText(HINT_TITLES_MENU);
        }
      } else if (screenId == 11) {
        if (currentMenu[selectedIndex] == ITEM_BACK) {
          startMenuAnimation(3);
          nextScreen = 3;
          frameCounter = 0;
        } else {
          // On the sound menu, every entry except ITEM_BACK toggles sound and swaps in the
          // matching menu, its sound entry plus back.
          soundOn = !soundOn;
          if (soundOn) {
            currentMenu = menuSoundOn;
          } else {
            currentMenu = menuSoundOff;
          }
          Engine.stopSounds();
          gameData.setSoundEnabled(soundOn);
        }
      } else if (screenId == 112) {
        if (currentMenu[selectedIndex] == ITEM_CONTINUE) {
          startMenuAnimation(1);
          nextScreen = 111;
          frameCounter = 0;
        } else if (selectedIndex == 1) {
          soundOn = !soundOn;
          if (soundOn) {
            currentMenu[1] = ITEM_SOUND_ON;
          } else {
            currentMenu[1] = ITEM_SOUND_OFF;
          }
          gameData.setSoundEnabled(soundOn);
        } else if (currentMenu[selectedIndex] == ITEM_MAIN_MENU) {
          prevScreen = screenId;
          nextScreen = 6;
          frameCounter = 0;
          // The empty grid seeds the wipe that screen 112 plays before returning to the main menu.
          resetGridEmpty();
        } else if (currentMenu[selectedIndex] == ITEM_HELP) {
          prevScreen = screenId;
          nextScreen = 115;
          frameCounter = 0;
          scrollOffset = 5;
          startMenuAnimation(1);
        }
      } else if (screenId == 18) {
        if (currentMenu[selectedIndex] == ITEM_BACK) {
          startMenuAnimation(1);
          nextScreen = 3;
          frameCounter = 0;
          showText(HINT_MAIN_MENU);
        } else {
          // Any choice other than back on the exit confirmation quits.
          MainMIDlet.quitApp();
        }
      }
    }
    if (isKeyPressed(131072)) {
      // Back closes the stats, help and about panels to the main menu, leaves the titles list for
      // the mode menu, and returns from in-game help to settings.
      if (screenId != 10 && screenId != 17 && screenId != 12) {
        if (screenId == 16) {
          startMenuAnimation(5);
          nextScreen = 8;
          frameCounter = 0;
        } else if (screenId == 115) {
          nextScreen = 112;
          frameCounter = 0;
        }
      } else {
        nextScreen = 3;
        frameCounter = 0;
      }
    }
    // The selection wraps: with 6 entries, up from 0 goes to 5 and down from 5 goes to 0. The
    // stats, help and about screens skip this.
    if (isKeyPressed(1)) {
      if (12 != screenId && screenId != 17 && screenId != 10) {
        lastSelected = selectedIndex;
        itemHighlight[lastSelected] = 3;
        if (selectedIndex == 0) {
          selectedIndex = currentMenu.length - 1;
        } else {
          selectedIndex--;
        }
      }
    } else if (isKeyPressed(2) && 12 != screenId && screenId != 17 && screenId != 10) {
      lastSelected = selectedIndex;
      itemHighlight[lastSelected] = 3;
      if (selectedIndex == currentMenu.length - 1) {
        selectedIndex = 0;
      } else {
        selectedIndex++;
      }
    }
    // Refreshes the talk panel text for the new selection on the menus that show a hint for each
    // entry.
    if (isKeyPressed(3)) {
      if (screenId == 3 && textIndex != selectedIndex) {
        showText(currentMenu[selectedIndex] - 1 + HINT_MAIN_MENU);
      }
      if (screenId == 8) {
        if (textIndex <= HINT_OPTIONS) {
          showText(selectedIndex + HINT_MODE_MENU);
          return;
        }
      } else {
        if (screenId == 11) {
          if (selectedIndex == 0) {
            showText(HINT_SOUND);
            return;
          }
          showText(HINT_OPTIONS);
          return;
        }
        if (screenId == 16 && textIndex <= HINT_STAGE_LOCKED) {
          showText(selectedIndex + HINT_TITLES_MENU);
        }
      }
    }
  }

  /**
   * Draws the talk panel with a different geometry and sprite position, then restores the previous
   * values. drawTalkPanel itself resets the panel top and height to their defaults unless gameData
   * is in state 100 or 101, with subState 0, and not paused, so the override only takes effect in
   * that case.
   */
  public static final void drawTalkPanelAt(int top, int height, int spriteX, int spriteY) {
    int savedTop = panelTop;
    int savedHeight = panelHeight;
    int savedSpriteX = talkSpriteX;
    int savedSpriteY = talkSpriteY;
    panelTop = top;
    panelHeight = height;
    talkSpriteX = spriteX;
    talkSpriteY = spriteY;
    drawTalkPanel();
    panelTop = savedTop;
    panelHeight = savedHeight;
    talkSpriteX = savedSpriteX;
    talkSpriteY = savedSpriteY;
  }

  /**
   * Each call draws the panel bars, steps the talking sprite, fills the map placeholders, reveals
   * two more characters of the current text, and draws the text and sprite. The panel geometry it
   * uses may be reset to the defaults first, as described for drawTalkPanelAt.
   */
  public static final void drawTalkPanel() {
    // without the more-games entry the main menu hints are shifted by one
    if (unlockUrl.equals("0")) {
      if (textIndex == 28) {
        textIndex = 29;
      }
      if (exitSelected && textIndex == 29) {
        textIndex = 30;
      }
    }
    exitSelected = false;
    if (gameData.state != 100 && gameData.state != 101 || gameData.subState != 0 || gameData.paused) {
      panelY = 320;
      panelTop = 252;
      panelHeight = 41;
    }
    graphics.setClip(0, 0, 240, 320);
    graphics.setColor(59, 60, 62);
    graphics.fillRect(0, panelTop, 240, 2);
    graphics.fillRect(0, panelTop + 4 + panelHeight, 240, 2);
    graphics.setColor(171, 180, 191);
    graphics.fillRect(0, panelTop + 2, 240, 2);
    graphics.setColor(154, 165, 185);
    graphics.fillRect(0, panelTop + 4, 240, panelHeight);
    graphics.setColor(113, 119, 131);
    graphics.fillRect(0, panelTop + 4 + panelHeight, 240, 2);
    // While textPhase is 0 the sprite alternates between actions 1 and 2, and while it is 1
    // between actions 3 and 4, switching each time the current action finishes. Any other current
    // action is replaced by the first action of the pair.
    if (textPhase == 0) {
      if (talkSprite.finished && talkSprite.action == 1) {
        talkSprite.setAction(2);
        talkSprite.finished = false;
      } else if (talkSprite.finished && talkSprite.action == 2) {
        talkSprite.setAction(1);
        talkSprite.finished = false;
      } else if (talkSprite.action != 2 && talkSprite.action != 1) {
        talkSprite.setAction(1);
      }
    } else if (textPhase == 1) {
      if (talkSprite.finished && talkSprite.action == 3) {
        talkSprite.setAction(4);
        talkSprite.finished = false;
      } else if (talkSprite.finished && talkSprite.action == 4) {
        talkSprite.setAction(3);
        talkSprite.finished = false;
      } else if (talkSprite.action != 3 && talkSprite.action != 4) {
        talkSprite.setAction(3);
      }
    }
    // '#' becomes the cursor's row plus 1 and '*' its column plus 1, so for cursor 0x201 they read
    // 3 and 2. The replacement changes hintText itself, so it happens only once per showText.
    if (screenId == 14 || screenId == 15) {
      hintText = hintText.replace('#', Integer.toString((cursor >> 8) + 1).charAt(0));
      hintText = hintText.replace('*', Integer.toString((cursor & 0xf) + 1).charAt(0));
      if (mode == 15 && gameData.levelLocked[stageToIndex(cursor)] == 2) {
        // '$' is replaced with the stage record.
        int markerPos = hintText.indexOf('$');
        // Type 1 records are whole numbers. Types 2 and 3 are seconds shown as m:ss, so 75.4
        // becomes 1:15 and 65.0 becomes 1:05. Only the first '$' is replaced.
        switch (stageData[cursor >> 8][cursor & 0xf][2]) {
          case 1:
            {
              int value = Integer.parseInt(gameData.getLevelRecord(stageToIndex(cursor)));
              if (markerPos != -1) {
                hintText = hintText.substring(0, markerPos) + value
                    + hintText.substring(markerPos + 1, hintText.length());
              }
              break;
            }
          case 2:
          case 3:
            {
              int index = stageToIndex(cursor);
              float seconds = Float.parseFloat(gameData.getLevelRecord(index));
              int minutes = (int) (seconds / 60.0F);
              if (minutes > 0) {
                seconds -= (float) (minutes * 60);
              }
              int wholeSeconds = (int) seconds;
              if (markerPos != -1) {
                if (wholeSeconds > 9) {
                  hintText = hintText.substring(0, markerPos) + minutes + ":" + wholeSeconds
                      + hintText.substring(markerPos + 1, hintText.length());
                  break;
                }
                hintText = hintText.substring(0, markerPos) + minutes + ":0" + wholeSeconds
                    + hintText.substring(markerPos + 1, hintText.length());
              }
              break;
            }
          default:
            break;
        }
      }
    }
    // Off the map the text comes straight from strings, and on the map from hintText. Two
    // characters appear per frame; when the count overshoots the length, it is clamped and the
    // sprite is set to action 0.
    if (screenId != 14 && screenId != 15) {
      if (revealCount < strings[textIndex].length()) {
        revealCount += 2;
      }
      if (revealCount > strings[textIndex].length()) {
        revealCount = strings[textIndex].length();
        talkSprite.setAction(0);
      }
    } else {
      if (revealCount < hintText.length()) {
        revealCount += 2;
      }
      if (revealCount > hintText.length()) {
        revealCount = hintText.length();
        talkSprite.setAction(0);
      }
    }
    if (screenId != 14 && screenId != 15) {
      smallFont.drawTextBox(graphics, strings[textIndex].substring(0, revealCount), 15, panelTop + 5, 160, 65,
          Graphics.TOP | Graphics.LEFT);
    } else {
      smallFont.drawTextBox(graphics, hintText.substring(0, revealCount), 15, panelTop + 5, 160, 65,
          Graphics.TOP | Graphics.LEFT);
    }
    talkSprite.draw(graphics, talkSpriteX, talkSpriteY);
  }

  /**
   * Draws one frame of a horizontal strip of equal cells by clipping to a single cell and shifting
   * the image left. For example, frame 3 with width 6 draws the strip 18 pixels left of x. The
   * clip is left set.
   */
  public static final void drawFrame(Image image, int frame, int width, int height, int x, int y) {
    graphics.setClip(x, y, width, height);
    graphics.drawImage(image, x - frame * width, y, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Starts typing string id from its first character, with the sprite on action 3. On the map
   * screens it copies the string into hintText, because drawTalkPanel rewrites that copy.
   */
  public static final void showText(int id) {
    revealCount = 0;
    textPhase = 1;
    talkSprite.setAction(3);
    textIndex = id;
    if (screenId == 14 || screenId == 15) {
      hintText = new String(strings[textIndex]);
    }
  }

  /**
   * Chooses the hint for the stage under the cursor. On the challenge map, a finished stage shows
   * a hint for its level type 0, 1 or 2 from GameConfig.levels, and any other type leaves the text
   * unchanged. On the stage map, an unlocked stage shows the finished hint, the last-row hint for
   * row 7, or the open hint. Everything else, including unfinished challenge stages, shows the
   * locked hint.
   */
  public static final void showLevelHint() {
    if (mode == 15 && gameData.levelLocked[stageToIndex(cursor)] == 2) {
      if (GameConfig.levels[stageToIndex(cursor)][0] == 0.0F) {
        showText(HINT_LEVEL_TYPE_0);
        return;
      }
      if (GameConfig.levels[stageToIndex(cursor)][0] == 1.0F) {
        showText(HINT_LEVEL_TYPE_1);
        return;
      }
      if (GameConfig.levels[stageToIndex(cursor)][0] == 2.0F) {
        showText(HINT_LEVEL_TYPE_2);
        return;
      }
    } else {
      if (mode == 14 && gameData.levelLocked[stageToIndex(cursor)] != 1) {
        if (gameData.levelLocked[stageToIndex(cursor)] == 2) {
          showText(HINT_LEVEL_DONE);
          return;
        }
        if (cursor >> 8 == 7) {
          showText(HINT_LAST_ROW);
          return;
        }
        showText(HINT_LEVEL_OPEN);
        return;
      }
      showText(HINT_STAGE_LOCKED);
    }
  }

  /**
   * Draws the results panel: the elapsed time rounded to the nearest second, the attempts, then a
   * target line chosen by the stage type in stageData [2]. Type 2 shows a target time, 1 a target
   * score and 3 a time limit. In stage mode the score line shows totalScore when it beats the
   * target.
   */
  public static final void drawResults() {
    drawPanel(20, 80, 198, 155);
    menuFont.drawText(graphics, strings[TEXT_RESULT_TITLE], 120, 90, Graphics.TOP | Graphics.HCENTER);
    smallFont.drawText(graphics, strings[TEXT_RESULT_TIME], 118, 120, Graphics.TOP | Graphics.RIGHT);
    smallFont.drawText(graphics, strings[TEXT_RESULT_COUNT], 118, 142, Graphics.TOP | Graphics.RIGHT);
    if (mode == 14) {
      smallFont.drawText(graphics, strings[TEXT_RESULT_NOTE], 130, 202, Graphics.TOP | Graphics.RIGHT);
    }
    // Adding 500 before dividing rounds to the nearest second: 61499 ms shows 01:01 and 61500 ms
    // shows 01:02.
    drawTime(graphics, (int) ((elapsedMillis + 500L) / 1000L), cronoFont, 122, 117, Graphics.TOP | Graphics.LEFT);
    cronoFont.drawText(graphics, "" + attempts, 122, 139, Graphics.TOP | Graphics.LEFT);
    if (stageData[cursor >> 8][cursor & 0xf][2] == 2) {
      smallFont.drawText(graphics, strings[TEXT_RESULT_TARGET_TIME], 118, 164, Graphics.TOP | Graphics.RIGHT);
      drawTime(graphics, stageData[cursor >> 8][cursor & 0xf][6], cronoFont, 122, 161, Graphics.TOP | Graphics.LEFT);
    } else if (stageData[cursor >> 8][cursor & 0xf][2] == 1) {
      smallFont.drawText(graphics, strings[TEXT_RESULT_TARGET_SCORE], 118, 164, Graphics.TOP | Graphics.RIGHT);
      if (mode == 14) {
        if (totalScore > stageData[cursor >> 8][cursor & 0xf][6]) {
          cronoFont.drawText(graphics, "" + totalScore, 122, 161, Graphics.TOP | Graphics.LEFT);
        } else {
          cronoFont.drawText(graphics, "" + stageData[cursor >> 8][cursor & 0xf][6],
              122, 161, Graphics.TOP | Graphics.LEFT);
        }
      } else {
        cronoFont.drawText(graphics, "" + stageData[cursor >> 8][cursor & 0xf][6],
            122, 161, Graphics.TOP | Graphics.LEFT);
      }
    } else if (stageData[cursor >> 8][cursor & 0xf][2] == 3) {
      smallFont.drawText(graphics, strings[TEXT_RESULT_TIME_LIMIT], 118, 164, Graphics.TOP | Graphics.RIGHT);
      drawTime(graphics, stageData[cursor >> 8][cursor & 0xf][6], cronoFont, 122, 161, Graphics.TOP | Graphics.LEFT);
    }
    graphics.setClip(0, 0, 240, 320);
    graphics.setColor(0);
    graphics.drawLine(30, 189, 198, 189);
    // A challenge run with both hintShown and hintAvailable set shows the record text and
    // images[13]. In stage mode, hintAvailable alone shows images[13].
    if (hintShown && hintAvailable && mode == 15) {
      smallFont.drawText(graphics, strings[TEXT_RESULT_RECORD], 120, 199, Graphics.TOP | Graphics.RIGHT);
      graphics.setClip(0, 0, 240, 320);
      graphics.drawImage(images[13], 150, 179, Graphics.TOP | Graphics.LEFT);
      return;
    }
    if (mode == 14 && hintAvailable) {
      graphics.setClip(0, 0, 240, 320);
      graphics.drawImage(images[13], 150, 179, Graphics.TOP | Graphics.LEFT);
    }
  }

  // Draws seconds as mm:ss.
  private static final void drawTime(Graphics g, int seconds, BitmapFont font, int x, int y, int anchor) {
    // Minutes and seconds are each padded to two digits, so 65 prints 01:05 and 600 prints 10:00.
    String text = "";
    int minutes = seconds / 60;
    int rest = seconds % 60;
    if (minutes < 10) {
      text += "0";
    }
    text += minutes + ":";
    if (rest < 10) {
      text += "0";
    }
    font.drawText(g, text + rest, x, y, anchor);
  }

  /**
   * Asks gameData to load saved progress, then builds the stage map. Rows sit 81 pixels apart: a
   * single stage is centred at x 120, a pair sits at 66 and 174, and a triple at 12, 120 and 228.
   * The flat index in [5] runs from 0 to 14 in row-then-column order, the same order in which
   * stageToIndex counts.
   */
  public static final void loadStageData(int newMode) {
    gameData.loadProgress();
    mode = newMode;
    stageData[0] = new int[1][8];
    stageData[1] = new int[2][8];
    stageData[2] = new int[3][8];
    stageData[3] = new int[2][8];
    stageData[4] = new int[2][8];
    stageData[5] = new int[2][8];
    stageData[6] = new int[2][8];
    stageData[7] = new int[1][8];
    // [0] = x, [1] = y of each stage on the map
    for (int row = 0; row < stageData.length; row++) {
      // stageTotal is increased by each row's length every time this method runs.
      stageTotal += stageData[row].length;
      if (stageData[row].length == 1) {
        stageData[row][0][1] = 81 * row;
        stageData[row][0][0] = 120;
      } else if (stageData[row].length == 2) {
        stageData[row][0][1] = 81 * row;
        stageData[row][0][0] = 66;
        stageData[row][1][1] = 81 * row;
        stageData[row][1][0] = 174;
      } else if (stageData[row].length == 3) {
        stageData[row][1][1] = 81 * row;
        stageData[row][1][0] = 120;
        stageData[row][0][1] = 81 * row;
        stageData[row][0][0] = 12;
        stageData[row][2][1] = 81 * row;
        stageData[row][2][0] = 228;
      }
    }
    for (int row = 0; row < stageData.length; row++) {
      for (int col = 0; col < stageData[row].length; col++) {
        // [3] is 0 only on the first row.
        if (row == 0) {
          stageData[row][col][3] = 0;
        } else {
          stageData[row][col][3] = 1;
        }
      }
    }
    stageData[0][0][5] = 0;
    stageData[1][0][5] = 1;
    stageData[1][1][5] = 2;
    stageData[2][0][5] = 3;
    stageData[2][1][5] = 4;
    stageData[2][2][5] = 5;
    stageData[3][0][5] = 6;
    stageData[3][1][5] = 7;
    stageData[4][0][5] = 8;
    stageData[4][1][5] = 9;
    stageData[5][0][5] = 10;
    stageData[5][1][5] = 11;
    stageData[6][0][5] = 12;
    stageData[6][1][5] = 13;
    stageData[7][0][5] = 14;
    // Stage types in [2]: drawResults prints a target score for type 1, a target time for type 2
    // and a time limit for type 3.
    stageData[0][0][2] = 1;
    stageData[1][0][2] = 2;
    stageData[1][1][2] = 1;
    stageData[2][0][2] = 2;
    stageData[2][1][2] = 3;
    stageData[2][2][2] = 2;
    stageData[3][0][2] = 1;
    stageData[3][1][2] = 1;
    stageData[4][0][2] = 3;
    stageData[4][1][2] = 2;
    stageData[5][0][2] = 1;
    stageData[5][1][2] = 1;
    stageData[6][0][2] = 2;
    stageData[6][1][2] = 1;
    stageData[7][0][2] = 3;
    // connector lines between stages on the map
    stageFlags = new int[8][][];
    stageFlags[0] = new int[1][5];
    stageFlags[1] = new int[2][5];
    stageFlags[2] = new int[3][5];
    stageFlags[3] = new int[2][5];
    stageFlags[4] = new int[2][5];
    stageFlags[5] = new int[2][5];
    stageFlags[6] = new int[2][5];
    stageFlags[7] = new int[1][5];
    stageFlags[0][0][1] = 256;
    stageFlags[0][0][2] = 257;
    stageFlags[1][0][1] = 512;
    stageFlags[1][0][2] = 513;
    stageFlags[1][0][4] = 257;
    stageFlags[1][1][1] = 513;
    stageFlags[1][1][2] = 514;
    stageFlags[1][1][4] = 257;
    stageFlags[2][0][2] = 768;
    stageFlags[2][0][4] = 513;
    stageFlags[2][1][3] = 512;
    stageFlags[2][1][1] = 768;
    stageFlags[2][2][1] = 769;
    stageFlags[3][0][0] = 1024;
    stageFlags[3][1][0] = 1025;
    stageFlags[4][0][0] = 1280;
    stageFlags[4][1][0] = 1281;
    stageFlags[4][1][1] = 1280;
    stageFlags[5][0][0] = 1536;
    stageFlags[5][1][0] = 1537;
    stageFlags[6][0][2] = 1792;
    stageFlags[6][1][1] = 1792;
  }

  /**
   * Draws one frame of a map. It eases the scroll, draws the connectors and the stage tiles with
   * their state overlays, then the row selector bar, the mode banner and the direction arrows.
   */
  private final void drawStageMap(Graphics g) {
    g.setClip(0, 0, 240, 320);
    g.setColor(0xFF0000);
    drawBackground();
    if (scrollTargetX != scrollX) {
      if (scrollX < scrollTargetX) {
        scrollX += 20;
        if (scrollX > scrollTargetX) {
          scrollX = scrollTargetX;
        }
      } else {
        scrollX -= 20;
        if (scrollX < scrollTargetX) {
          scrollX = scrollTargetX;
        }
      }
    }
    if (scrollTargetY != scrollY) {
      if (scrollY < scrollTargetY) {
        scrollY += 20;
        if (scrollY > scrollTargetY) {
          scrollY = scrollTargetY;
        }
      } else {
        scrollY -= 20;
        if (scrollY < scrollTargetY) {
          scrollY = scrollTargetY;
        }
      }
    }
    for (int row = 0; row < stageData.length; row++) {
      for (int col = 0; col < stageData[row].length; col++) {
        int x = stageData[row][col][0];
        int y = stageData[row][col][1];
        g.setColor(0xFFFFFF);
        g.setClip(0, 0, 240, 320);
        // Slot 0 draws a bar down to the next row, slots 1 and 2 draw elbows to the left and
        // right, and slots 3 and 4 draw straight links one stage width to the left or right.
        if (stageFlags[row][col][0] != 0) {
          g.fillRect(x + scrollX - 5, y + scrollY + 63, 10, 81);
        }
        if (stageFlags[row][col][1] != 0) {
          if (stageFlags[row][col][0] == 0) {
            g.fillRect(x + scrollX - 5 - 54, y + scrollY + 31, 54, 10);
            g.fillRect(x + scrollX - 5 - 54, y + scrollY + 31, 10, 81);
          } else {
            g.fillRect(x + scrollX - 5 - 54, y + scrollY + 31, 54, 10);
            g.fillRect(x + scrollX - 5 - 54, y + scrollY + 31, 10, 81);
            g.fillRect(x + scrollX + 5 - 108, y + scrollY + 31 + 81 - 5, 54, 10);
          }
        }
        if (stageFlags[row][col][2] != 0) {
          if (stageFlags[row][col][0] != 0) {
            g.fillRect(x + 5 + scrollX, y + scrollY + 31, 54, 10);
            g.fillRect(x + scrollX - 5 + 54, y + scrollY + 31, 10, 81);
            g.fillRect(x + scrollX - 5 - 108, y + scrollY + 31 + 81 - 5, 54, 10);
          } else {
            g.fillRect(x + scrollX + 5, y + scrollY + 31, 54, 10);
            g.fillRect(x + scrollX - 5 + 54, y + scrollY + 31, 10, 81);
          }
        }
        if (stageFlags[row][col][3] != 0) {
          g.fillRect(x + scrollX - 54, y + scrollY + 31, 54, 10);
        }
        if (stageFlags[row][col][4] != 0) {
          g.fillRect(x + scrollX, y + scrollY + 31, 54, 10);
        }
        x -= 27;
        g.setClip(x + scrollX, y + scrollY, 54, 63);
        // levelLocked is indexed by levelIndexAt(row, col) here, and by stageToIndex(cursor)
        // elsewhere. Both give the same flat index only while GameConfig.stageNumbers lists the
        // stages in row-then-column order.
        byte state = gameData.levelLocked[levelIndexAt(row, col)];
        // Locked stages, state 1, use column 0 of the tile strip. Other stages shift by their type
        // times 54 pixels to pick a column: every unlocked stage on the stage map, but only
        // finished ones on the challenge map.
        if (state != 1 && (state != 1 && screenId == 14 || state == 2)) {
          x -= stageData[row][col][2] * 54;
        }
        int drawX = x + scrollX;
        int drawY = y + scrollY;
        if (mode == 15) {
          g.drawImage(images[16], drawX, drawY, Graphics.TOP | Graphics.LEFT);
        } else {
          g.drawImage(images[3], drawX, drawY, Graphics.TOP | Graphics.LEFT);
        }
        // A finished challenge stage shows its row and column numbers as 6 by 6 digit frames.
        if (gameData.levelLocked[levelIndexAt(row, col)] == 2 && mode == 15) {
          drawFrame(numberImages[4], col + 1, 6, 6, drawX + 34 + stageData[row][col][2] * 54, drawY + 46);
          drawFrame(numberImages[4], row + 1, 6, 6, drawX + 16 + stageData[row][col][2] * 54, drawY + 46);
        }
        // In stage mode, images[17] overlays its first column on finished stages and its second
        // column on open ones. Locked stages get no overlay.
        if (mode == 14) {
          if (state != 1 && (state != 1 && screenId == 14 || state == 2)) {
            drawX += stageData[row][col][2] * 54;
          }
          g.setClip(drawX, drawY, 54, 63);
          if (gameData.levelLocked[levelIndexAt(row, col)] == 2) {
            g.drawImage(images[17], drawX, drawY, Graphics.TOP | Graphics.LEFT);
          } else if (gameData.levelLocked[levelIndexAt(row, col)] == 0) {
            g.drawImage(images[17], drawX - 54, drawY, Graphics.TOP | Graphics.LEFT);
          }
        } else {
          int index = levelIndexAt(row, col);
          if (gameData.levelLocked[levelIndexAt(row, col)] == 2 && screenId == 15) {
            // Challenge records: level types 0 and 2 are times, with 0.1 added when any part of a
            // tenth remains, before being split into minutes and seconds. For example, 59.95
            // becomes 60.05 and prints 1, 0 and 0. Type 1 is a whole-number record.
            switch ((int) GameConfig.levels[index][0]) {
              case 0:
              case 2:
                {
                  float seconds = Float.parseFloat(gameData.getLevelRecord(index));
                  float fraction = seconds * 10.0F - (int) (seconds * 10.0F);
                  if (fraction > 0.0F) {
                    seconds += 0.1F;
                  }
                  int minutes = (int) (seconds / 60.0F);
                  int rest = (int) seconds % 60;
                  DrawUtil.drawNumber(graphics, numberImages[4], minutes, drawX + 20 + stageData[row][col][2] * 54,
                      drawY + 54, 6, 6, 7, 0, false);
                  if (rest < 10) {
                    DrawUtil.drawNumber(graphics, numberImages[4], 0, drawX + 31 + stageData[row][col][2] * 54,
                        drawY + 54, 6, 6, 7, 0, true);
                    DrawUtil.drawNumber(graphics, numberImages[4], rest, drawX + 37 + stageData[row][col][2] * 54,
                        drawY + 54, 6, 6, 7, 0, true);
                    break;
                  }
                  DrawUtil.drawNumber(graphics, numberImages[4], rest, drawX + 31 + stageData[row][col][2] * 54,
                      drawY + 54, 6, 6, 7, 0, true);
                  break;
                }
              case 1:
                {
                  int value = Integer.parseInt(gameData.getLevelRecord(index));
                  DrawUtil.drawNumber(graphics, numberImages[4], value, drawX + 31 + stageData[row][col][2] * 54,
                      drawY + 54, 6, 6, 7, 0, false);
                  break;
                }
              default:
                break;
            }
          }
        }
      }
    }
    // Side bar x: arriving from the mode menu it starts at -20 and moves right 2 pixels per frame
    // until it reaches 2. When leaving for that menu, it moves left 2 pixels per frame from 2,
    // because handleStageInput has made prevScreen the map.
    int offset;
    if (prevScreen == 8) {
      offset = -20;
    } else {
      offset = 2;
    }
    if (nextScreen == 8) {
      offset -= frameCounter * 2;
    } else if (prevScreen == 8 && (offset += frameCounter * 2) > 2) {
      offset = 2;
    }
    g.setClip(0, 0, 240, 320);
    g.drawImage(images[4], offset, 30, 0);
    // Draws the band of images[5] for the cursor's row over images[4]; each row's band is 25
    // pixels tall.
    g.setClip(offset, 30 + (cursor >> 8) * 25, 30, 25);
    g.drawImage(images[5], offset, 30, 0);
    g.setClip(0, 0, 240, 21);
    g.drawImage(headerImage, 0, 0, 0);
    // The two maps show different bands of gamemode.png, with the stage map drawing it 20 pixels
    // higher.
    if (screenId == 14) {
      graphics.setClip(0, 0, 240, offset + 20);
      graphics.drawImage(images[12], 120, -20 + offset, Graphics.TOP | Graphics.HCENTER);
    } else if (screenId == 15) {
      graphics.setClip(0, 0, 240, offset + 20);
      graphics.drawImage(images[12], 120, offset, Graphics.TOP | Graphics.HCENTER);
    }
    // Arrows appear only once the scroll has settled and the map is not being left, one for each
    // direction the cursor can still move.
    if (nextScreen != 8 && scrollTargetX == scrollX && scrollTargetY == scrollY) {
      g.setClip(0, 0, 240, 320);
      if ((cursor & 0xff) != stageData[cursor >> 8].length - 1) {
        g.drawImage(arrowImages[1], 151, 129, Graphics.VCENTER | Graphics.LEFT);
      }
      if ((cursor & 0xff) != 0) {
        g.drawImage(arrowImages[0], 69, 129, Graphics.VCENTER | Graphics.LEFT);
      }
      if (cursor >> 8 != 0) {
        g.drawImage(arrowImages[3], 113, 77, 0);
      }
      if (cursor >> 8 != stageData.length - 1) {
        g.drawImage(arrowImages[2], 113, 164, 0);
      }
    }
  }

  // The cursor keeps the row in the high byte and the column in the low byte.
  private final void handleStageInput() {
    // Down: row 7 holds one stage, so the column becomes 0 there. Column 2 exists only in row 2,
    // so it becomes 1 in the row below. Past the last row, the cursor stays on row 7. For example,
    // 0x202 moved down gives 0x301.
    if (isKeyPressed(2)) {
      cursor += 256;
      if (cursor >> 8 == 7) {
        cursor &= 0xff00;
      } else if ((cursor & 0xff) == 2) {
        cursor--;
      }
      if (cursor >> 8 >= stageData.length) {
        cursor = stageData.length - 1 << 8;
      }
      if (cursor >> 8 >= stageData.length) {
        cursor = stageData.length - 1 << 8;
      }
    } else if (isKeyPressed(1)) {
      // Up: row 0 has one stage, so the column is dropped there; otherwise column 2 becomes 1. For
      // example, 0x202 moved up gives 0x101, and 0x101 moved up gives 0.
      int previous = cursor;
      cursor = (cursor >> 8) - 1;
      if (cursor < 0) {
        cursor = 0;
      }
      cursor <<= 8;
      if (cursor >> 8 != 0) {
        if ((previous & 0xff) == 2) {
          previous = 1;
        }
        cursor |= previous & 0xff;
      }
    } else if (isKeyPressed(8)) {
      // Right and left stay within the stages of the current row.
      if ((cursor & 0xff) < stageData[cursor >> 8].length - 1) {
        cursor++;
      }
    } else if (isKeyPressed(4) && (cursor & 0xff) != 0) {
      cursor--;
    }
    // Any key finishes the current scroll at once and aims the new one so that the selected stage
    // sits at x 120, y 97. For example, row 2, column 0 at (12, 162) gives a target of (108, -65).
    if (anyKeyPressed()) {
      try {
        scrollX = scrollTargetX;
        scrollY = scrollTargetY;
        int x = stageData[cursor >> 8][cursor & 0xf][0];
        int y = stageData[cursor >> 8][cursor & 0xf][1];
        scrollTargetX = 120 - x;
        scrollTargetY = 97 - y;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    // 15 covers all four direction bits, so any move refreshes the hint.
    if (isKeyPressed(15)) {
      if (gameData.levelLocked[stageToIndex(cursor)] != 1) {
        showLevelHint();
        return;
      }
      showText(HINT_STAGE_LOCKED);
      return;
    }
    // Select starts an open stage on the stage map, or a finished stage on either map. Locked
    // stages ignore the key.
    if (isKeyPressed(1114112)) {
      byte state = gameData.levelLocked[stageToIndex(cursor)];
      if (state == 0 && screenId == 14 || state == 2) {
        changeScreen(9);
      }
      return;
    }
    // Back sends the map down off screen, and render finishes the return to the mode menu after 20
    // frames.
    if (isKeyPressed(131072)) {
      scrollTargetY = 320;
      prevScreen = screenId;
      nextScreen = 8;
      selectedIndex = 0;
      showText(HINT_MODE_MENU + selectedIndex);
      frameCounter = 0;
    }
  }

  /**
   * Adds value at the head and returns true, or drops it and returns false when five values are
   * already waiting.
   */
  public static final boolean enqueueEvent(int value) {
    if ((queueHead + 1) % 6 == queueTail) {
      return false;
    }
    eventQueue[queueHead] = value;
    queueHead = (queueHead + 1) % 6;
    return true;
  }

  // takes the oldest queued event, or -1 when the queue is empty
  public static final int dequeueEvent() {
    if (queueHead == queueTail) {
      return -1;
    }
    int value = eventQueue[queueTail];
    queueTail = (queueTail + 1) % 6;
    return value;
  }

  /**
   * Copies this frame's pressed and held bits from Engine and detects a quick repeat. holdTimer
   * counts frames since the last fresh press; pressing the same bits again within fewer than 4
   * frames sets tapKeys and clears lastKeysDown, so a third press starts a new pair. Example: a
   * press on frame 10 and again on frame 12 gives holdTimer 2 and a tap. tapKeys clears on the
   * next frame without a press.
   */
  public static final void readInput() {
    keysDown = Engine.keysPressed;
    keysHeld = Engine.keysHeld;
    holdTimer++;
    if (keysDown != 0) {
      // the same key pressed again within a few frames counts as a double tap
      if (lastKeysDown != 0 && holdTimer < 4 && lastKeysDown == keysDown) {
        tapKeys = keysDown;
        lastKeysDown = 0;
        return;
      }
      holdTimer = 0;
      tapKeys = 0;
      lastKeysDown = keysDown;
      return;
    }
    if (tapKeys != 0) {
      tapKeys = 0;
    }
  }

  public static final boolean isKeyHeld(int mask) {
    if ((keysHeld & mask) != 0) {
      return true;
    }
    return false;
  }

  public static final boolean anyKeyPressed() {
    if (keysDown != 0) {
      return true;
    }
    return false;
  }

  /**
   * True when any bit of mask was pressed this frame, so combined masks such as 15 or 1114112
   * match any one of their keys.
   */
  public static final boolean isKeyPressed(int mask) {
    if ((keysDown & mask) != 0) {
      return true;
    }
    return false;
  }

  /**
   * Sets the key's bit in keyState and queues the whole resulting bit set. Unknown codes add no
   * bit but still queue, and a full queue drops the event.
   */
  public static final void pressKey(int keyCode) {
    int mask = keyCodeToMask(keyCode);
    keyState |= mask;
    enqueueEvent(keyState);
  }

  /**
   * Clears the key's bit and queues the resulting bit set.
   */
  public static final void releaseKey(int keyCode) {
    keyState &= ~keyCodeToMask(keyCode);
    enqueueEvent(keyState);
  }

  /**
   * Maps key codes to bits. The numeric keys 2, 8, 4, 6 and 5 share their bits with codes -1 to
   * -5, so either key of each pair sets the same bit. Codes with no entry give 0.
   */
  public static final int keyCodeToMask(int keyCode) {
    switch (keyCode) {
      case -7:
        return 131072;
      case -6:
        return 65536;
      case -5:
      case Canvas.KEY_NUM5:
        return 1048576;
      case -4:
      case Canvas.KEY_NUM6:
        return 8;
      case -3:
      case Canvas.KEY_NUM4:
        return 4;
      case -2:
      case Canvas.KEY_NUM8:
        return 2;
      case -1:
      case Canvas.KEY_NUM2:
        return 1;
      case Canvas.KEY_POUND:
        return 32768;
      case Canvas.KEY_STAR:
        return 16384;
      case Canvas.KEY_NUM0:
        return 16;
      case Canvas.KEY_NUM1:
        return 32;
      case Canvas.KEY_NUM3:
        return 128;
      case Canvas.KEY_NUM7:
        return 2048;
      case Canvas.KEY_NUM9:
        return 8192;
      default:
        return 0;
    }
  }

  /**
   * Draws the left and right soft key labels on the bottom line, skipping any side passed -1. The
   * right label is right-aligned within 238 pixels.
   */
  public static final void drawSoftKeys(int left, int right) {
    graphics.setClip(0, 280, 240, 40);
    if (left != -1) {
      menuFont.drawTextBox(graphics, strings[left], 2, 320 - menuFont.lineHeight - 3, 240, menuFont.lineHeight,
          Graphics.TOP | Graphics.LEFT);
    }
    if (right != -1) {
      menuFont.drawTextBox(graphics, strings[right], 0, 320 - menuFont.lineHeight - 3, 238, menuFont.lineHeight,
          Graphics.TOP | Graphics.RIGHT);
    }
  }
}
