/*
 * Runs one ball-matching level and its popups as a byte state machine: update advances `state`
 * once per tick from polled Input, and draw renders the frame for the same state value. In play
 * (state 104), updateGame drives spawning, the camera, the cannon, the balls, the SceneManager
 * particles and the timers. onWin and onFail move into the win chain (80–90) or the fail chain
 * (106–108), and both end by saving progress and handing control back to GameScreen. Assets arrive
 * piecemeal through loadAssets steps, and the reset done in state 103 needs the balls, cannon,
 * sceneManager and camera those steps create. Level tuning comes from a GameConfig.levels row,
 * while records, unlocks and titles live in arrays persisted through SaveStore.
 */
package unnamed;

import demo.MainMIDlet;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏核心场景
 *
 * 负责游戏状态更新与画面渲染，游戏画面限制在 Screen 区域内
 */
public final class BallGameScreen implements GameListener {

    //游戏各模式定义
    private static final byte MODE_SPEED = 0;  //速度模式
    private static final byte MODE_DEFENSE = 1;//防御模式
    private static final byte MODE_LIMIT = 2;  //极限模式

    //按键组合
    private final int[] maskStart = new int[]{16384, 32768, 32, 32768};
    /**
     * These arrays go to Input.pressed. maskStart is checked in every state and unlocks all
     * levels. maskPause wins the level outright and maskSelect queues award 3, but both only while
     * state is 104. maskDebug toggles debug mode during play.
     */
    private final int[] maskPause = new int[]{16384, 32768, 1, 32768};
    private final int[] maskSelect = new int[]{16384, 32768, 128, 32768};
    private final int[] maskDebug = new int[]{16384, 32768, 16, 32768};

    /**
     * Textures load from resRoot in loadTextures; fonts, text, images, sprites and sounds all load
     * from commonRes.
     */
    public static String resRoot = "/res";
    public static String commonRes = "/res/common";
    /**
     * The viewport is stored statically by setViewport so other classes can read it; centerX is
     * half the width measured from the view's left edge, not an absolute x.
     */
    public static int viewX;
    public static int viewY;
    public static int viewWidth;
    public static int viewHeight;
    public static int centerX;
    //main game state
    public byte state;
    /**
     * pause saves the current state here and restoreState puts it back.
     */
    private byte prevState;
    /**
     * This is the state that 108 moves to once its closing animation ends: 103 to retry the level,
     * or 90 to leave.
     */
    private byte nextState;

    public static final Helper sharedHelper = new Helper();

    //公用字体
    public Font debugFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    //渲染器
    public Renderer2 renderer = Factory.createRenderer();
    /**
     * Supplies ball type and side in spawnBall.
     */
    public Random random = new Random();
    /**
     * Created once in load step 20 and kept across levels; resetLevel resets it, and cannonIndex
     * is passed to its update and render.
     */
    public SceneManager sceneManager;
    /**
     * Checked only by playSoundEvent; stopSoundEvent stops players whatever this flag holds.
     */
    public static boolean soundEnabled = false;

    //球体参数
    public static float ballRadius = 0.64f;
    /**
     * A fixed pool of 50 balls. spawnBall reuses the first inactive slot, and sortBalls reorders
     * the active ones each frame, so a slot index does not follow one ball between frames.
     * resetLevel hands slot 49 to the cannon as its cursor.
     */
    public Ball[] balls = new Ball[50];
    /**
     * Holds one instance per pool slot through ballMeshIds[slot]; drawWorld hides the instance
     * when the slot's ball is inactive or is a coin (type 5).
     */
    public MeshBatch ballMesh;
    public int[] ballMeshIds;
    /**
     * Has 7 instances; drawWorld indexes coinMeshIds by a running count of active type-5 balls, so
     * at most seven coins can be drawn in one frame.
     */
    public MeshBatch coinMesh;
    public int[] coinMeshIds;
    public Board cannon;//炮台

    public static float scaleFactor = 1.0f;
    /**
     * Created in load step 10. drawWorld resets its perspective every frame, and updateCamera aims
     * it from cameraEye at the origin with +z up.
     */
    public Camera2 camera;
    /**
     * Rewritten on every updateCamera call from a rotated base eye; updateCannon and updateBalls
     * pass it on to the cannon and the balls.
     */
    public float[] cameraEye = new float[]{0.0f, -16.73f, 10.0f};
    public float[] cameraTarget = new float[]{0.0f, 0.0f, 0.0f};
    public float[] cameraUp = new float[]{0.0f, 0.0f, 1.0f};
    /**
     * A scratch matrix, reset to identity at each use in updateCamera.
     */
    private Matrix2 matrix = Factory.identity();
    /**
     * curX and curY are the rotation angles actually applied; updateCamera eases them toward
     * targetX (±20) and targetY (±10) by a quarter of the gap per call.
     */
    private float curX = 20.0f;
    private float targetX = 20.0f; //旋转角度X
    private float curY = 10.0f;
    private float targetY = 10.0f; //旋转角度Y
    /**
     * Scratch vector that updateCamera loads with the base eye and transforms.
     */
    public Vec3 vector = new Vec3();
    /**
     * Scales each cannonPositions row when updateCamera copies it into cannonPos, and scales the
     * midpoint used to pick a row.
     */
    public static float worldScale = 1.0f;
    /**
     * Overwritten from cannonPositions[cannonIndex] times worldScale whenever a direction key
     * changes cannonIndex; the initial value equals row 1.
     */
    public float[] cannonPos = new float[]{4.483f, -16.73f, 10.0f};
    //炮台位置
    public float[][] cannonPositions = new float[][]{
            {-4.483f, -16.73f, 10.0f},
            {4.483f, -16.73f, 10.0f},
            {-3.97f, -18.67f, 21.33f},
            {3.97f, -18.67f, 21.33f}
    };
    /**
     * Selects one of the four cannonPositions rows and is passed to sceneManager; resetLevel sets
     * it back to 3.
     */
    public int cannonIndex = 3;

    //纹理图
    public Geometry texture1;
    /**
     * drawWorld switches texture2 to texture 2 only around sceneManager.render and then restores
     * whatever was set before.
     */
    public Geometry texture2;

    /**
     * Built in load step 30, one per ground image; drawWorld blits groundImages[mode] directly
     * instead.
     */
    public GroundMesh[] groundMeshes = new GroundMesh[3];
    public Image[] groundImages = new Image[3];

    /**
     * Set by pause. While true, state 104 skips updateGame and state 101 hides the tutorial
     * sprite. resume, restoreState and the end of state 102 clear it.
     */
    boolean paused = false;
    // read by GameScreen.drawTalkPanel; no sub-state is set, so it stays 0
    public int subState;

    //画面震动
    public boolean shaking;
    /**
     * drawWorld adds shakeX and shakeY to the play-area clip, stepping them through +3 x, -3 x, +3
     * y and -3 y after detonateBomb sets `shaking`.
     */
    public int shakeX;
    public int shakeY;
    public int shakeStep;
    /**
     * Each draw in states 84 and 85 translates by (-n, n) while this is positive and then
     * decrements it, so a value of 2 jolts the panel over two frames.
     */
    public int cutsceneShift;

    //UI图像
    public Image uiTop;
    public Image uiBottom;
    public Image wantedBallImage;
    public Image wantedBallLight;
    public Image levelModeImage;
    public Image fireTimebar;
    public Image timebar;
    /**
     * drawTimer treats this strip as 12 equal cells: digits 0–9, then cells 10 and 11 used as the
     * two separators.
     */
    public Image timeDigits;
    public Image timeDigitsGrey;
    public Image timeMicro;
    public Image timeMicroGrey;
    public Image scoreBig;
    public Image scoreSmall;
    public Image scoreDigits;
    public Image scoreDigitsGrey;
    public Image bombIcon;
    public Image bombIconLight;
    public Image missionNumbers;
    public Image bombNumbers;
    public Image missionIcon;
    public Image scoreBar;
    public Image scoreBarLimit;
    public Image scoreLight;
    //顶部背景图像
    public Image[] groundUpImages;

    /**
     * The level's play mode: 0 speed, 1 defense, 2 limit, taken from column 0 of the level row. It
     * also indexes groundImages, groundUpImages, a third of levelModeImage and texts[modeNameBase
     * + mode], so it has to stay in 0..2; debugAdjust wraps it to keep that.
     */
    private int mode;

    //初始化关卡配置
    private int targetBallCount = 30;//目标收集球数
    /**
     * These starting values for the tuning fields hold only until startLevel calls
     * applyLevelConfig, which overwrites all nine from the level row; debugAdjust can change them
     * afterwards.
     */
    public float ballSpeed = 3f;//配置的球飞行速度
    public int runLength = 3;
    //球的颜色种类
    public int ballTypes = 3;
    //出球间隔时间
    public float shotInterval = 2f;
    //每轴最大球数
    public int ballsPerAxis = 7;
    //总时间
    private float totalTime = 60f;
    /**
     * Seconds per bomb charge. updateTimers counts bombTimer down from it, and drawHud fills the
     * bomb icon in the proportion bombTimer / bombTime.
     */
    private float bombTime = 10f; //加一个炸弹的时间

    //保存数据
    //关卡状态，0 = 已开启, 1 = 未开启, 2 = 已完成
    public byte[] levelLocked = new byte[GameConfig.levels.length];

    /**
     * 奖励称号状态，1 = 未获得, 0 = 已获得
     * 0 完成第14关
     * 1 速度模式破纪录3次
     * 2 极限模式破纪录3次
     * 3 防御模式破纪录3次
     * 4 完成全部关卡
     */
    public byte[] playerTitle = new byte[5];
    /**
     * 挑战模式统计
     * 0 破纪录次数
     * 1 进入次数
     */
    public int[] challengeTimes = new int[]{0, 0};

    /**
     * Holds Integer indices into playerTitle queued since the last reset. When it is non-empty,
     * the win chain passes through states 87–89, and state 88 prints each one as text
     * FIRST_TITLE_TEXT + index.
     */
    private Vector pendingAwards = new Vector();
    /**
     * Set by recordResult; in state 84 it decides whether the new-record panel (state 85) appears
     * before the result panel closes.
     */
    private boolean newRecord = false;
    /**
     * Counts new records per level, capped at 3 by recordResult; checkAwards grants the mode's
     * title when the current level's count reaches 3.
     */
    private byte[] breakRecords = new byte[GameConfig.levels.length];
    /**
     * Holds each level's record as text: elapsed seconds for speed, survival seconds for limit, an
     * integer score for defense. The constructor fills it with empty strings and loadProgress
     * replaces them with GameConfig.defaultRecords. drawHud parses the entry in GameScreen.mode
     * 15, so it must hold a number there.
     */
    private String[] levelRecords;

    //debug模式的菜单行数
    private int menuCount = 9;
    //debug模式的指针位置
    private int debugIndex;

    //消球数量
    private int hitCount = 0;
    //消除的指定类型球数
    private int matchCount = 0;
    //计数的球类型
    public int ballType = 2;
    //收集进度
    private int ballsInGoal = 0;

    /**
     * Counts down from totalTime in speed and defense, but up from 0 in limit mode, where it is
     * the time survived. The HUD bar, the timers, the result panel and recordResult all read it
     * with that split.
     */
    private float remainingTime;
    /**
     * Raised only by addBonus, in steps of 10 * 2^(level - 1).
     */
    private int score;//得分
    private int bombFlashFrames = -1;

    /**
     * Capped at 9 by updateTimers and spent one at a time by detonateBomb; drawHud prints it in a
     * single 5-pixel cell.
     */
    private int bombCharges;//可用炸弹数
    /**
     * Seconds left until the next charge; it restarts at bombTime each time a charge is added.
     */
    private float bombTimer;//加炸弹时间
    /**
     * Set to 6 when a charge is added and lowered by 1 per update. While it is positive, drawHud
     * alternates the plain and lit icons by its parity.
     */
    private float bombFlash;//炸弹图标闪烁帧数

