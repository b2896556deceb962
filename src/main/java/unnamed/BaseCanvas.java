package unnamed;

/**
 * Base of GameScreen: the text ids, i.e. line numbers of /res/common/txt.lang (first line = id 0).
 * GameScreen.strings and BallGameScreen.texts are both loaded from that file.
 */
public class BaseCanvas {
    // Main menu items must be 1..7 in menuStartFull order, so that id - 1 + HINT_MAIN_MENU is the
    // hint of the item (drawTalkPanel maps 28 to 29 and 29 to 30 when "more games" is hidden).
    public static final int ITEM_PLAY = 1;
    public static final int ITEM_SCORES = 2;
    public static final int ITEM_OPTIONS = 3;
    public static final int ITEM_HELP = 4;
    public static final int ITEM_MORE_GAMES = 5;
    public static final int ITEM_ABOUT = 6;
    public static final int ITEM_EXIT = 7;
    public static final int ITEM_STAGE_MODE = 8;
    public static final int ITEM_CHALLENGE_MODE = 9;
    public static final int ITEM_TITLES = 10;
    public static final int ITEM_BACK = 11;
    public static final int ITEM_TITLE_LOCKED = 12;
    // pause menu: continue, sound, help, back to the main menu
    public static final int ITEM_CONTINUE = 13;
    public static final int ITEM_SOUND_OFF = 14;
    public static final int ITEM_SOUND_ON = 15;
    public static final int ITEM_MAIN_MENU = 16;
    public static final int ITEM_YES = 17;
    /**
     * Soft keys reuse the item texts where the word is the same.
     */
    public static final int SOFTKEY_YES = ITEM_YES;
    public static final int SOFTKEY_NO = 18;
    public static final int SOFTKEY_SELECT = 19;
    public static final int SOFTKEY_BACK = ITEM_BACK;
    public static final int TEXT_SOUND_QUESTION = 20;
    public static final int TEXT_PRESS_KEY = 21;
    public static final int TEXT_STATS_PROGRESS = 22;
    public static final int TEXT_STATS_PROGRESS_NOTE = 23;
    // 24..30: one hint per item of menuStartFull; no other talk-panel text may be 28 or 29
    public static final int HINT_MAIN_MENU = 24;
    public static final int TEXT_STATS_LEVELS = 31;
    public static final int TEXT_STATS_LEVELS_NOTE = 32;
    public static final int TEXT_STATS_RECORD = 33;
    public static final int TEXT_STATS_UNLOCKS = 34;
    public static final int TEXT_ABOUT = 35;
    public static final int TEXT_HELP = 36;
    public static final int TEXT_RESULT_TITLE = 37;
    public static final int TEXT_RESULT_TIME = 38;
    public static final int TEXT_RESULT_COUNT = 39;
    // 40..42: label of the third result value for modes 0 speed, 1 defense, 2 limit
    public static final int TEXT_RESULT_TARGET_TIME = 40;
    public static final int TEXT_RESULT_TARGET_SCORE = 41;
    public static final int TEXT_RESULT_TIME_LIMIT = 42;
    public static final int TEXT_RESULT_NOTE = 43;
    public static final int TEXT_RESULT_RECORD = 44;
    // 47..51: the five title names in playerTitle order; below 256, as titleItems packs them
    public static final int FIRST_TITLE_TEXT = 47;
    public static final int HINT_MODE_MENU = 56;
    /**
     * 59, the fourth hint after HINT_MODE_MENU.
     */
    public static final int HINT_OPTIONS = HINT_MODE_MENU + 3;
    /**
     * 26, the main-menu hint of ITEM_OPTIONS: ITEM_OPTIONS - 1 + HINT_MAIN_MENU.
     */
    public static final int HINT_SOUND = HINT_MAIN_MENU + 2;
    public static final int HINT_TITLES_MENU = 60;
    // Stage map hints: '#' becomes the row, '*' the column and '$' the record.
    public static final int HINT_STAGE_LOCKED = 65;
    public static final int HINT_LEVEL_TYPE_0 = 66;
    public static final int HINT_LEVEL_TYPE_1 = 67;
    public static final int HINT_LEVEL_TYPE_2 = 68;
    public static final int HINT_LEVEL_DONE = 69;
    public static final int HINT_LAST_ROW = 70;
    public static final int HINT_LEVEL_OPEN = 71;

    // Level intros by stage: 72..86 for mode 14, and for mode 15 one text per stage type (87..89).
    public static final int[] stageNameIds = new int[15];
    public static final int[] stageDescIds = new int[15];
    // tutorial pages 0..11
    public static final int[] tutorialTextIds = new int[12];

    // BallGameScreen boxes
    public static final int TEXT_WIN_TITLE = 45;
    /**
     * Shares ids 40..42 with the result labels, so mode m reads id 40 + m.
     */
    public static final int modeNameBase = TEXT_RESULT_TARGET_TIME;
    public static final int TEXT_AWARD_TITLE = 46;
    // the fail box: title, second line, and the soft keys (left retries, right goes back)
    public static final int TEXT_FAIL_TITLE = 52;
    public static final int TEXT_FAIL_NOTE = 53;
    public static final int SOFTKEY_RETRY = 54;
    public static final int SOFTKEY_SKIP = 55;

    static {
        // Reading GameConfig.levels here makes GameConfig initialise first, so its table must not
        // depend on these ids.
        for (int i = 0; i < 15; i++) {
            // 72..86, one name per stage in stage order.
            stageNameIds[i] = 72 + i;
            // 87 plus the stage type cast to int; types 0..2 give 87..89, and any other type would
            // read an unrelated text.
            stageDescIds[i] = 87 + (int) GameConfig.levels[i][0];
        }
        for (int i = 0; i < 12; i++) {
            // 90..101, the tutorial pages in order.
            tutorialTextIds[i] = 90 + i;
        }
    }
}