    //音效
    public static SoundPlayer soundMenu;
    /**
     * Static players created in load steps 80 and 85. playSoundEvent and stopSoundEvent address
     * them by ids 0–6 in declaration order: menu, snap, particle, explosion, bomb, win, fail.
     */
    public static SoundPlayer soundSnap; //落子声
    public static SoundPlayer soundParticle; //粒子声
    public static SoundPlayer soundExplosion; //爆炸声
    public static SoundPlayer soundBomb; //放炸弹声
    public static SoundPlayer soundWin; //胜利音效
    public static SoundPlayer soundFail; //失败音效

    //教程动画
    public SpriteSheet tutorialSprite;
    //杯子动画
    public SpriteSheet cupSprite;
    /**
     * Advanced by one key in state 101 up to 11. Steps below 10 also set the tutorial sprite
     * frame, and draw shows the text for each newly reached step.
     */
    private int tutorialStep = 0;
    /**
     * After resetLevel this is false only in GameScreen.mode 14. While it is false on level 0,
     * states 100 and 101 run the tutorial instead of the stage panel.
     */
    public boolean tutorialDone = false;
    //当前显示教学序号
    private int tutorialShown = -1;
    //按键图标
    public Image[] keyImages;

    /**
     * Renders the overlay in states 1 and 24; it is given this instance when constructed.
     */
    public GameScreen hudLayer = new GameScreen(this);

    /**
     * One frame counter shared by every timed state; most transitions reset it to 0. draw uses it
     * for the panel animations: 15 frames to open, 8 to close.
     */
    private int stateTimer;
    private Image resultImage;
    private Image breakRecordImage;
    private Image titleImage;
    private TextLoader textLoader = new TextLoader();

    public BitmapFont smallFont;
    public BitmapFont menuFont;
    public BitmapFont cronoFont;
    /**
     * Localised strings loaded from txt.lang, indexed by the BaseCanvas text ids and id tables.
     */
    public String[] texts;

    /**
     * Stage-panel geometry computed in state 103 from the wrapped stage text; states 100, 101,
     * 102, 86 and 89 draw with it.
     */
    public int panelX;
    public int panelY;
    public int panelWidth;
    public int panelHeight;
    /**
     * Set by startLevel; it indexes GameConfig.levels, levelRecords, breakRecords, levelLocked,
     * GameConfig.stageNumbers and the BaseCanvas stage text tables.
     */
    public int levelIndex = 0;
    /**
     * These are count-up values for the result panels, cleared by resetLevel. State 84 moves each
     * one a twentieth of its final value per draw, and state 85 moves them by fixed steps; both
     * clamp at the final value.
     */
    private float displayedTime = 0.0f;
    private int displayedHits = 0;
    private int displayedScore = 0;
    /**
     * A 0..7 flame tick. The frame shown is animFrame / 2, so each of the four flame frames holds
     * for two draws.
     */
    public int animFrame = 0;
    /**
     * Decremented on each HUD draw and wrapped to the bar image's width; the bar is drawn as two
     * pieces split at this offset, which makes it scroll.
     */
    public int bombScroll = 0;//进度条滚动偏移
    /**
     * addBonus sets this to 1 and updateTimers runs it down by dt. The bonus number draws large
     * while the timer is above bonusThreshold (the first sixth of a second) and small after that.
     */
    private float bonusTimer = 0.0f;
    private float bonusThreshold = 0.0f;
    private int bonusLevel = 0;
    /**
     * Accumulates dt. It returns to 0 whenever a ball spawns, so any time past shotInterval is
     * dropped.
     */
    private float spawnTimer = 0.0f;

    /**
     * Loads the text table and the three bitmap fonts at once; everything else waits for
     * loadAssets. State 0 makes the first update call GameScreen.loadResources.
     */
    public BallGameScreen() {
        //初始化
        texts = textLoader.load(commonRes + "/txt.lang");
        smallFont = new BitmapFont(new DataInputStream(getClass().getResourceAsStream(commonRes + "/fontSmall.ssf")));
        menuFont = new BitmapFont(new DataInputStream(getClass().getResourceAsStream(commonRes + "/fontMenu.ssf")));
        cronoFont = new BitmapFont(new DataInputStream(getClass().getResourceAsStream(commonRes + "/fontCrono.ssf")));
        state = 0;
        levelRecords = new String[GameConfig.levels.length];
        for (int i = 0; i < levelRecords.length; i++) {
            levelRecords[i] = "";
        }
    }

    /**
     * 设置视图区域
     *
     * @param x      x
     * @param y      y
     * @param width  宽
     * @param height 高
     */
    public final void setViewport(int x, int y, int width, int height) {
        // Stores the view in the statics, then narrows Screen to the play area between a 56-pixel
        // top bar and a 36-pixel bottom bar. For example, height 320 at y 0 gives a 228-pixel area
        // starting at y 56. Screen's x is set to 0 whatever x is passed.
        viewX = x;
        viewY = y;
        viewWidth = width;
        viewHeight = height;
        centerX = viewWidth / 2;
        //游戏画面区域去掉顶部56和底部36像素
        Screen.setBounds(0, y + 56, width, height - 56 - 36);
    }

    /**
     * main update self-loop method
     *
     * @param dt delta time for interval
     */
    public final void update(float dt) {
        // Polls input once per tick; every check below reads this snapshot, and each mask match is
        // followed by Input.consume.
        Input.poll();

        // Checked in every state: the start mask sets every level to 0, which the levelLocked
        // comment lists as opened.
        if (Input.pressed(maskStart)) {
            Input.consume();
            for (int i = 0; i < levelLocked.length; i++) {
                levelLocked[i] = 0;
            }
        }

        // These two masks act only during play. One ends the level as won; the other queues award
        // index 3 for the award panel.
        if (state == 104) {
            if (Input.pressed(maskPause)) {
                //直接过关
                Input.consume();
                onWin();
            }
            if (Input.pressed(maskSelect)) {
                Input.consume();
                pendingAwards.addElement(new Integer(3));
            }
        }

        // Win chain: 80 → 81 (15 frames, then a key) → 82 (close, 8) → 83 (open, 15) → 84 (result,
        // key) → 85 (new record, key) or 86 (close, 8) → 87–89 for awards, or straight to 90. Fail
        // chain: 106 → 107 → 108 → 103 or 90. Level start: 103 reset → 100 open → 101 wait → 102
        // close → 104 play.
        switch (state) {
            // Loads GameScreen resources on the first tick, then idles in state 1 until startLevel
            // moves to 103.
            case 0: //初始化加载状态
                GameScreen.loadResources();
                state = 1;
                break;
            case 1:
                break;
            // State 24 is the paused state set by pause; update leaves it alone until resume or
            // restoreState changes it.
            case 24:
                break;
            // Single-tick states such as 80 and 106 choose the popup sprite action and move on
            // within the same update.
            case 80: //过关
                stateTimer = 0;
                GameScreen.boxSprite.setAction(3);
                state = 81;
                break;
            case 81:
                stateTimer++;
                // A key only counts after 15 frames, which is when draw in state 81 finishes the
                // opening animation and shows the text.
                if (stateTimer > 15 && Input.anyPressed()) {
                    stateTimer = 0;
                    state = 82;
                }
                break;
            case 82: //收缩提示框动画
                stateTimer++;
                if (stateTimer > 8) {
                    stateTimer = 0;
                    state = 83;
                }
                break;
            case 83: //展开结算框
                stateTimer++;
                if (stateTimer > 15) {
                    // Only GameScreen.mode 14 arms the jolt on entering the result panel, and draw
                    // in state 84 also applies it only in that mode.
                    if (GameScreen.mode == 14) {
                        cutsceneShift = 2;
                    }
                    stateTimer = 0;
                    state = 84;
                }
                break;
            case 84: //结算画面
                if (Input.anyPressed()) {
                    stateTimer = 0;
                    // A new record leads to the record panel with another jolt; in GameScreen.mode
                    // 15 it also adds one to the record-break counter challengeTimes[0].
                    if (newRecord) {
                        cutsceneShift = 2;
                        state = 85;
                        if (GameScreen.mode == 15) {
                            challengeTimes[0]++;
                        }
                    } else {
                        state = 86;
                    }
                }
                break;
            case 85: //新记录出现
                if (Input.anyPressed()) {
                    state = 86;
                }
                break;
            case 86: //收缩结算框动画
                stateTimer++;
                if (stateTimer > 8) {
                    stateTimer = 0;
                    // Awards queued by checkAwards take the 87–89 branch; otherwise the switch to
                    // menu screen 6 starts right away.
                    if (pendingAwards.size() > 0) {
                        state = 87;
                    } else {
                        state = 90;
                        GameScreen.changeScreen(6);
                    }
                }
                break;
            case 87:
                stateTimer++;
                if (stateTimer > 15) {
                    stateTimer = 0;
                    state = 88;
                }
                break;
            case 88: //获得称号
                if (Input.anyPressed()) {
                    state = 89;
                }
                break;
            case 89: //关闭动画
                stateTimer++;
                if (stateTimer > 8) {
                    stateTimer = 0;
                    state = 90;
                    GameScreen.changeScreen(6);
                }
                break;
            // Repeats every tick until loadMenuResources reports done. Then progress is saved
            // once, GameScreen returns to its stored mode screen and shows the level hint, and
            // this screen drops back to idle state 1. frameCounter advances on every waiting tick.
            case 90:
                //等待加载完成后返回
                if (GameScreen.loadMenuResources()) {
                    saveProgress();
                    GameScreen.changeScreen(GameScreen.mode);
                    GameScreen.showLevelHint();
                    GameScreen.nextScreen = -1;
                    state = 1;
                }
                GameScreen.frameCounter++;
                break;
            // Waits while the stage panel opens; with the pre-increment, a timer starting at 0
            // moves on after the 16th tick.
            case 100:
                if (++stateTimer > 15) {
                    state = 101;
                }
                break;
            case 101:
                // In states 101 and 104 this key mask pauses the level and opens screen 112 with
                // its first entry selected.
                if (Input.held(131072)) {
                    pause();
                    GameScreen.changeScreen(112);
                    GameScreen.selectedIndex = 0;
                }
                // On level 0 before the tutorial ends, each press advances tutorialStep; from step
                // 10 on, the sprite frame stays put. A press at step 11 ends the tutorial and
                // reopens the stage panel through state 100. Anywhere else the press closes the
                // panel through state 102.
                if (Input.held(1048576)) {
                    if (levelIndex == 0 && !tutorialDone) {
                        if (tutorialStep < 11) {
                            tutorialStep++;
                            if (tutorialStep < 10) {
                                tutorialSprite.setFrame(tutorialStep);
                            }
                        } else {
                            stateTimer = 0;
                            GameScreen.boxSprite.setAction(0);
                            state = 100;
                            tutorialDone = true;
                        }
                    } else {
                        stateTimer = 0;
                        state = 102;
                    }
                }
                // This key skips the rest of the tutorial, with the same effect as the final step.
                if (levelIndex == 0 && !tutorialDone && Input.held(65536)) {
                    stateTimer = 0;
                    GameScreen.boxSprite.setAction(0);
                    state = 100;
                    tutorialDone = true;
                    break;
                }
                break;
            case 102: //关闭提示框
                // Play begins with paused cleared once the 8-frame close has run.
                if (++stateTimer > 8) {
                    state = 104;
                    paused = false;
                }
                break;
            // The restart path for startLevel, retry and leaving debug mode. It stops the menu
            // music, resets the level, then sizes the stage panel at 6 pixels per wrapped line
            // plus 30. For example, 3 lines on a 240-wide view give a 180×48 panel at x 30 whose
            // bottom edge sits at the vertical centre.
            case 103:
                //重置关卡
                stopSoundEvent(0);
                resetLevel();
                GameScreen.boxSprite.setAction(0);
                stateTimer = 0;
                state = 100;
                short[][] lines = null;
                panelWidth = 6 * viewWidth / 8;
                if (GameScreen.mode == 14) {
                    lines = smallFont.wrapText(texts[BaseCanvas.stageNameIds[levelIndex]], panelWidth - 10);
                } else if (GameScreen.mode == 15) {
                    lines = smallFont.wrapText(texts[BaseCanvas.stageDescIds[levelIndex]], panelWidth - 10);
                }
                panelHeight = lines.length * 6 + 30;
                panelX = viewWidth / 8;
                panelY = viewHeight / 2 - panelHeight;
                break;
            case 104:
                //游戏进行时状态
                if (Input.held(131072)) {
                    pause();
                    GameScreen.changeScreen(112);
                    GameScreen.selectedIndex = 0;
                }
                // The debug mask toggles the global debug flag. Turning it off restarts through
                // state 103, which resets play but keeps any tuning values changed in debug mode.
                if (Input.pressed(maskDebug)) {
                    Input.consume();
                    MainMIDlet.isDebugMode = !MainMIDlet.isDebugMode;
                    //如果关闭了debug模式，重新开始关卡
                    if (!MainMIDlet.isDebugMode) {
                        state = 103;
                    }
                }
                // updateGame runs only while not paused; in debug mode it edits the tuning values
                // instead of advancing play.
                if (!paused) {
                    updateGame(dt);
                }
                break;
            // The fail popup picks its sprite action and starts its 15-frame opening animation.
            case 106:
                //游戏失败状态
                stateTimer = 0;
                GameScreen.boxSprite.setAction(2);
                state = 107;
                break;
            // After 15 frames, one key set retries through 103; the other leaves through 90 and
            // starts the switch to menu screen 6.
            case 107:
                stateTimer++;
                if (stateTimer > 15) {
                    if (Input.held(1048576) || Input.held(65536)) {
                        stateTimer = 0;
                        state = 108;
                        nextState = 103;
                    } else if (Input.held(131072)) {
                        stateTimer = 0;
                        state = 108;
                        nextState = 90;
                        GameScreen.changeScreen(6);
                    }
                }
                break;
            // Plays the 8-frame close, then jumps to the target chosen in state 107; the timer is
            // tested before it is incremented.
            case 108:
                if (stateTimer > 8) {
                    state = nextState;
                }
                stateTimer++;
                break;
        }
    }

    /**
     * Freezes play and switches GameScreen to screen 112, keeping the current state in prevState.
     * restoreState returns to that state; resume goes to idle state 1 instead.
     */
    public final void pause() {
        paused = true;
        GameScreen.changeScreen(112);
        prevState = state;
        state = 24;
    }

    /**
     * Renders the frame for the current state. Panel states draw the world first, then the panel
     * and its text, then the box sprite on top. States 0, 80, 90, 103 and 106 have no case and
     * draw nothing, and state 100 also draws nothing during the level 0 tutorial.
     */
    public final void draw(Graphics g) {
        switch (state) {
            case 1:
                // Idle state 1 shows only hudLayer, with the view as the clip both before and
                // after rendering it.
                g.setClip(viewX, viewY, viewWidth, viewHeight);
                hudLayer.render(g);
                g.setClip(viewX, viewY, viewWidth, viewHeight);
                break;
            // While paused, the frozen world stays under the hudLayer overlay.
            case 24:
                //游戏暂停中
                drawWorld(g);
                g.setClip(viewX, viewY, viewWidth, viewHeight);
                hudLayer.render(g);
                break;
            case 81:
                drawWorld(g);
                // The win box is 3/4 of the view wide and centred. Its height fits the wrapped
                // title plus three more lines, each line being one character height plus line
                // spacing.
                int boxW = 6 * viewWidth / 8;
                short[][] lines = menuFont.wrapText(texts[BaseCanvas.TEXT_WIN_TITLE], boxW - 20);
                int boxH = (lines.length + 3) * (menuFont.charHeight + menuFont.lineSpacing);
                int boxX = viewWidth / 8;
                int boxY = (viewHeight - boxH) / 2;

                // The box animates open for the first 15 frames of state 81 and is then drawn in
                // full with its title and prompt.
                if (stateTimer <= 15) {
                    GameScreen.drawPanelOpening(boxX, boxY, boxW, boxH, stateTimer);
                } else {
                    GameScreen.drawPanel(boxX, boxY, boxW, boxH);
                    menuFont.drawTextBox(g, texts[BaseCanvas.TEXT_WIN_TITLE],
                            boxX + 12, boxY + 10, boxW - 24, boxH, Graphics.TOP | Graphics.HCENTER);
                    //提示字
                    smallFont.drawTextBox(g, texts[BaseCanvas.TEXT_PRESS_KEY],
                            boxX + 12, boxY + boxH - smallFont.lineSpacing - 12 - 5,
                            boxW - 24, boxH / 3,
                            Graphics.TOP | Graphics.HCENTER);
                }
                GameScreen.boxSprite.draw(g, 30, viewHeight);
                break;
            case 82://收缩提示框
            // Closes the short 40-pixel popup near the centre; the win notice (82) and the fail
            // box (108) share this.
            case 108:
                drawWorld(g);
                GameScreen.drawPanelClosing(viewWidth / 8, viewHeight / 2 - 20, 6 * viewWidth / 8, 40, stateTimer);
                GameScreen.boxSprite.draw(g, 30, viewHeight);
                break;
            case 83: //展开提示框
            // States 83 and 87 draw only the opening frames of the 160-pixel panel; once 15 frames
            // have passed, update moves on.
            case 87:
                drawWorld(g);
                if (stateTimer <= 15) {
                    GameScreen.drawPanelOpening(3, viewHeight / 2 - 80, viewWidth - 6, 160, stateTimer);
                }

                GameScreen.boxSprite.draw(g, 30, viewHeight);
                break;
            case 84: //结算画面
                // Jolts the frame by cutsceneShift while it counts down, only in GameScreen.mode
                // 14.
                if (GameScreen.mode == 14 && cutsceneShift > 0) {
                    g.translate(-cutsceneShift, cutsceneShift);
                    cutsceneShift--;
                }
                drawWorld(g);
                GameScreen.drawPanel(0, viewHeight / 2 - 80, viewWidth, 160);
                g.setClip(viewX, viewY, viewWidth, viewHeight);
                g.drawImage(resultImage, viewWidth / 2, 110, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(resultImage, viewWidth / 2, 186, Graphics.HCENTER | Graphics.VCENTER);
                menuFont.drawText(g, texts[BaseCanvas.TEXT_RESULT_TITLE], centerX, 90, Graphics.TOP | Graphics.HCENTER);
                smallFont.drawText(g, texts[BaseCanvas.TEXT_RESULT_TIME],
                        centerX - 2, 120, Graphics.TOP | Graphics.RIGHT);
                smallFont.drawText(g, texts[BaseCanvas.TEXT_RESULT_COUNT],
                        centerX - 2, 142, Graphics.TOP | Graphics.RIGHT);
                // The third label is texts[modeNameBase + mode], so it names the value kept as the
                // record for this mode.
                smallFont.drawText(g, texts[BaseCanvas.modeNameBase + mode],
                        centerX - 2, 164, Graphics.TOP | Graphics.RIGHT);
                if (GameScreen.mode == 14) {
                    g.setClip(viewX, viewY, viewWidth, viewHeight);
                    g.drawImage(breakRecordImage, viewWidth / 2 + 20, viewHeight / 2 + 34,
                            Graphics.TOP | Graphics.LEFT);
                    smallFont.drawText(g, texts[BaseCanvas.TEXT_RESULT_NOTE],
                            centerX + 10, 202, Graphics.TOP | Graphics.RIGHT);
                }
                GameScreen.boxSprite.draw(g, 30, viewHeight);
                // The count-up adds a twentieth of the target per draw and clamps, so the figures
                // settle in about 20 frames. Limit mode counts toward remainingTime; the others
                // count toward the elapsed time totalTime - remainingTime.
                int stepTime = 0;
                if (mode == MODE_LIMIT) {
                    displayedTime += remainingTime / 20;
                    if (displayedTime > remainingTime) {
                        displayedTime = remainingTime;
                    }
                } else {
                    displayedTime += (totalTime - remainingTime) / 20;
                    if (displayedTime > totalTime - remainingTime) {
                        displayedTime = totalTime - remainingTime;
                    }
                }
                drawTimeText(g, displayedTime, cronoFont, viewWidth / 2 + 2, viewHeight / 2 - 43,
                        Graphics.TOP | Graphics.LEFT);
                // Hits step by hitCount / 20, but by at least 1; for example, 45 hits step by 2
                // and reach 45 on the 23rd frame.
                stepTime = hitCount / 20;
                if (stepTime < 1) {
                    stepTime = 1;
                }
                displayedHits += stepTime;
                if (displayedHits > hitCount) {
                    displayedHits = hitCount;
                }
                cronoFont.drawText(g, "" + displayedHits, viewWidth / 2 + 2, viewHeight / 2 - 20,
                        Graphics.TOP | Graphics.LEFT);
                // The third row repeats the time for speed and limit and shows the score for
                // defense.
                if (mode == MODE_SPEED) {
                    drawTimeText(g, displayedTime, cronoFont, viewWidth / 2 + 2, viewHeight / 2 + 2,
                            Graphics.TOP | Graphics.LEFT);
                } else if (mode == MODE_DEFENSE) {
                    stepTime = score / 20;
                    if (stepTime < 1) {
                        stepTime = 1;
                    }
                    displayedScore += stepTime;
                    if (displayedScore > score) {
                        displayedScore = score;
                    }
                    cronoFont.drawText(g, "" + displayedScore, viewWidth / 2 + 2, viewHeight / 2 + 2,
                            Graphics.TOP | Graphics.LEFT);
                } else if (mode == MODE_LIMIT) {
                    drawTimeText(g, displayedTime, cronoFont, viewWidth / 2 + 2, viewHeight / 2 + 2,
                            Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 85: //显示新记录动画
                // State 85 redraws the result panel with the record hint and the jolt, whatever
                // the GameScreen mode. Values still counting up continue in fixed steps: 1 for
                // time and hits, 10 for score.
                if (cutsceneShift > 0) {
                    g.translate(-cutsceneShift, cutsceneShift);
                    cutsceneShift--;
                }
                drawWorld(g);
                GameScreen.drawPanel(0, viewHeight / 2 - 80, viewWidth, 160);
                g.setClip(viewX, viewY, viewWidth, viewHeight);
                g.drawImage(resultImage, viewWidth / 2, 110, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(resultImage, viewWidth / 2, 186, Graphics.HCENTER | Graphics.VCENTER);
                menuFont.drawText(g, texts[BaseCanvas.TEXT_RESULT_TITLE], centerX, 90, Graphics.TOP | Graphics.HCENTER);
                smallFont.drawText(g, texts[BaseCanvas.TEXT_RESULT_TIME],
                        centerX - 2, 120, Graphics.TOP | Graphics.RIGHT);
                smallFont.drawText(g, texts[BaseCanvas.TEXT_RESULT_COUNT],
                        centerX - 2, 142, Graphics.TOP | Graphics.RIGHT);
                smallFont.drawText(g, texts[BaseCanvas.modeNameBase + mode],
                        centerX - 2, 164, Graphics.TOP | Graphics.RIGHT);
                // GameScreen.mode 14 shows the note text; any other mode shows the record text.
                String hint = null;
                if (GameScreen.mode == 14) {
                    hint = texts[BaseCanvas.TEXT_RESULT_NOTE];
                } else {
                    hint = texts[BaseCanvas.TEXT_RESULT_RECORD];
                }
                g.setClip(viewX, viewY, viewWidth, viewHeight);
                g.drawImage(breakRecordImage, viewWidth / 2 + 20, viewHeight / 2 + 34,
                        Graphics.TOP | Graphics.LEFT);
                smallFont.drawText(g, hint, centerX + 10, 202, Graphics.TOP | Graphics.RIGHT);

                if (mode == MODE_LIMIT) {
                    displayedTime += 1;
                    if (displayedTime > remainingTime) {
                        displayedTime = remainingTime;
                    }
                } else {
                    displayedTime += 1;
                    if (displayedTime > totalTime - remainingTime) {
                        displayedTime = totalTime - remainingTime;
                    }
                }
                if (mode == MODE_LIMIT) {
                    drawTimeText(g, displayedTime, cronoFont, viewWidth / 2 + 2, viewHeight / 2 - 43,
                            Graphics.TOP | Graphics.LEFT);
                } else {
                    drawTimeText(g, displayedTime, cronoFont, viewWidth / 2 + 2, viewHeight / 2 - 43,
                            Graphics.TOP | Graphics.LEFT);
                }
                displayedHits += 1;
                if (displayedHits > hitCount) {
                    displayedHits = hitCount;
                }
                cronoFont.drawText(g, "" + displayedHits, viewWidth / 2 + 2, viewHeight / 2 - 20,
                        Graphics.TOP | Graphics.LEFT);
                if (mode == MODE_SPEED) {
                    drawTimeText(g, displayedTime, cronoFont, viewWidth / 2 + 2, viewHeight / 2 + 2,
                            Graphics.TOP | Graphics.LEFT);
                } else if (mode == MODE_DEFENSE) {
                    displayedScore += 10;
                    if (displayedScore > score) {
                        displayedScore = score;
                    }
                    cronoFont.drawText(g, "" + displayedScore, viewWidth / 2 + 2, viewHeight / 2 + 2,
                            Graphics.TOP | Graphics.LEFT);
                } else if (mode == MODE_LIMIT) {
                    drawTimeText(g, displayedTime, cronoFont, viewWidth / 2 + 2, viewHeight / 2 + 2,
                            Graphics.TOP | Graphics.LEFT);
                }
                GameScreen.boxSprite.draw(g, 30, viewHeight);
                g.setClip(viewX, viewY, viewWidth, viewHeight);
                g.drawImage(breakRecordImage, viewWidth / 2 + 20, viewHeight / 2 + 34,
                        Graphics.TOP | Graphics.LEFT);
                g.translate(0, 0);
                break;
            // These closing states reuse the stage-panel geometry (panelX to panelHeight) for
            // their animation.
            case 89: //关闭结算画面
            case 86: //结算画面关闭
            case 102: //关闭提示框
                drawWorld(g);
                GameScreen.drawPanelClosing(panelX, panelY, panelWidth, panelHeight, stateTimer);
                GameScreen.boxSprite.draw(g, 30, viewHeight);
                break;
            case 88://显示获得的称号
                drawWorld(g);
                // The award panel prints one line per queued award, 13 pixels apart, starting 15
                // pixels above the centre, with the cup sprite beside them.
                GameScreen.drawPanel(viewWidth / 8, viewHeight / 2 - 80, 6 * viewWidth / 8, 160);
                g.setClip(viewX, viewY, viewWidth, viewHeight);
                g.drawImage(titleImage, viewWidth / 2, viewHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                menuFont.drawText(g, texts[BaseCanvas.TEXT_AWARD_TITLE], centerX, viewHeight / 2 - 34,
                        Graphics.TOP | Graphics.HCENTER);
                for (int i = 0; i < pendingAwards.size(); i++) {
                    Integer idx = (Integer) pendingAwards.elementAt(i);
                    // Award index i maps to text id FIRST_TITLE_TEXT + i.
                    smallFont.drawText(g, texts[BaseCanvas.FIRST_TITLE_TEXT + idx.intValue()], centerX + 6,
                            viewHeight / 2 - 15 + i * 13, Graphics.TOP | Graphics.RIGHT);
                }
                cupSprite.draw(g, viewWidth / 2 + 40, viewHeight / 2 + 36);
                GameScreen.boxSprite.draw(g, 30, viewHeight);
                break;
            case 107: //失败弹框
                drawWorld(g);
                // The fail popup opens over 15 frames, then shows its title, its note and the
                // retry/back soft keys; this state draws the box sprite 20 pixels higher than the
                // others.
                if (stateTimer <= 15) {
                    GameScreen.drawPanelOpening(viewWidth / 8, viewHeight / 2 - 20, 6 * viewWidth / 8, 40, stateTimer);
                } else {
                    GameScreen.drawPanel(viewWidth / 8, viewHeight / 2 - 20, 6 * viewWidth / 8, 40);
                    menuFont.drawTextBox(g, texts[BaseCanvas.TEXT_FAIL_TITLE], 0, viewHeight / 2 - 14,
                            viewWidth, 40, Graphics.TOP | Graphics.HCENTER);
                    smallFont.drawTextBox(g, texts[BaseCanvas.TEXT_FAIL_NOTE], 0, viewHeight / 2,
                            viewWidth, 40, Graphics.TOP | Graphics.HCENTER);
                    GameScreen.drawSoftKeys(GameScreen.SOFTKEY_RETRY, GameScreen.SOFTKEY_BACK);
                }
                GameScreen.boxSprite.draw(g, 30, viewHeight - 20);
                break;
            case 101: //教程动画
                // On level 0 before the tutorial ends, tutorialShown catches up with tutorialStep
                // one step per draw, and each newly reached step shows its text; then the talk
                // panel, HUD and sprite are drawn. Otherwise the stage panel is drawn a little
                // larger than its geometry, holding the stage name (GameScreen.mode 14) or
                // description (mode 15).
                if (levelIndex == 0 && !tutorialDone) {
                    if (tutorialShown < tutorialStep) {
                        if (++tutorialShown < 12) {
                            GameScreen.showText(BaseCanvas.tutorialTextIds[tutorialShown]);
                        }
                    }
                    drawWorld(g);
                    g.setClip(viewX, viewY, viewWidth, viewHeight);
                    GameScreen.drawTalkPanelAt(viewHeight - 100, 58, viewWidth - 20, viewHeight - 56);
                    drawHud(g);
                    // The sprite hides from step 10 on and while paused. Step 4 places it near the
                    // top left, steps 5 and 6 at the centre, and the other steps one pixel lower.
                    if (levelIndex == 0 && tutorialStep < 10 && !paused) {
                        if (tutorialStep == 4) {
                            tutorialSprite.draw(g, 32, 12);
                        } else if (tutorialStep == 5) {
                            tutorialSprite.draw(g, centerX - 3, viewHeight / 2);
                        } else if (tutorialStep == 6) {
                            tutorialSprite.draw(g, centerX - 3, viewHeight / 2);
                        } else {
                            tutorialSprite.draw(g, centerX - 3, viewHeight / 2 + 1);
                        }
                    }
                    GameScreen.drawSoftKeys(BaseCanvas.SOFTKEY_SKIP, -1);
                } else {
                    drawWorld(g);
                    GameScreen.drawPanel(panelX - 5, panelY - 3, panelWidth + 10 + 10, panelHeight + 6 + 10);
                    GameScreen.boxSprite.draw(g, 30, viewHeight);
                    g.setClip(viewX, viewY, viewWidth, viewHeight);
                    if (GameScreen.mode == 14) {
                        smallFont.drawTextBox(g, texts[BaseCanvas.stageNameIds[levelIndex]],
                                viewWidth / 5, panelY, 3 * viewWidth / 5, panelHeight,
                                Graphics.VCENTER | Graphics.LEFT);
                    } else if (GameScreen.mode == 15) {
                        smallFont.drawTextBox(g, texts[BaseCanvas.stageDescIds[levelIndex]],
                                viewWidth / 5, panelY, 3 * viewWidth / 5, panelHeight,
                                Graphics.VCENTER | Graphics.LEFT);
                    }
                }
                break;
            case 100:
                // During the level 0 tutorial, state 100 draws nothing; update just waits 16 ticks
                // there before entering 101.
                if (levelIndex == 0 && !tutorialDone) {
                    break;
                }
                drawWorld(g);
                if (stateTimer <= 15) {
                    GameScreen.drawPanelOpening(panelX, panelY, panelWidth, panelHeight, stateTimer);
                }
                GameScreen.boxSprite.draw(g, 30, viewHeight);
                break;
            case 104://游戏进行中
                // Play draws only the world; drawWorld adds the HUD itself.
                drawWorld(g);
                break;
        }
    }

    /**
     * Draws one game frame: the ground image, the 3D scene through the renderer bound to g, then
     * the HUD and, in debug mode, the tuning overlay. The clip is the Screen play area moved by
     * the current shake offset.
     */
    private final void drawWorld(Graphics g) {
        g.setClip(Screen.x + shakeX, Screen.y + shakeY, Screen.width, Screen.height);
        // Shake schedule on successive frames: step 1 gives x +3, steps 2–3 give x -3, 4–5 give y
        // +3, 6–7 give y -3, and step 8 clears it. The clip above was already set, so each new
        // offset shows from the next frame.
        if (shaking) {
            shakeStep++;
            if (shakeStep < 2) {
                shakeX = 3;
                shakeY = 0;
            } else if (shakeStep < 4) {
                shakeX = -3;
                shakeY = 0;
            } else if (shakeStep < 6) {
                shakeX = 0;
                shakeY = 3;
            } else if (shakeStep < 8) {
                shakeX = 0;
                shakeY = -3;
            } else {
                shakeStep = 0;
                shakeX = 0;
                shakeY = 0;
                shaking = false;
            }
        }
        // The finally block releases the render target even when drawing throws, and the HUD is
        // drawn only after that release.
        try {
            //直接绘制背景
            g.drawImage(groundImages[mode], 0, groundUpImages[0].getHeight(), Graphics.TOP | Graphics.LEFT);
            //场景初始化
            renderer.bindTarget(g);
            //变更透视大小
            camera.setPerspective(0.025f, 1000.0f, 60.0f);
            renderer.setCamera(camera);

            //进行深度排序
            sortBalls();
            //更新和渲染所有活动的球
            int activeCoins = 0;
            // Walks the pool slots in their sorted order. Active non-coin balls place the ballMesh
            // instance with the same slot index; active coins (type 5) take the next coin instance
            // in turn; the ball instance of every other slot is hidden.
            for (int i = 0; i < 50; ++i) {
                if (balls[i].active && balls[i].getType() != 5) {
                    ballMesh.setInstance(ballMeshIds[i], camera, balls[i].meshX, balls[i].meshY,
                            balls[i].meshZ, balls[i].meshScale, null);
                } else {
                    ballMesh.hideInstance(ballMeshIds[i]);
                }
                if (balls[i].active && balls[i].getType() == 5) {
                    coinMesh.setInstance(coinMeshIds[activeCoins++], camera, balls[i].meshX, balls[i].meshY,
                            balls[i].meshZ, balls[i].meshScale, null);
                }
            }
            // Coin instances beyond the number used this frame are hidden, so coins placed in an
            // earlier frame do not stay visible.
            for (int i = activeCoins; i < 7; i++) {
                coinMesh.hideInstance(coinMeshIds[i]);
            }
            if (activeCoins > 0) {
                coinMesh.render(renderer);
            }
            cannon.render(renderer);
            ballMesh.render(renderer);

            cannon.renderOverlay(renderer);
            // sceneManager draws with texture 2 selected on texture2, and the earlier selection is
            // restored straight after.
            int prevTex = texture2.getTexture();
            texture2.setTexture(2);
            sceneManager.render(renderer, cannonIndex);
            texture2.setTexture(prevTex);
        } finally {
            renderer.releaseTarget();
        }
        drawHud(g);
        if (MainMIDlet.isDebugMode) {
            drawDebugInfo(g);
        }
    }

    /**
     * Draws the 2D HUD inside the view clip. The top bar shows mode, time bar, flame and clock;
     * the middle shows the mission numbers, the grey record and the bonus; the bottom bar shows
     * progress or score, the bomb icon and the key hint.
     */
    private final void drawHud(Graphics g) {
        g.setClip(viewX, viewY, viewWidth, viewHeight);
        g.drawImage(groundUpImages[mode], 0, 0, Graphics.TOP | Graphics.LEFT);

        //关卡&模式UI
        DrawUtil.drawRegion(g, levelModeImage, (viewWidth - levelModeImage.getWidth()) / 2, 6, 0,
                mode * levelModeImage.getHeight() / 3, levelModeImage.getWidth(), levelModeImage.getHeight() / 3);
        int barX = (viewWidth - uiTop.getWidth()) / 2;
        DrawUtil.drawRegion(g, uiTop, barX, 4, 0, 0, 217, 46);
        //时间进度
        int timePercent = (int) ((1.0f - remainingTime / totalTime) * 179);
        //时间条
        if (mode != MODE_LIMIT) {
            // timePercent is the used part of the 179-pixel bar. With 60 s total and 15 s left it
            // is (1 - 0.25) * 179 = 134, so 45 pixels remain. Limit mode has no limit, so it shows
            // the full bar from the image's lower half.
            DrawUtil.drawRegion(g, timebar, barX + 35, 24,
                    0, 0, 179 - timePercent, 12);
        } else {
            DrawUtil.drawRegion(g, timebar, barX + 35, 24,
                    0, timebar.getHeight() / 2, 179, 12);
        }
        // The digit width passed is the timeDigits width / 12, for its 12-cell strip; the tenths
        // use 8×10 cells.
        drawTimer(g, remainingTime, timeDigits, timeMicro, centerX - 26,
                41, timeDigits.getWidth() / 12, 12, 8, 10);

        //火焰动画
        if (mode != MODE_LIMIT) {
            // The post-increment test resets the counter after 7, so animFrame / 2 selects flame
            // frames 0–3.
            if (animFrame++ >= 7) {
                animFrame = 0;
            }
            int frameW = fireTimebar.getWidth() / 4;
            // The flame moves left along with the time bar.
            DrawUtil.drawRegion(g, fireTimebar, barX + 179 - timePercent, 2,
                    animFrame / 2 * frameW, 0, frameW, 60);
        }

        g.setClip(viewX, viewY, viewWidth, viewHeight);
        g.drawImage(missionIcon, 2, Screen.y + 5, Graphics.TOP | Graphics.LEFT);
        // Each level has two stage numbers, drawn as separate groups at x 39 and x 60.
        DrawUtil.drawNumber(g, missionNumbers, GameConfig.stageNumbers[levelIndex][0],
                39, Screen.y + 5, 12, 14, 12, 0, true);
        DrawUtil.drawNumber(g, missionNumbers, GameConfig.stageNumbers[levelIndex][1],
                60, Screen.y + 5, 12, 14, 12, 0, true);

        if (GameScreen.mode == 15) {
            //显示该关卡的记录
            if (mode == MODE_DEFENSE) {
                //防守模式
                int digitW = scoreDigitsGrey.getWidth() / 10;
                DrawUtil.drawNumber(g, scoreDigitsGrey,
                        Integer.parseInt(levelRecords[levelIndex]), centerX + 42,
                        viewHeight - 52, digitW, 15, digitW, 0, false);
            } else {
                //速度，极限共用
                int digitW = timeDigitsGrey.getWidth() / 12;
                // The record must parse as a float here. Outside limit mode, any fraction below a
                // tenth rounds the shown record up by 0.1, matching drawTimeText: 12.34 shows as
                // 12.4.
                float recordTime = Float.parseFloat(levelRecords[levelIndex]);
                if (mode != MODE_LIMIT && (recordTime * 10) - (int) (recordTime * 10) > 0) {
                    //出现小数取整+1
                    recordTime += 0.1f;
                }
                drawTimer(g, recordTime, timeDigitsGrey, timeMicroGrey,
                        viewWidth - 70, Screen.y + 5,
                        digitW, 12, 8, 10);
            }
        }

        // The bonus level shows at 70% of the view height: large while bonusTimer is above the
        // threshold, small after that.
        if (bonusTimer > 0) {
            int baseY = (int) (viewHeight * 0.7f);
            if (bonusTimer <= bonusThreshold) {
                int digitW = scoreSmall.getWidth() / 10;
                DrawUtil.drawNumber(g, scoreSmall, bonusLevel, centerX - 13,
                        baseY + 5, digitW, 30, digitW, 0, false);
            } else {
                int digitW = scoreBig.getWidth() / 10;
                DrawUtil.drawNumber(g, scoreBig, bonusLevel, centerX - 15,
                        baseY, digitW, 35, digitW, 0, false);
            }
        }

        g.setClip(viewX, viewY, viewWidth, viewHeight);
        g.drawImage(uiBottom, 0, viewHeight, Graphics.BOTTOM | Graphics.LEFT);
        if (mode == MODE_SPEED) {
            g.drawImage(wantedBallImage, viewX, viewHeight - 14, Graphics.BOTTOM | Graphics.LEFT);
        }
        int barY = viewHeight - 31;
        int barW = scoreBarLimit.getWidth();
        // Speed mode fills the bar by goal count against twice targetBallCount. With a 100-pixel
        // bar, target 30 and 15 balls in goal, it fills 100 * 15 / 60 = 25 pixels. The scrolling
        // bar is drawn in two pieces, and the unfilled rest is painted over in a flat colour
        // inside a clip.
        if (mode == MODE_SPEED) {
            //计算当前收集进度
            int filled = barW * ballsInGoal / (targetBallCount * 2);
            //绘制进度条
            DrawUtil.drawRegion(g, scoreBar, 45, barY,
                    bombScroll, 0, barW - bombScroll, 14);
            DrawUtil.drawRegion(g, scoreBar, 45 + barW - bombScroll, barY,
                    0, 0, bombScroll, 14);
            g.setClip(45, barY, barW, 14);
            g.setColor(0x5C5982);
            g.fillRect(45 + filled, barY, barW - filled, 19);
            if (--bombScroll < 0) {
                bombScroll = scoreBar.getWidth();
            }
        } else if (mode == MODE_LIMIT) {
            //极限模式进度条
            DrawUtil.drawRegion(g, scoreBarLimit, 45, barY,
                    bombScroll, 0, barW - bombScroll, 14);
            DrawUtil.drawRegion(g, scoreBarLimit, 45 + barW - bombScroll, barY,
                    0, 0, bombScroll, 14);
            if (--bombScroll < 0) {
                bombScroll = scoreBarLimit.getWidth();
            }
        } else if (mode == MODE_DEFENSE) {
            //防守模式下将bar换成score
            int digitW = scoreDigits.getWidth() / 10;
            DrawUtil.drawNumber(g, scoreDigits, score, centerX + 42,
                    viewHeight - 31, digitW, 15, digitW, 0, false);
        }
        // The flash draws for frame indices 2, 1 and 0 after onEvent sets it to 3. The counter
        // keeps falling below -1 while idle.
        if (bombFlashFrames-- > 0) {
            if (mode != MODE_SPEED) {
                //防御模式和极限模式的闪光效果
                DrawUtil.drawRegion(g, scoreLight, 1, viewHeight - 33, bombFlashFrames * 43, 0, 43, 19);
            } else {
                DrawUtil.drawRegion(g, wantedBallLight, 0, viewHeight - 55, bombFlashFrames * 42, 0, 42, 42);
            }
        }
        // While bombFlash is positive, even values draw the plain icon cell and odd values draw
        // the glow image plus the right-hand icon cell.
        if (bombFlash > 0) {
            if (bombFlash % 2.0f == 0.0f) {
                DrawUtil.drawRegion(g, bombIcon, viewWidth - 39, viewHeight - 51, 0, 0, 38, 38);
            } else {
                DrawUtil.drawRegion(g, bombIconLight, 180, 243, 0, 0, 60, 40);
                DrawUtil.drawRegion(g, bombIcon, viewWidth - 39, viewHeight - 51, 38, 0, 38, 38);
            }
        } else {
            // Otherwise the icon fills as bombTimer runs down: its top rows come from the left
            // cell and the rest from the right cell. With 10 s per charge and 2.5 s left, the
            // level is (int) 9.5 = 9, so 9 rows come from the left cell and 29 from the right.
            int level = (int) (bombTimer / bombTime * 38);
            DrawUtil.drawRegion(g, bombIcon, viewWidth - 39, viewHeight - 51, 0, 0, 38, level);
            DrawUtil.drawRegion(g, bombIcon, viewWidth - 39, viewHeight - 51 + level, 38, level, 38, 38 - level);
        }
        // The bomb count is drawn in 5×6 cells at the icon's top right.
        DrawUtil.drawNumber(g, bombNumbers, bombCharges, viewWidth - 11,
                viewHeight - 46, 5, 6, 5, 0, false);

        //失败页面或暂停页面不绘制按键图标
        if (state != 107 && state != 24) {
            g.setClip(0, 0, viewWidth, viewHeight);
            g.drawImage(keyImages[1], viewWidth - 17, viewHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    /**
     * Splits the time into minutes, seconds and tenths; 75.5 gives 1, 15 and 5. A single-digit
     * minute or second gets a 0 cell one place to its left. Strip cells 10 and 11 separate the
     * groups, and the tenths use the smaller decimal strip, bottom-aligned with the digit row.
     */
    private final void drawTimer(Graphics g, float timePassed, Image digits, Image decimal,
                                 int x, int y, int digitW, int digitH, int colonW, int colonH) {
        int cronoMinute = (int) (timePassed / 60);
        int cronoSecond = ((int) timePassed) % 60;
        int cronoMillisecond = (int) ((timePassed - ((int) timePassed)) * 10);
        DrawUtil.drawNumber(g, digits, cronoMinute, x, y, digitW, digitH, digitW, 0, false);
        if (cronoMinute < 10) {
            DrawUtil.drawRegion(g, digits, x - digitW, y, 0, 0, digitW, digitH);
        }
        DrawUtil.drawRegion(g, digits, x + digitW, y, digitW * 10, 0, digitW, digitH);
        DrawUtil.drawNumber(g, digits, cronoSecond, x + digitW * 3, y, digitW, digitH, digitW, 0, false);
        if (cronoSecond < 10) {
            DrawUtil.drawRegion(g, digits, x + digitW * 2, y, 0, 0, digitW, digitH);
        }
        DrawUtil.drawRegion(g, digits, x + digitW * 4, y, digitW * 11, 0, digitW, digitH);
        if (cronoMillisecond < 10) {
            DrawUtil.drawNumber(g, decimal, cronoMillisecond,
                    x + digitW * 5 - (digitW - colonW),
                    y + (digitH - colonH), colonW, colonH, colonW, 0, false);
        } else {
            DrawUtil.drawNumber(g, decimal, 0, x + digitW * 5 - (digitW - colonW), y + (digitH - colonH), colonW, colonH, colonW, 0, false);
        }
    }

    /**
     * Formats the time as mm:ss.t in a bitmap font. Outside limit mode, any fraction below a tenth
     * first rounds up by 0.1, so 12.34 prints 00:12.4, while limit mode truncates it to 00:12.3.
     */
    private final void drawTimeText(Graphics g, float timePassed, BitmapFont font,
                                    int x, int y, int anchor) {
        float floatTime = (timePassed * 10) - (int) (timePassed * 10);
        if (mode != MODE_LIMIT && floatTime > 0) {
            //出现小数取整+1
            timePassed += 0.1f;
        }
        String cronoText = "";
        int cronoMinute = (int) (timePassed / 60);
        int cronoSecond = (int) timePassed % 60;
        int cronoMillisecond = (int) ((timePassed - ((int) timePassed)) * 10);
        if (cronoMinute < 10) {
            cronoText += "0";
        }
        cronoText += cronoMinute;
        cronoText += ":";
        if (cronoSecond < 10) {
            cronoText += "0";
        }
        cronoText += cronoSecond;
        cronoText += ".";
        cronoText += cronoMillisecond;
        font.drawText(g, cronoText, x, y, anchor);
    }

    /**
     * Listener callback: plays the particle sound, counts a goal ball when the payload name is "y"
     * (speed mode wins at twice targetBallCount), and starts the three-frame flash that drawHud
     * shows.
     */
    public final void onEvent(GameEvent event) {
        playSoundEvent(2);
        if (event.payload.name.equals("y")) {
            ballsInGoal++;
        }
        bombFlashFrames = 3;
    }

    /**
     * Lists the nine tuning values on rows 0–8 from y 70, in the same order debugAdjust edits
     * them, with decimals truncated to one place. It then outlines the row chosen by debugIndex.
     */
    private final void drawDebugInfo(Graphics g) {
        g.setFont(debugFont);
        //全屏绘制
        g.setClip(0, 0, viewWidth, viewHeight);
        int lineHeight = debugFont.getHeight();
        int rectX = 0;
        int rectY = 0;
        int rectW = 0;
        int rectH = 0;
        String temp = "";

        g.setColor(0xFFF000);
        //出球时间
        g.drawString("出球间隔时间：" + ((int) (shotInterval * 10) / 10f), rectX, 70 + lineHeight * 0, Graphics.TOP | Graphics.LEFT);
        //球速
        g.drawString("球速：" + ((int) (ballSpeed * 10) / 10f), rectX, 70 + lineHeight * 1, Graphics.TOP | Graphics.LEFT);
        //消球数
        g.drawString("消球数：" + runLength, rectX, 70 + lineHeight * 2, Graphics.TOP | Graphics.LEFT);
        //总时间
        g.drawString("总时间：" + ((int) (totalTime * 10) / 10f), rectX, 70 + lineHeight * 3, Graphics.TOP | Graphics.LEFT);
        //加一个炸弹的时间
        g.drawString("加一个炸弹的时间：" + ((int) (bombTime * 10) / 10f), rectX, 70 + lineHeight * 4, Graphics.TOP | Graphics.LEFT);
        //目标收集球
        g.drawString("目标收集球数：" + targetBallCount, rectX, 70 + lineHeight * 5, Graphics.TOP | Graphics.LEFT);
        //球种数
        g.drawString("球种数：" + ballTypes, rectX, 70 + lineHeight * 6, Graphics.TOP | Graphics.LEFT);
        //每轴最大球数
        g.drawString("每轴最大球数：" + ballsPerAxis, rectX, 70 + lineHeight * 7, Graphics.TOP | Graphics.LEFT);
        //模式名称
        if (mode == MODE_SPEED) {
            temp = "速度";
        } else if (mode == MODE_DEFENSE) {
            temp = "防御";
        } else if (mode == MODE_LIMIT) {
            temp = "极限";
        }
        g.drawString("模式：" + temp, rectX, 70 + lineHeight * 8, Graphics.TOP | Graphics.LEFT);

        //选中框
        g.setColor(0xff00ff);
        rectX = 0;
        rectY = 70 + lineHeight * debugIndex;
        rectW = 150;
        rectH = lineHeight;
        g.drawRect(rectX, rectY, rectW, rectH);
    }

    /**
     * 设置bonus加成
     *
     * @param bonusScore bonus等级
     */
    public final void addBonus(int bonusScore) {
        // Levels 1, 2 and 3 add 10, 20 and 40 points. A zero or negative level is ignored and
        // leaves any bonus already showing untouched.
        if (bonusScore <= 0) {
            //如果分数 <= 0
            return;
        }
        // Each bonus restarts the display at 1 s, with the large-to-small switch at 5/6 s.
        bonusTimer = 1.0f;
        bonusThreshold = (5 * bonusTimer) / 6;
        bonusLevel = bonusScore;
        score += 10 * (1 << (bonusScore - 1));
    }

    /**
     * Runs one loading step per call, chosen by step number; numbers without a case do nothing.
     * Most image steps skip fields that are already loaded, but steps 10, 12, 15, 30, 80 and 85
     * rebuild their objects on every call. Any exception is printed and ends that step, leaving
     * its later fields unset.
     */
    public final void loadAssets(int index) {
        try {
            switch (index) {
                case 10:
                    camera = Factory.createCamera();
                    camera.setPerspective(0.025f, 1000.0f, 60.0f);
                    break;
                case 12:
                    loadTextures();
                    break;
                case 15:
                    // Creates the 50 pool balls with type and side -1, one ball-mesh instance per
                    // slot, and the 7 coin instances. Both meshes use texture1 from step 12.
                    cannon = new Board(this);
                    ballMesh = Factory.createMesh((byte) 0, texture1, 200);
                    ballMeshIds = new int[50];
                    short[] tempQuad = new short[12];
                    for (int j = 0; j < 50; j++) {
                        balls[j] = new Ball(this, ballRadius, -1, -1);
                        ballMeshIds[j] = ballMesh.addInstance(tempQuad, null);
                    }
                    //硬币最多7个
                    coinMesh = Factory.createMesh((byte) 0, texture1, 28);
                    coinMeshIds = new int[7];
                    for (int i = 0; i < 7; ++i) {
                        coinMeshIds[i] = coinMesh.addInstance(tempQuad, null);
                    }
                    break;
                case 20:
                    if (sceneManager == null) {
                        sceneManager = new SceneManager(this);
                        sceneManager.init();
                    }
                    break;
                case 30:
                    // There is one ground image and one ground mesh per mode, indexed 0–2 like
                    // `mode`.
                    groundImages[0] = Image.createImage(commonRes + "/ground.png");
                    groundImages[1] = Image.createImage(commonRes + "/ground1.png");
                    groundImages[2] = Image.createImage(commonRes + "/ground2.png");
                    groundMeshes[0] = Factory.createGroundMesh();
                    groundMeshes[0].setImage(groundImages[0]);
                    groundMeshes[1] = Factory.createGroundMesh();
                    groundMeshes[1].setImage(groundImages[1]);
                    groundMeshes[2] = Factory.createGroundMesh();
                    groundMeshes[2].setImage(groundImages[2]);
                    break;
                case 33:
                    if (uiTop == null) {
                        uiTop = Image.createImage(commonRes + "/UI_1.png");
                    }
                    if (uiBottom == null) {
                        uiBottom = Image.createImage(commonRes + "/UI_2.png");
                    }
                    break;
                case 35:
                    if (levelModeImage == null) {
                        levelModeImage = Image.createImage(commonRes + "/ui_level_mode.png");
                    }
                    if (wantedBallImage == null) {
                        wantedBallImage = Image.createImage(commonRes + "/ui_wantedball.png");
                    }
                    break;
                case 36:
                    if (wantedBallLight == null) {
                        wantedBallLight = Image.createImage(commonRes + "/ui_wantedball_light.png");
                    }
                    if (fireTimebar == null) {
                        fireTimebar = Image.createImage(commonRes + "/ui_timebar_fire.png");
                    }
                    break;
                case 38:
                    if (timebar == null) {
                        timebar = Image.createImage(commonRes + "/ui_timebar.png");
                    }
                    if (timeDigits == null) {
                        timeDigits = Image.createImage(commonRes + "/time0.png");
                    }
                    break;
                case 40:
                    if (timeDigitsGrey == null) {
                        timeDigitsGrey = Image.createImage(commonRes + "/time0_grey.png");
                    }
                    if (timeMicro == null) {
                        timeMicro = Image.createImage(commonRes + "/ui_time_micro.png");
                    }
                    break;
                case 41:
                    if (timeMicroGrey == null) {
                        timeMicroGrey = Image.createImage(commonRes + "/ui_time_micro_grey.png");
                    }
                    if (scoreBig == null) {
                        scoreBig = Image.createImage(commonRes + "/ui_score_big.png");
                    }
                    break;
                case 44:
                    if (scoreSmall == null) {
                        scoreSmall = Image.createImage(commonRes + "/ui_score_small.png");
                    }
                    if (scoreDigits == null) {
                        scoreDigits = Image.createImage(commonRes + "/UI_score.png");
                    }
                    if (scoreDigitsGrey == null) {
                        scoreDigitsGrey = Image.createImage(commonRes + "/UI_score_grey.png");
                    }
                    break;
                case 48:
                    if (bombIcon == null) {
                        bombIcon = Image.createImage(commonRes + "/ui_bomb.png");
                    }
                    if (bombIconLight == null) {
                        bombIconLight = Image.createImage(commonRes + "/ui_bomb_light.png");
                    }
                    if (scoreBar == null) {
                        scoreBar = Image.createImage(commonRes + "/ui_score_bar.png");
                    }
                    break;
                case 50:
                    if (scoreBarLimit == null) {
                        scoreBarLimit = Image.createImage(commonRes + "/ui_score_bar_limit.png");
                    }
                    if (scoreLight == null) {
                        scoreLight = Image.createImage(commonRes + "/ui_score_light.png");
                    }
                    break;
                case 52:
                    if (missionIcon == null) {
                        missionIcon = Image.createImage(commonRes + "/ui_mission.png");
                    }
                    if (missionNumbers == null) {
                        missionNumbers = Image.createImage(commonRes + "/num_mission.png");
                    }
                    break;
                case 56:
                    if (bombNumbers == null) {
                        bombNumbers = Image.createImage(commonRes + "/num_bomb.png");
                    }
                    if (groundUpImages == null) {
                        groundUpImages = new Image[3];
                        groundUpImages[0] = Image.createImage(commonRes + "/ground_up.png");
                        groundUpImages[1] = Image.createImage(commonRes + "/ground_up1.png");
                        groundUpImages[2] = Image.createImage(commonRes + "/ground_up2.png");
                    }
                    if (cupSprite == null) {
                        cupSprite = new SpriteSheet(commonRes + "/cup.dat", commonRes + "/cup.png");
                        cupSprite.setFrame(0);
                    }
                    break;
                case 60:
                    if (resultImage == null) {
                        resultImage = Image.createImage(commonRes + "/reslut.png");
                    }
                    if (titleImage == null) {
                        titleImage = Image.createImage(commonRes + "/gettitle.png");
                    }
                    break;
                case 62:
                    if (breakRecordImage == null) {
                        breakRecordImage = Image.createImage(commonRes + "/break_record.png");
                    }
                    break;
                case 70:
                    if (tutorialSprite == null) {
                        tutorialSprite = new SpriteSheet(commonRes + "/tutorial.dat", commonRes + "/02.png");
                    }
                    break;
                case 80://加载其他音效
                    soundMenu = new SoundPlayer();
                    soundMenu.load(commonRes + "/menu" + ".mid", "audio/midi", -1);
                    soundSnap = new SoundPlayer();
                    soundSnap.load(commonRes + "/ballsnap" + ".mid", "audio/midi", 1);
                    soundExplosion = new SoundPlayer();
                    soundExplosion.load(commonRes + "/ballexplosion" + ".mid", "audio/midi", 1);
                    // soundBomb is created here but only loaded in step 85, so step 80 has to run
                    // before step 85.
                    soundBomb = new SoundPlayer();
                    break;
                case 85:
                    soundBomb.load(commonRes + "/bomb" + ".mid", "audio/midi", 1);
                    soundParticle = new SoundPlayer();
                    soundParticle.load(commonRes + "/particle" + ".mid", "audio/midi", 1);
                    soundWin = new SoundPlayer();
                    soundWin.load(commonRes + "/win" + ".mid", "audio/midi", 1);
                    soundFail = new SoundPlayer();
                    soundFail.load(commonRes + "/fail" + ".mid", "audio/midi", 1);
                    break;
                default:
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * texture1 backs both meshes built in step 15; texture2 is the one drawWorld switches around
     * the particle render.
     */
    private final void loadTextures() {
        texture1 = Factory.loadGeometry(1, resRoot + "/tex1.png", 0, 1, 0);
        texture2 = Factory.loadGeometry(1, resRoot + "/tex2.png", 0, 1, 0);
    }

    //resume game
    public final void resume() {
        // Returns to idle state 1 rather than to the state saved by pause.
        paused = false;
        state = 1;
    }

    /**
     * Undoes pause by clearing paused and returning to prevState; in the shown code, pause is
     * called from states 101 and 104.
     */
    public final void restoreState() {
        paused = false;
        state = prevState;
    }

    //select level
    public final void startLevel(int stage) {
        // Applies the level's tuning row first, because the reset done by state 103 on the next
        // update reads mode, totalTime and bombTime.
        levelIndex = stage;
        applyLevelConfig(levelIndex);
        state = 103;
    }

    /**
     * A public entry to loadAssets using the same step numbers.
     */
    public final void loadStage(int type) {
        loadAssets(type);
    }

    /**
     * Replays the menu music while idle or returning (states 1 and 90); playSoundEvent does
     * nothing if the flag is now false. Turning sound off also stops the menu music.
     */
    public final void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
        if ((state == 1 || state == 90)) {
            playSoundEvent(0);
        }
        if (!enabled) {
            stopSoundEvent(0);
        }
    }

    /**
     * Writes unlocks, titles, challenge counters and record-break counts, but only the current
     * level's record string, under a key suffixed with levelIndex. loadProgress reads the same
     * keys back; state 90 calls this once per return.
     */
    private final void saveProgress() {
        SaveStore rs = SaveStore.open();
        //保存levelLocked
        rs.write("3dumc_level_lock", levelLocked);
        //保存playerTitle
        rs.write("3dumc_player_title", playerTitle);
        //保存challengeTimes
        rs.write("3dumc_chal_times", challengeTimes);
        rs.write("3dumc_level_record" + levelIndex, levelRecords[levelIndex]);
        rs.write("3dumc_record_break", breakRecords);
    }

    /**
     * Sets defaults first: every level except 0 locked, all titles unearned, records from
     * GameConfig.defaultRecords. It then overwrites each part found in the store, copying as many
     * entries as this screen's arrays hold, so stored arrays must be at least that long.
     * challengeTimes keeps its current values when nothing is stored.
     */
    public final void loadProgress() {
        int i;
        for (i = 1; i < levelLocked.length; i++) {
            levelLocked[i] = 1;
        }
        for (i = 0; i < playerTitle.length; i++) {
            playerTitle[i] = 1;
        }
        for (i = 0; i < levelRecords.length; i++) {
            levelRecords[i] = GameConfig.defaultRecords[i];
        }
        //尝试读取
        SaveStore rs = SaveStore.open();
        byte[] data;
        if (levelLocked != null && (data = rs.readBytes("3dumc_level_lock")) != null) {
            for (i = 0; i < levelLocked.length; i++) {
                levelLocked[i] = data[i];
            }
        }
        if (playerTitle != null && (data = rs.readBytes("3dumc_player_title")) != null) {
            for (i = 0; i < playerTitle.length; i++) {
                playerTitle[i] = data[i];
            }
        }
        String temp = null;
        for (i = 0; i < levelRecords.length; i++) {
            if ((temp = rs.readString("3dumc_level_record" + i)) != null) {
                levelRecords[i] = temp;
            }
        }
        if (breakRecords != null && (data = rs.readBytes("3dumc_record_break")) != null) {
            for (i = 0; i < breakRecords.length; i++) {
                breakRecords[i] = data[i];
            }
        }
        int[] dump;
        if (((dump = rs.readInts("3dumc_chal_times")) != null)) {
            challengeTimes[0] = dump[0];
            challengeTimes[1] = dump[1];
        }
    }

    //根据配置项来配置玩法参数
    private final void applyLevelConfig(int level) {
        // Column order of each levels row: mode, target, speed, run length, ball types, shot
        // interval, balls per axis, total time, bomb time.
        mode = (int) GameConfig.levels[level][0];
        targetBallCount = (int) GameConfig.levels[level][1];
        ballSpeed = GameConfig.levels[level][2];
        runLength = (int) GameConfig.levels[level][3];
        ballTypes = (int) GameConfig.levels[level][4];
        shotInterval = GameConfig.levels[level][5];
        ballsPerAxis = (int) GameConfig.levels[level][6];
        totalTime = GameConfig.levels[level][7];
        bombTime = GameConfig.levels[level][8];
    }

    /**
     * Resets everything that belongs to one attempt; tuning values stay as applyLevelConfig or
     * debugAdjust left them. It needs the ball pool, cannon, sceneManager and camera from
     * loadAssets, and the tutorial sprite on level 0.
     */
    private final void resetLevel() {
        int i;
        tutorialStep = 0;
        tutorialShown = -1;
        if (levelIndex == 0) {
            // Tutorial frames only matter on level 0, which is also the only level that uses
            // tutorialSprite here.
            tutorialSprite.setFrame(tutorialStep);
        }
        // Key images load once on first reset; a file that fails to load leaves its slot null.
        if (keyImages == null) {
            //按键图像
            keyImages = new Image[2];
            for (int n = 0; n < keyImages.length; n++) {
                try {
                    keyImages[n] = Image.createImage(commonRes + "/KEY" + n + ".png");
                } catch (IOException ignore) {
                }
            }
        }

        matchCount = 0;
        hitCount = 0;
        // Limit mode counts time up from 0; the other modes count down from totalTime.
        if (mode != MODE_LIMIT) {
            remainingTime = totalTime;
        } else {
            remainingTime = 0;
        }
        score = 0;
        bombCharges = 0;
        bombTimer = bombTime;
        bombFlashFrames = -1;
        ballsInGoal = 0;
        pendingAwards.removeAllElements();
        newRecord = false;
        bonusTimer = 0.0f;
        displayedTime = 0.0f;
        displayedHits = 0;
        displayedScore = 0;
        // The tutorial is offered only in GameScreen.mode 14, and state 101 additionally requires
        // level 0.
        if (GameScreen.mode == 14) {
            tutorialDone = false;
        } else {
            tutorialDone = true;
        }
        // Relaunches every pool ball with type and side -1, the same arguments used when the balls
        // are constructed.
        for (i = 0; i < 50; ++i) {
            balls[i].launch(-1, -1, ballRadius);
        }
        cannon.reset();
        // The last pool slot becomes the cannon's cursor after the cannon is reset.
        cannon.setCursor(balls[49]);
        sceneManager.reset();
        curX = 20.0f;
        targetX = 20.0f;
        curY = 10.0f;
        targetY = 10.0f;
        updateCamera();
        cannonIndex = 3;
        // In GameScreen.mode 15, each restart counts as one more entry in challengeTimes[1].
        if (GameScreen.mode == 15) {
            challengeTimes[1]++;
        }
    }

    //更新模块
    private final void updateGame(float dt) {
        // In debug mode the clock and play stand still, and the direction masks edit tuning values
        // instead.
        if (MainMIDlet.isDebugMode) {
            //方向键调节debug参数，而不是普通游戏逻辑
            debugAdjust();
        } else {
            // The clock runs down in speed and defense and up in limit. Then spawning (which also
            // checks the timed win and loss), camera, cannon, balls, particles and timers update,
            // in that order.
            if (dt > 0.0f) {
                if (mode != MODE_LIMIT) {
                    remainingTime -= dt;
                } else {
                    remainingTime += dt;
                }
            }
            updateSpawn(dt);
            updateCamera();
            updateCannon(dt);
            updateBalls(dt);
            //更新粒子
            sceneManager.update(cannonIndex);
            updateTimers(dt);
        }
    }

    /**
     * Masks 1 and 2 move the selection up and down, wrapping over the nine rows. Masks 4 and 8
     * lower or raise the selected value by one step: 0.1 for interval, speed and bomb time, 1 s
     * for total time, 1 for counts. If both are held, 8 wins. Only mode is bounded; it wraps
     * within 0..2.
     */
    private final void debugAdjust() {
        if (Input.held(1)) {
            if (--debugIndex < 0) {
                debugIndex = menuCount - 1;
            }
        }
        if (Input.held(2)) {
            debugIndex++;
            if (debugIndex >= menuCount) {
                debugIndex = 0;
            }
        }
        int change = 0;
        if (Input.held(4)) {
            change = -1;
        }
        if (Input.held(8)) {
            change = 1;
        }
        if (change != 0) {
            if (debugIndex == 0) {
                shotInterval += 0.1f * change;
            } else if (debugIndex == 1) {
                ballSpeed += 0.1f * change;
            } else if (debugIndex == 2) {
                runLength += change;
            } else if (debugIndex == 3) {
                totalTime += 1.0f * change;
            } else if (debugIndex == 4) {
                bombTime += 0.1f * change;
            } else if (debugIndex == 5) {
                targetBallCount += change;
            } else if (debugIndex == 6) {
                ballTypes += change;
            } else if (debugIndex == 7) {
                ballsPerAxis += change;
            } else if (debugIndex == 8) {
                mode += change;
                if (mode < 0) {
                    mode = 2;
                } else if (mode > 2) {
                    mode = 0;
                }
            }
        }
    }

    /**
     * The bonus display runs down by dt. Below 9 charges, the bomb timer runs down; on the first
     * update where it is no longer positive, a charge is added, the timer restarts at bombTime and
     * a 6-update flash begins. At 9 charges the timer freezes where it is.
     */
    private final void updateTimers(float dt) {
        if (bonusTimer > 0) {
            bonusTimer -= dt;
        }
        if (bombCharges < 9) {
            if (bombTimer > 0) {
                bombTimer -= dt;
            } else {
                addBombCharge();
                bombTimer = bombTime;
                bombFlash = 6;
            }
        }
        if (bombFlash > 0) {
            bombFlash -= 1;
        }
    }

    /**
     * Spawns one ball each time spawnTimer reaches shotInterval, then checks end conditions. Speed
     * mode wins when ballsInGoal reaches twice targetBallCount, checked before the time-out loss.
     * Defense wins when time runs out. Limit mode ends only through updateBalls.
     */
    private final void updateSpawn(float dt) {
        spawnTimer += dt;
        if (spawnTimer >= shotInterval) {
            spawnTimer = 0.0f;
            spawnBall();
        }
        switch (mode) {
            case MODE_SPEED:
                if (ballsInGoal >= targetBallCount * 2) {
                    onWin();
                    return;
                }
                if (remainingTime <= 0) {
                    remainingTime = 0;
                    onFail();
                    return;
                }
                break;
            case MODE_DEFENSE:
                if (remainingTime <= 0) {
                    remainingTime = 0;
                    onWin();
                }
                break;
        }
    }

    /**
     * Maps held direction masks to one of four cannon rows and to target camera angles, then
     * rebuilds cameraEye by rotating a fixed base eye about X and Y.
     */
    private final void updateCamera() {
        //更新相机位置，方向键切换视角
        if (Input.held(8)) {
            // Masks 8 and 4 choose between the rows by comparing the eye's y with the midpoint of
            // rows 0 and 2: (-16.73 + -18.67) / 2 = -17.7, times worldScale. Masks 2 and 1 choose
            // by the sign of the eye's x.
            if (cameraEye[1] > (cannonPositions[0][1] + cannonPositions[2][1]) / 2.0f * worldScale) {
                cannonIndex = 0;
            } else {
                cannonIndex = 2;
            }
            cannonPos[0] = cannonPositions[cannonIndex][0] * worldScale;
            cannonPos[1] = cannonPositions[cannonIndex][1] * worldScale;
            cannonPos[2] = cannonPositions[cannonIndex][2] * worldScale;
        }
        if (Input.held(4)) {
            if (cameraEye[1] > (cannonPositions[0][1] + cannonPositions[2][1]) / 2.0f * worldScale) {
                cannonIndex = 1;
            } else {
                cannonIndex = 3;
            }
            cannonPos[0] = cannonPositions[cannonIndex][0] * worldScale;
            cannonPos[1] = cannonPositions[cannonIndex][1] * worldScale;
            cannonPos[2] = cannonPositions[cannonIndex][2] * worldScale;
        }
        if (Input.held(2)) {
            if (cameraEye[0] < 0) {
                cannonIndex = 2;
            } else {
                cannonIndex = 3;
            }
            cannonPos[0] = cannonPositions[cannonIndex][0] * worldScale;
            cannonPos[1] = cannonPositions[cannonIndex][1] * worldScale;
            cannonPos[2] = cannonPositions[cannonIndex][2] * worldScale;
        }
        if (Input.held(1)) {
            if (cameraEye[0] < 0) {
                cannonIndex = 0;
            } else {
                cannonIndex = 1;
            }
            cannonPos[0] = cannonPositions[cannonIndex][0] * worldScale;
            cannonPos[1] = cannonPositions[cannonIndex][1] * worldScale;
            cannonPos[2] = cannonPositions[cannonIndex][2] * worldScale;
        }
        // The rotation always starts from this fixed base, so cameraEye's previous value does not
        // feed into the result.
        float[] baseEye = new float[]{0.0f, -14.936f, 17.064001f};//相机位置
        if (Input.held(4)) {
            targetX = 20.0f;
        }
        if (Input.held(8)) {
            targetX = -20.0f;
        }
        if (Input.held(1)) {
            targetY = 10.0f;
        }
        if (Input.held(2)) {
            targetY = -10.0f;
        }
        // While either angle is more than 0.5 from its target, it moves a quarter of the gap per
        // call, and the matrix uses the value from before the move. From 20 toward -20 it goes 10,
        // 2.5, -4.375 and so on. Within 0.5 of both targets, the eye snaps to them.
        if (Math.abs(targetX - curX) > 0.5f || Math.abs(targetY - curY) > 0.5f) {
            //慢速移动
            vector.set(baseEye[0], baseEye[1], baseEye[2]);
            matrix.setIdentity();
            matrix.rotateX(curX);
            curX += (targetX - curX) / 4.0f;
            matrix.rotateY(curY);
            curY += (targetY - curY) / 4.0f;
            vector.transform(matrix);
            cameraEye[0] = vector.x;
            cameraEye[1] = vector.y;
            cameraEye[2] = vector.z;
        } else {
            vector.set(baseEye[0], baseEye[1], baseEye[2]);
            matrix.setIdentity();
            matrix.rotateX(targetX);
            matrix.rotateY(targetY);
            vector.transform(matrix);
            cameraEye[0] = vector.x;
            cameraEye[1] = vector.y;
            cameraEye[2] = vector.z;
        }
        // The camera always looks at the origin with +z as up.
        camera.lookAt(cameraEye, cameraTarget, cameraUp);
    }

    /**
     * The bomb mask calls detonateBomb on every update where Input.held reports it. Steering masks
     * apply only once the cannon reports settled, and cannon.update runs every time with the
     * current eye.
     */
    private final void updateCannon(float dt) {
        if (Input.held(1048576)) {
            detonateBomb();
        }
        if (cannon.settled) {
            if (Input.held(1)) {
                cannon.setTargetX(-90.0f);
            }
            if (Input.held(2)) {
                cannon.setTargetX(90.0f);
            }
            if (Input.held(4)) {
                cannon.setTargetAngle(-90.0f);
            }
            if (Input.held(8)) {
                cannon.setTargetAngle(90.0f);
            }
        }
        cannon.update(dt, cameraEye);
    }

    /**
     * Moves every active ball not yet in the goal. A collidable ball that passes its side's column
     * extent is dropped into the cannon. A refused drop ends the level, as a win in limit mode and
     * a loss otherwise, and the remaining balls are not processed this tick.
     */
    private final void updateBalls(float dt) {
        for (int i = 0; i < balls.length; i++) {
            Ball b = balls[i];
            if (!b.active || b.inGoal) {
                continue;
            }
            b.update(dt, cameraEye, null);
            if (!b.collidable) {
                continue;
            }
            // Side 0 is out once x < extent and side 1 once x > -extent; sides 2 and 3 apply the
            // same tests to y.
            float boundary = cannon.getColumn(b.side).getExtent();
            boolean outOfBounds = ((b.side == 0 && b.getX() < boundary) || (b.side == 1 && b.getX() > -boundary)) || ((b.side == 2 && b.getY() < boundary) || (b.side == 3 && b.getY() > -boundary));
            if (!outOfBounds) {
                continue;
            }
            if (!cannon.dropPiece(b)) {
                if (mode == MODE_LIMIT) {
                    onWin();
                } else {
                    onFail();
                }
                return;
            }
        }
    }

    /**
     * Queues titles not yet earned (1 = unearned, cleared to 0 as each is queued), so each is
     * granted here at most once. Title 0 is for level index 14; titles 1–3 for three record breaks
     * on this level in speed, limit or defense; title 4 once no level is in state 0 or 1.
     */
    private final void checkAwards() {
        if (levelIndex == 14 && playerTitle[0] == 1) {
            playerTitle[0] = 0;
            pendingAwards.addElement(new Integer(0));
        }
        // Reads this level's count after recordResult has added the current result.
        if (breakRecords[levelIndex] >= 3) {
            if (mode == MODE_SPEED && playerTitle[1] == 1) {
                playerTitle[1] = 0;
                pendingAwards.addElement(new Integer(1));
            } else if (mode == MODE_LIMIT && playerTitle[2] == 1) {
                playerTitle[2] = 0;
                pendingAwards.addElement(new Integer(2));
            } else if (mode == MODE_DEFENSE && playerTitle[3] == 1) {
                playerTitle[3] = 0;
                pendingAwards.addElement(new Integer(3));
            }
        }
        boolean result = true;
        // A level counts as done only in state 2; the first 0 or 1 ends the scan.
        for (int i = 0; i < levelLocked.length; i++) {
            if (levelLocked[i] == 1 || levelLocked[i] == 0) {
                //如果某个stage没完成或者没开启
                result = false;
                break;
            }
        }
        if (result && playerTitle[4] == 1) {
            playerTitle[4] = 0;
            pendingAwards.addElement(new Integer(4));
        }
    }

    /**
     * Skipped in GameScreen.mode 14, where newRecord keeps the false set by resetLevel. Speed
     * keeps the shortest elapsed time, defense the highest score and limit the longest survival,
     * and an empty record always counts as beaten. With 60 s total and 36.5 s left, a speed record
     * stores "23.5".
     */
    private final void recordResult() {
        if (GameScreen.mode == 14) {
            return;
        }
        newRecord = false;
        switch (mode) {
            case MODE_SPEED:
                if (levelRecords[levelIndex].length() == 0 ||
                        totalTime - remainingTime < Float.parseFloat(levelRecords[levelIndex])) {
                    levelRecords[levelIndex] = (totalTime - remainingTime) + "";
                    newRecord = true;
                }
                break;
            case MODE_DEFENSE:
                if (levelRecords[levelIndex].length() == 0 || score > Integer.parseInt(levelRecords[levelIndex])) {
                    levelRecords[levelIndex] = score + "";
                    newRecord = true;
                }
                break;
            case MODE_LIMIT:
                if (levelRecords[levelIndex].length() == 0 ||
                        remainingTime > Float.parseFloat(levelRecords[levelIndex])) {
                    levelRecords[levelIndex] = remainingTime + "";
                    newRecord = true;
                }
                break;
        }
        // The break count stops at 3, the threshold checkAwards tests.
        if (newRecord && breakRecords[levelIndex] < 3) {
            breakRecords[levelIndex]++;
        }
    }

    /**
     * Enters the win chain at state 80 and plays the win sound. Records are updated before awards
     * are checked, so checkAwards sees the new break count.
     */
    private final void onWin() {
        //过关
        state = 80;
        playSoundEvent(5);
        if (GameScreen.mode == 14) {
            //将当前stage改为已完成，开启相邻的stage
            levelLocked[levelIndex] = 2;
            // In GameScreen.mode 14, marks this level done (2), then reads five entries from
            // stageFlags for the cursor's position. Each entry packs a high and a low byte that
            // levelIndexAt turns into a level index, and each listed level that is locked (1)
            // becomes open (0); done levels keep their state.
            for (int i = 0; i < 5; i++) {
                int stage = GameScreen.levelIndexAt(
                        GameScreen.stageFlags[GameScreen.cursor >> 8][GameScreen.cursor & 0xf][i] >> 8,
                        GameScreen.stageFlags[GameScreen.cursor >> 8][GameScreen.cursor & 0xf][i] & 0xff);
                if (levelLocked[stage] == 1) {
                    levelLocked[stage] = 0;
                }
            }
        }
        recordResult();
        checkAwards();
    }

    /**
     * Enters the fail chain at state 106 and plays the fail sound; records and progress stay
     * unchanged.
     */
    private final void onFail() {
        //游戏失败
        state = 106;
        playSoundEvent(6);
    }

    /**
     * Reuses the first inactive pool slot, or does nothing when all 50 balls are active. The type
     * is drawn from 0 to ballTypes - 1, and the random lane maps one-to-one onto sides 0–3.
     */
    private final void spawnBall() {
        Ball ball = null;
        for (int i = 0; i < 50; i++) {
            if (!balls[i].active) {
                ball = balls[i];
                break;
            }
        }
        if (ball == null) {
            return;
        }
        // ballTypes must be at least 1 here, since the modulo throws on 0.
        int type = Math.abs(random.nextInt()) % ballTypes;
        int side = 0;
        int lane = Math.abs(random.nextInt()) % 4;
        if (lane == 0) {
            side = 0;
        } else if (lane == 1) {
            side = 1;
        } else if (lane == 2) {
            side = 2;
        } else if (lane == 3) {
            side = 3;
        }
        ball.launch(type, side, ballRadius);
        ball.active = true;
    }

    private final void addBombCharge() {
        bombCharges++;
    }

    /**
     * Does nothing without a charge. Otherwise it plays the bomb sound, clears cannon row 0,
     * starts the scene effect and the eight-frame screen shake, and spends one charge.
     */
    private final void detonateBomb() {
        if (bombCharges <= 0) {
            return;
        }
        playSoundEvent(4);
        cannon.clearRow(0);
        sceneManager.start();
        shaking = true;
        bombCharges--;
    }

    /**
     * Counts each cleared ball in hitCount (shown on the result panel) and in matchCount when its
     * type equals ballType. It then spawns the scene effect at the ball's position and frees its
     * pool slot for spawnBall.
     */
    public final void onBallScored(Ball ball) {
        hitCount++;
        if (ball.type == ballType) {
            matchCount++;
        }
        float[] pos = new float[]{ball.getX(), ball.getY(), ball.getZ()};
        sceneManager.spawnEffect(ball.type, pos);
        ball.active = false;
    }

    /**
     * Insertion-sorts the active balls into descending depth, so drawWorld assigns mesh instances
     * in that order. Depths 2 then 5 in slots 0 and 1 become 5 then 2. Swaps happen only between
     * active balls, so inactive balls keep their slots.
     */
    private final void sortBalls() {
        for (int i = 1; i < balls.length; i++) {
            if (balls[i].active) {
                float depth = balls[i].depth;
                int k = i;
                for (int j = i - 1; j >= 0; j--) {
                    // Swapping j with k, the slot the ball being inserted is in, carries it past
                    // each nearer active ball, over the inactive slots between. The loop does not
                    // stop early, so one frame costs up to about 50*49/2 comparisons.
                    if (balls[j].active && balls[j].depth < depth) {
                        Ball temp = balls[j];
                        balls[j] = balls[k];
                        balls[k] = temp;
                        k = j;
                    }
                }
            }
        }
    }

    /**
     * Returns the stored text: empty before loadProgress, then a default or saved value.
     */
    public final String getLevelRecord(int id) {
        return levelRecords[id];
    }

    /**
     * Reads exactly len bytes; readFully throws EOFException if the stream ends first.
     */
    public static final byte[] readBytes(DataInputStream in, int len) throws Exception {
        byte[] b = new byte[len];
        in.readFully(b, 0, len);
        return b;
    }

    /**
     * Plays the player for ids 0–6 only while sound is enabled; other ids do nothing. That player
     * must already exist from load steps 80 and 85.
     */
    public static final void playSoundEvent(int id) {
        if (soundEnabled) {
            switch (id) {
                case 0:
                    soundMenu.play();
                    break;
                case 1:
                    soundSnap.play();
                    break;
                case 2:
                    soundParticle.play();
                    break;
                case 3:
                    soundExplosion.play();
                    break;
                case 4:
                    soundBomb.play();
                    break;
                case 5:
                    soundWin.play();
                    break;
                case 6:
                    soundFail.play();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Stops the player regardless of soundEnabled, using the same id mapping as playSoundEvent;
     * the player must already exist.
     */
    public static final void stopSoundEvent(int id) {
        switch (id) {
            case 0:
                soundMenu.stop();
                break;
            case 1:
                soundSnap.stop();
                break;
            case 2:
                soundParticle.stop();
                break;
            case 3:
                soundExplosion.stop();
                break;
            case 4:
                soundBomb.stop();
                break;
            case 5:
                soundWin.stop();
                break;
            case 6:
                soundFail.stop();
                break;
            default:
                break;
        }
    }

    // Stops every sound. Before load step 85 some players are not there yet, and none has played.
    public static final void shutdown(int id) {
        // soundFail is created last, in step 85, so once it is set all seven players exist and ids
        // 0–6 can be stopped.
        if (soundFail != null) {
            for (int i = 0; i < 7; i++) {
                stopSoundEvent(i);
            }
        }
    }

}
