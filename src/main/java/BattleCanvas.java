/*
 * Runs the whole game as one screen-state machine. run loops forever: each frame it calls
 * updateGame, then repaint and serviceRepaints, then sleeps frameDelay ms. paint, updateGame and
 * keyPressed each switch on the shared state field, so every screen is one case in those switches.
 * The usual path is intro animation, face picture, main menu, level select, story scroll, then a
 * loading thread started by startGame, then the battle or the demo tutorial. The battle can move
 * on to the purchase list, the game-over screen or the pay screen. Purchases run on their own
 * threads, call smsSender.send, and then change world, army, unitCounts and state. smsState is
 * kept in the "sms" record store.
 */
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The constructor stores the canvas in the static instance field. run is the frame loop. It ends
 * with GameMIDlet.exitGame once exitRequested is set.
 */
public final class BattleCanvas extends SplashCanvas implements Runnable {

	/**
	 * Set only by the main menu's last item. run checks it at the top of each frame, so the loop
	 * finishes the current frame and then exits.
	 */
	private boolean exitRequested = false;
	public Font font;
	/**
	 * Counts loading progress. startGame resets it to 0 and raises it eight times, and paint adds
	 * it to the loading sprite's x, so the sprite walks from x 50 to x 58.
	 */
	public int loadStep;
	/**
	 * Starts true, so the first level-select confirm loads the demo. It is cleared when the demo
	 * is left with key 7, -7, or any key after guide step 12.
	 */
	public boolean demoMode = true;
	/**
	 * Demo tutorial step, 0 to 12. paint draws one hint box per step. handleDemoKey, keyReleased
	 * (5 to 6, 6 to 7) and updateGame (9 to 10) move it forward. startGame resets it to 0.
	 */
	public int guideStep = 0;
	
	/**
	 * Purchased units waiting for room, one counter per unit type 0 to 6. A purchase made at the
	 * troop limit adds here. renderMap spawns at most one of them per frame while unitCount is
	 * below troopLimit. A new game replaces the array with zeros.
	 */
	public static byte[] unitCounts = new byte[7];

	/**
	 * Set by the constructor. The last canvas built is the one reachable here.
	 */
	public static BattleCanvas instance;

	/**
	 * Current screen, one of the constants below. The loader and purchase threads write it as well
	 * as the key handler.
	 */
	public int state;
	/**
	 * Each constant selects one case in paint, updateGame and keyPressed. A state with no case in
	 * a switch does nothing in that switch.
	 */
	private static final int 状态_显示动画 = 0;
	private static final int 状态_显示图片1 = 1;
	private static final int 状态_主菜单 = 2;
	private static final int 状态_等级选择 = 3;
	private static final int 状态_故事脚本 = 4;
	private static final int 状态_加载游戏 = 5;
	private static final int 状态_显示游戏战斗逻辑 = 9;
	private static final int 状态_游戏结束 = 10;
	private static final int 状态_短信购买 = 11;
	private static final int 状态_帮助 = 12;
	private static final int 状态_设置 = 13;
	private static final int 状态_帮助内容 = 14;
	private static final int 状态_演示过关 = 15;
	private static final int 状态_付费 = 16;
	private static final int 状态_短信购买遮罩 = 17;
	
	/**
	 * Set while the loader thread runs, so that a second confirm or a story timeout cannot start a
	 * second load.
	 */
	boolean loading = false;
	/**
	 * Lets main-menu item 1 return straight to the running battle. showMainMenu(true) sets it and
	 * showResult clears it.
	 */
	public boolean canContinue;

	/**
	 * Index 0 to 3 into levelNames. It picks the map image "/png/2" + difficulty and is passed to
	 * EnemyAi. Value 3 has its own victory image and is never saved as progress.
	 */
	public int difficulty = 0; //游戏等级

	/**
	 * Used as the timer for the two 3000 ms intro screens. In the demo it doubles as a marker:
	 * paint zeroes it at guide step 8, # at step 9 stamps it, and updateGame moves on to step 10
	 * two seconds later and zeroes it again.
	 */
	long stateStartTime; // 状态计时

	Image faceImage;
	Image menuImage;
	Image bkImage;
	Image levelImage;
	Image bakImage;
	Image headImage;
	Image buttonImage;
	Image menuTextImage;
	Image menuTextSelectImage;
	Image shanImage;
	Image selectFrame;
	Image redImage;

	Image tileImage;
	Image mapImage;
	Image groundImage;

	/**
	 * Main menu item 0 to 5. Moves wrap at both ends. updateCursorBounds turns it into the
	 * highlight rectangle.
	 */
	int menuIndex = 0;
	boolean soundOn;

	String[] helpLines;
	int helpPage;
	/**
	 * True once loading has finished. The loading screen then waits for any key to enter the
	 * battle or the demo.
	 */
	boolean waitingForKey;

	/**
	 * Highlighted level, kept below menuCount by the wrap in keyPressed.
	 */
	int selectIndex = 0;
	/**
	 * 3 normally, 4 when the fourth level is unlocked. See openLevelMenu.
	 */
	int menuCount;
	/**
	 * Y of the first level button. Buttons are 32 px apart.
	 */
	int menuY;
	String[] levelNames = { "初级", "中级", "高级", "死亡级" };

	String[] storyLines;
	String gameOverText;
	/**
	 * Y of the first story line. It starts at 150 and moves up 1 px per frame.
	 */
	int scrollY = 150;
	/**
	 * Sleep between frames, in ms.
	 */
	public int frameDelay = 10;
	public int scrollRange = 250;
	/**
	 * Computed once at construction: 250 / 10 = 25. Changing frameDelay later does not change it.
	 * updateGame runs the economy ticks when scrollTick reaches it.
	 */
	public int scrollSteps = scrollRange / frameDelay;

	private Image numberImage;
	/**
	 * Off-screen map 440 px wide, which is five 88 px tiles. Only 176 px show at once, so
	 * mapOffsetX is kept between -264 (440 - 176) and 0.
	 */
	Image mapBuffer;
	Image armyImage;
	/**
	 * Obtained again from mapBuffer at the start of each renderMap.
	 */
	Graphics mapGraphics;
	Image stateImage;
	/**
	 * X where mapBuffer is drawn on screen. Key 1 raises it by 4 px per frame and key 3 lowers it
	 * by 4 px per frame.
	 */
	int mapOffsetX = 0;

	int tick;

	/**
	 * Index into world.slots while inBuildingList is true, otherwise into world.upgradeSlots. The
	 * key handlers reset it to 0 whenever the list changes, so it stays in range of the list in
	 * use.
	 */
	int cursorIndex;
	private int scrollTick;

	/**
	 * Scroll position of the hint message. paint divides it by messageSpeed and adds it to base y
	 * 206, so it moves 1 px every 2 frames.
	 */
	private int messageY;
	private int messageSpeed = 2;
	/**
	 * Lowest messageY. updateGame stops scrolling here, and the message is cleared once it has
	 * rested here and 8 s have passed.
	 */
	private int messageMinY;
	private boolean messageShowing = false;
	private String[] messageLines;
	private long messageStartTime;
	private int cursorX;
	private int cursorY;
	/**
	 * Cursor rectangle. updateCursor copies it from the selected building, and paint clips the
	 * select frame to it.
	 */
	private int cursorWidth = 22;
	private int cursorHeight;
	/**
	 * True while the cursor is on the building list (up/down keys), false while it is on the unit
	 * list (left/right keys).
	 */
	private boolean inBuildingList = true;
	/**
	 * Set on pressing 1 or 3 and cleared in keyReleased. The map scrolls 4 px every frame in
	 * between.
	 */
	private boolean scrolling = false;
	private int scrollKey = 0;

	public Battlefield world;
	public EnemyAi army;
	private Image gameOverImage;

	/**
	 * Corners of the highlighted main-menu item. paint clips to width clipX2 - clipX1 and height
	 * clipY2 - clipY1.
	 */
	int clipX1;
	int clipY1;
	int clipX2;
	int clipY2;

	/**
	 * Pixel width allowed per line by wrapMessage, which fits the 121 px message clip.
	 */
	private int textWidth = 110;

	public Random random;

	public int frameIndex;
	public int frameTick;
	/**
	 * Frame counter of the menu blink. resetBlink sets menuVisible false, and paint draws frames 1
	 * to 5 and sets menuVisible true again at 6.
	 */
	private int slideFrame;
	public boolean menuVisible = true;

	/**
	 * Set when the story has run out, so it ends only once. Menu entry resets it.
	 */
	private boolean skipped = false;

	// 短信购买项目名称
	String[] recruitNames = new String[] { "增加步兵", "增加火枪兵", "加补血大法师",
			"加快速前进的骑兵", "加威力无比的炮兵", "加勇猛奋战的英雄", "加杀敌于无形的领主", "获得300金币",
			"一键过关" };
	/**
	 * Index into recruitNames and recruitDescs, 0 to 8. The lost-game revive sets it to 9. The
	 * message id sent is recruitSel + 1.
	 */
	int recruitSel = 0;
	// 菜单操作标识
	int subState = 0;
	// 描述内容
	String[] recruitDescs = new String[] {
			"       步兵可以作肉盾阻挡敌人进攻速度，是基础战斗单位，与火枪兵狙击配合将威力倍增！买1个步兵将立即出现投入战斗，如果已达到兵种上限，系统将自动为您保留这个步兵，人员伤亡时会立即补上！资费1元。步兵在前期和中期具有很大的作用。",
			"       火枪兵是远程作战单位，步兵可辅助你阻挡敌人的进攻，火枪兵狙击敌人，远近攻防搭配那就完美了！买1个火枪兵将立即出现投入战斗，如果已达到兵种上限，系统将自动为您保留这个火枪兵，人员伤亡时会立即补上！资费1元。火枪兵在任何时期都是有效的进攻方式。",
			"       法师可为所有有生命的单位补血，从而减少你的伤亡，最大限度保证资金周转。但法师很容易被攻击死亡，千万保护好他们。买1个法师将立即出现投入战斗，如果已达到兵种上限，系统将自动为您保留这个法师，人员伤亡时会立即补上！资费1元。法师是强大的支持单位。",
			"       骑兵是后期强大的肉盾型兵种，又具有强的进攻能力。配合远程炮兵，那攻击效果可就太理想了！买1个骑兵将立即出现投入战斗，如果已达到兵种上限，系统将自动为您保留这个骑兵，人员伤亡时会立即补上！资费1元。骑兵可是克敌制胜的关键因素哦！",
			"       炮兵是最强大的远程攻击兵种！可强力打击敌人大规模进攻。如果能配合肉盾型步兵或骑兵，那攻打敌人的城堡就不成问题了！买1个炮兵将立即出现投入战斗，如果已达到兵种上限，系统将自动为您保留这个炮兵，人员伤亡时会立即补上！资费1元。超理想的攻击兵种！",
			"       英雄是最强大的近战兵种！血量长，攻击力强，杀入敌人阵地几乎所向披靡。是战争后期具有决定性意义的兵种。买1个英雄将立即出现投入战斗，如果已达到兵种上限，或者您已经拥有了一个英雄，系统将自动为您保留这个英雄，人员伤亡时会立即补上！资费1元。近战不可不备的兵种！",
			"       领主是最灵活的远程兵种！血量长，攻击力强，带领一队火枪兵的领主，即使没有肉盾，敌人也很难攻击到近前。买1个领主将立即出现投入战斗，如果已达到兵种上限，系统将自动为您保留这个领主，人员伤亡时会立即补上！资费1元。领主是战争后期具有决定性意义的兵种。",
			"       经济支柱在任何时候都是非常重要的！想成为游戏中的大款吗？直接购买金钱可让你的升级不再等待漫长的时间,把握转瞬即逝的战机,.抢先一步将敌人送入地狱！资费1元。急需升级建筑或扩充军队者建议选择此项。",
			"       游戏设低、中、高三个难度，只有将所有难度都打通后才能开启另类模式的“死亡关”。如果你已经对现在的游戏模式厌倦了。那么可以通过此处快速进入隐藏关。资费1元。即可快速通关！" };
	// 描述内容拆分后的各行
	String[] descLines;
	// 描述内容的滚屏位置
	int descY;

	/**
	 * Lowest descY. The description stops scrolling when its last lines are in view.
	 */
	int descMinY;
	/**
	 * Counts frames so the description moves up 1 px every third frame.
	 */
	int descTick;
	/**
	 * Written by the send thread. paint and keyPressed read them in purchase sub-state 2, and they
	 * ignore sendOk until sendDone is true.
	 */
	boolean sendOk;
	boolean sendDone;

	/**
	 * Built on the first paint of the pay screen and kept.
	 */
	String[] payLines;

	/**
	 * True only after showResult(1). It enables the revive offer on the game-over screen.
	 */
	boolean gameLost = false;

	SmsHandler smsSender;
	/**
	 * Number of pay messages sent so far, 0 to 2. It is saved to the "sms" store after each
	 * success, so a later session resumes from it.
	 */
	byte smsState;
	/**
	 * Set by -7 on the paying overlay. The pay thread checks it before each send.
	 */
	boolean cancelled = false;
	
	/**
	 * When false, the battle update switches to the pay screen instead of running. New game and a
	 * completed payment set it true.
	 */
	boolean inGame = true;

	/**
	 * Loads the images used on most screens once. It also stamps stateStartTime so the intro
	 * animation's 3000 ms starts from construction.
	 */
	public BattleCanvas() {
		smsSender = new SmsHandler(GameMIDlet.instance, "/dg.png");
		this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		this.bkImage = loadImage("/png/bk.png");
		this.levelImage = loadImage("/png/level.png");
		this.bakImage = loadImage("/png/bakall.png");
		this.headImage = loadImage("/png/head.png");
		this.buttonImage = loadImage("/png/button.png");
		this.tileImage = loadImage("/png/tile.png");
		this.groundImage = loadImage("/png/1.png");
		instance = this;
		this.random = new Random();
		this.setup(true, 0);
		this.setFullScreenMode(true);
		this.stateStartTime = System.currentTimeMillis();	
	}

	/**
	 * The load runs on its own thread so the loading screen keeps animating. The loading flag
	 * stops a second start while one is running. world, army and mapImage are nulled first, so the
	 * null checks below always build fresh ones. Each loadStep++ moves the loading sprite right by
	 * one pixel.
	 */
	private void startGame() {
		if (loading) {
			return;
		}
		loading = true;
		Thread loader = new Thread() {
			public final void run() {
				try {
					// The loader sets the loading state itself, so paint shows the walking sprite
					// while the steps below run.
					BattleCanvas.this.state = 状态_加载游戏;
					loadStep = 0;
					world = null;
					scrollY = 150;
					army = null;
					mapImage = null;
					waitingForKey = false;

					inBuildingList = true;
					cursorIndex = 0;
					mapOffsetX = 0;
					menuImage = null;
					menuTextImage = null;
					menuTextSelectImage = null;
					shanImage = null;
					redImage = null;

					if (selectFrame == null) {
						selectFrame = loadImage("/png/selectFrame.png");
					}
					if (mapBuffer == null) {
						// Made once and reused by later games. renderMap draws into it every
						// frame.
						mapBuffer = Image.createImage(440, 208);
					}

					loadStep++;
					Soldier.loadImages();
					tick = 0;
					if (world == null) {
						world = new Battlefield(0);
					}
					loadStep++;
					if (army == null) {
						army = new EnemyAi(difficulty);
					}
					loadStep++;
					world.reset();
					loadStep++;
					loadStep++;
					
					if (stateImage == null) {
						stateImage = loadImage("/png/state.png");
					}
					loadStep++;
					if (numberImage == null) {
						numberImage = loadImage("/png/number.png");
					}
					if (mapImage == null) {
						// The map image is picked by difficulty, for example difficulty 2 gives
						// "/png/22.png".
						mapImage = loadImage("/png/2" + difficulty + ".png");
					}
					loadStep++;
					// Needs the new world, since it reads world.slots at cursorIndex 0 to place
					// the cursor and show that building's tip.
					updateCursor();
					loadStep++;
					// Restores smsState from the record store before play, so payments made
					// earlier still count.
					loadSave();
					guideStep = 0;
					// waitingForKey makes the loading screen wait for a key, which then enters
					// either the demo or the battle.
					waitingForKey = true;
					// An exception from any step above is caught and dropped, which leaves loading
					// set and waitingForKey false.
					loading = false;
					
					System.gc();
				} catch (Exception e) {

				}
			}
		};
		loader.start();
	}

	/**
	 * Draws the battle frozen under a black panel from y 100 down. On the first call it only
	 * builds payLines and returns, so the text appears from the next frame.
	 */
	private void drawPayScreen(Graphics g) {
		g.setClip(0, 0, 240, 320);
		g.drawImage(this.mapBuffer, this.mapOffsetX, 0, Graphics.LEFT | Graphics.TOP);
		if (this.world != null) {
			this.world.drawOverlay(g);
		}
		g.setColor(0x000000);
		g.fillRect(0, 100, 240, 320);
		if (this.payLines == null) {
			this.payLines = this.wrapText("游戏试玩结束，只需3元即可获得此游戏全部功能。");
			return;
		}
		g.setColor(0xFFFFFF);
		for (int i = 0; i < payLines.length; i++) {
			g.drawString(payLines[i], 10, 120 + i * 20, Graphics.LEFT | Graphics.TOP);
		}
		g.drawString("立刻获得", 0, 208, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString("返回", 176, 208, Graphics.BOTTOM | Graphics.RIGHT);
	}

	/**
	 * Each state draws its own whole screen. States that set a clip reset it to the full 176x208
	 * area before drawing the bottom labels.
	 */
	public final void paint(Graphics g) {
		g.setFont(this.font);
		String label;
		int row;
		switch (this.state) {
		case 状态_显示动画:
			this.drawScreen(g);
			return;
		case 状态_显示图片1:
			if (this.faceImage == null) {
				this.faceImage = loadImage("/png/face.png");
			}
			// Anchor 3 is HCENTER|VCENTER, which centres the picture at 88,104, the middle of the
			// 176x208 screen. Anchor 65 further down is HCENTER|BASELINE and 17 is HCENTER|TOP.
			g.drawImage(this.faceImage, 88, 104, 3);
			return;
		case 状态_主菜单:
			g.setColor(0xFBF3DC);
			g.fillRect(0, 0, 176, 208);
			
			g.drawImage(this.menuImage, 88, 104, 3);

			g.drawImage(this.bakImage, 0, 0, Graphics.LEFT | Graphics.TOP);

			g.drawImage(this.menuTextImage, 26, 94, Graphics.LEFT | Graphics.TOP);

			// The red marker and the highlighted text image are clipped to the current item's
			// rectangle, so only that item shows highlighted over the plain text.
			g.setClip(this.clipX1, this.clipY1, this.clipX2 - this.clipX1, this.clipY2 - this.clipY1);
			g.drawImage(redImage, 17, 89, Graphics.LEFT | Graphics.TOP);
			g.drawImage(this.menuTextSelectImage, 26, 94, Graphics.LEFT | Graphics.TOP);

			// While blinking, each frame moves the 44x44 window one frame lower on shanImage. At
			// slideFrame 6 the menu shows normally again.
			if (!this.menuVisible) {
				this.slideFrame++;
				if (this.slideFrame == 6) {
					this.menuVisible = true;
					return;
				}
				g.setClip(67, 102, 44, 44);
				g.drawImage(shanImage, 67, 102 - 44 * slideFrame, Graphics.LEFT | Graphics.TOP);
				return;
			}
			break;
			
		case 状态_等级选择:
			g.setColor(0xFBF3DC);
			g.fillRect(0, 0, 176, 208);
			g.drawImage(this.bakImage, 0, 0, 0);
			g.drawImage(this.bkImage, 28, 34, Graphics.LEFT | Graphics.TOP);
			g.drawImage(this.headImage, 43, 0, Graphics.LEFT | Graphics.TOP);
			g.setColor(0, 0, 0);
			g.drawString("等级", 85, 2, 17);
			
			// Buttons sit 32 px apart from menuY. The selected one's label is tinted.
			for (int i = 0; i < this.menuCount; i++) {
				g.drawImage(this.levelImage, 88, this.menuY + i * 32, 3);
				if (this.selectIndex == i) {
					g.setColor(223, 170, 121);
				} else {
					g.setColor(0, 0, 0);
				}

				g.drawString(this.levelNames[i], 88, this.menuY + 5 + i * 32, 65);
			}

			// With only three levels open, the fourth is still drawn in grey at menuY + 96 (3 x
			// 32). selectIndex never reaches it because it wraps at menuCount.
			if (this.menuCount != 4) {
				g.setGrayScale(127);
				g.drawImage(this.levelImage, 88, this.menuY + 96, 3);
				g.drawString(this.levelNames[3], 88, this.menuY + 5 + 96, 65);
			}

			g.setColor(0, 0, 0);
			g.drawImage(this.buttonImage, 0, 186, Graphics.LEFT | Graphics.TOP);
			g.drawImage(this.buttonImage, 88 + 48, 186, Graphics.LEFT | Graphics.TOP);

			g.drawString("确定", 20, 202, 65);
			g.drawString("返回", 156, 202, 65);
			return;
		case 状态_故事脚本:
			g.setColor(0xFBF3DC);
			g.fillRect(0, 0, 176, 208);
			g.drawImage(this.bakImage, 0, 0, Graphics.LEFT | Graphics.TOP);
			g.drawImage(this.bkImage, 28, 34, Graphics.LEFT | Graphics.TOP);
			g.drawImage(this.headImage, 43, 0, Graphics.LEFT | Graphics.TOP);

			g.setColor(0, 0, 0);

			// Lines are skipped when their y is outside 20 to 200, and the clip keeps the rest
			// inside the parchment.
			if (!this.skipped) {
				g.setClip(33, 39, 121, 150);
				for (int i = 0; i < this.storyLines.length; i++) {
					if (this.scrollY + i * 15 > 20 && this.scrollY + i * 15 < 200) {
						g.drawString(this.storyLines[i], 33, this.scrollY + i * 15, Graphics.LEFT | Graphics.TOP);
					}
				}
				g.setClip(0, 0, 176, 208);
				g.drawImage(this.buttonImage, 0, 186, Graphics.LEFT | Graphics.TOP);
				g.drawString("跳过", 20, 202, 65);
				return;
			}
			break;
		case 状态_加载游戏:
			if (armyImage == null) {
				armyImage = loadImage("/png/army0/50.png");
			}
			g.setColor(0xFBF3DC);
			g.fillRect(0, 0, 176, 208);
			g.drawImage(bakImage, 0, 0, Graphics.LEFT | Graphics.TOP);
			g.setGrayScale(0x000000);
			// After the load, the prompt differs between the demo and the real battle.
			if (this.waitingForKey) {
				g.drawString("按任意键继续!", 88, 120, 65);
				if (this.demoMode) {
					g.drawString("演示关卡", 88, 97, 65);
					g.drawString("演示过程中按7键退出!", 88, 135, 65);
				} else {
					g.drawString("左右软键调救急菜单!", 88, 89, 65);
				}
			} else {
				// frameIndex steps every third frame (old frameTick 0 and 1 pass, 2 resets).
				// frameIndex % 2 shows one of two 40 px rows of the sprite through a 71x40 clip.
				if (frameTick++ > 1) {
					frameTick = 0;
					frameIndex++;
				}
				g.setClip(50 + loadStep, 110, 71, 40);
				g.drawImage(armyImage, 50 + loadStep, 110 - (frameIndex % 2) * 40, 0);
				g.setClip(0, 0, 176, 208);
				g.drawString("请稍候", 88, 104, 65);
			}
			return;
		// mapBuffer was filled by renderMap in updateGame. Here it is only blitted at the scroll
		// offset, with the HUD on top.
		case 状态_显示游戏战斗逻辑:
			g.drawImage(mapBuffer, mapOffsetX, 0, 0);
			if (world != null) {
				world.drawOverlay(g);
			}
			// The select frame is clipped to the selected building's rectangle. Its offset depends
			// on whether the rectangle has a positive x and, if not, on whether it is 46 px high.
			g.setClip(cursorX, cursorY, cursorWidth, cursorHeight);
			if (cursorX > 0) {
				g.drawImage(selectFrame, cursorX-24, cursorY-25, Graphics.LEFT | Graphics.TOP);
			} else {
				if (cursorHeight == 46) {
					g.drawImage(selectFrame, cursorX, cursorY, Graphics.LEFT | Graphics.TOP);
				} else {
					g.drawImage(selectFrame, cursorX - 23, cursorY, Graphics.LEFT | Graphics.TOP);
				}
			}
			g.setClip(0, 0, 176, 208);
			g.drawImage(this.stateImage, 23, 138, Graphics.LEFT | Graphics.TOP);
			this.drawResources(g);
			if (this.messageShowing) {
				g.setColor(255, 255, 255);
				g.setClip(55, 174, 121, 30);
				// Lines are 15 px apart inside the 30 px high clip at y 174. With messageY = -60 a
				// one- or two-line message sits at y 176 (206 - 60/2).
				for (int i = 0; i < this.messageLines.length; i++) {
					g.drawString(this.messageLines[i], 55 + 3, 174 + 32 + this.messageY / this.messageSpeed + i * 15,
							Graphics.LEFT | Graphics.TOP);
				}
			}
			break;

		case 状态_游戏结束:
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, 176, 208);
			g.drawImage(this.gameOverImage, 88, 104, 3);
			g.setColor(255, 255, 255);
			
			if (this.gameLost) {
				g.drawString("很遗憾，你失败了!", 88, 150, 17);
				g.drawString("只需1元，立刻东山再起!", 88, 165, 17);
				// The bottom labels sit 2 px above the screen bottom. With a 13 px font that gives
				// y 193.
				int fontHeight = g.getFont().getHeight();
				int bottomY = 208 - fontHeight - 2;
				g.drawString("立即复活", 5, bottomY, 0);
				g.drawString("退出", 176 - g.getFont().stringWidth("退出") - 5, bottomY, 0);
			} else {
				g.drawString(this.gameOverText, 88, 150, 17);
			}
			return;
		// subState 0 is the list, 1 the scrolling description and 2 the send result.
		case 状态_短信购买:
			g.setGrayScale(0);
			g.fillRect(0, 0, 176, 208);
			g.setGrayScale(255);
			if (this.subState == 0) {
				for (int i = 0; i < this.recruitNames.length; i++) {
					if (this.recruitSel == i) {
						g.setColor(0, 0, 255);
					} else {
						g.setGrayScale(255);
					}
					g.drawString(recruitNames[i], 40, 40 + i * 16,
							Graphics.LEFT | Graphics.TOP);
				}
				g.setGrayScale(255);
				g.drawString("确定", 5, 195, 0);
				g.drawString("返回", 150, 195, 0);
				return;
			}

			if (this.subState == 1) {
				// 显示描述内容
				g.drawString("介绍", 88, 15, 65);

				g.setClip(0, 30, 176, 150);

				// Description lines are 25 px apart and are drawn only while their y lies between
				// 0 and 200. The clip limits them to y 30 to 180.
				for (int i = 0; i < this.descLines.length; i++) {
					if (this.descY + i * 25 > 0
							&& this.descY + i * 25 < 200) {
						g.drawString(this.descLines[i],
								10, this.descY + i * 25,
								Graphics.LEFT | Graphics.TOP);
					}
				}

				g.setClip(0, 0, 176, 208);
				g.drawString("确定", 5, 195, 0);
				g.drawString("返回", 150, 195, 0); // 返回
				return;
			}
			if (this.subState == 2) {
				// Nothing is drawn until the send thread finishes.
				if (!this.sendDone) {
					return;
				}

				// 根据是否发送成功，调整提示信息
				if (this.sendOk) {
					g.drawString("发送成功!", 88, 104, 65);
				} else {
					g.drawString("发送失败!", 88, 104, 65);
				}

				g.drawString("确定", 5, 195, 0);
				return;
			}
			break;
		case 状态_帮助:
			g.setColor(0xFBF3DC);
			g.fillRect(0, 0, 176, 208);
			g.drawImage(this.bakImage, 0, 0, Graphics.LEFT | Graphics.TOP);
			g.drawImage(this.bkImage, 28, 34, Graphics.LEFT | Graphics.TOP);
			g.drawImage(this.headImage, 43, 0, Graphics.LEFT | Graphics.TOP);

			g.setColor(0, 0, 0);
			g.drawString("关于", 85, 2, 17);

			g.setClip(0, 0, 176, 208);
			for (int i = 0; i < this.helpLines.length; i++) {
				g.drawString(this.helpLines[i], 35, 50 + 15 * i, Graphics.LEFT | Graphics.TOP);
			}

			g.drawImage(this.buttonImage, 0, 186, Graphics.LEFT | Graphics.TOP);
			g.drawImage(this.buttonImage, 88 + 48, 186, Graphics.LEFT | Graphics.TOP);

			g.setColor(0, 0, 0);
			g.drawString("确定", 20, 202, 65);
			g.drawString("返回", 156, 202, 65);
			return;
		case 状态_帮助内容:
			g.setColor(0xFBF3DC);
			g.fillRect(0, 0, 176, 208);
			g.drawImage(this.bakImage, 0, 0, Graphics.LEFT | Graphics.TOP);
			g.drawImage(this.bkImage, 28, 34, Graphics.LEFT | Graphics.TOP);
			g.drawImage(this.headImage, 43, 0, Graphics.LEFT | Graphics.TOP);

			g.setColor(0, 0, 0);
			g.drawString("帮助", 85, 2, 17);

			g.setClip(0, 0, 176, 208);
			// Nine help lines per page. Pages 0 to 6 are labelled "1/7" to "7/7".
			row = helpPage * 9;
			for (int i = 0; i < 9; i++) {
				if (row + i < this.helpLines.length) {
					// Lines exactly five characters long, such as the two section headings, are
					// drawn in blue.
					if (this.helpLines[i + row].length() == 5) {
						g.setColor(0, 0, 255);
					} else {
						g.setColor(0, 0, 0);
					}
					g.drawString(this.helpLines[i + row], 35, 50 + 15 * i, Graphics.LEFT | Graphics.TOP);
				}
			}

			g.drawImage(this.buttonImage, 0, 186, Graphics.LEFT | Graphics.TOP);
			g.drawImage(this.buttonImage, 88 + 48, 186, Graphics.LEFT | Graphics.TOP);

			g.drawString("确定", 20, 202, 65);
			g.drawString((helpPage + 1) + "/7", 156, 202, 65);
			return;
		case 状态_设置:
			g.setColor(0xFBF3DC);
			g.fillRect(0, 0, 176, 208);
			g.drawImage(this.bakImage, 0, 0, Graphics.LEFT | Graphics.TOP);
			g.drawImage(this.bkImage, 28, 34, Graphics.LEFT | Graphics.TOP);
			g.drawImage(this.headImage, 43, 0, Graphics.LEFT | Graphics.TOP);

			g.setColor(0, 0, 0);
			g.drawString("设置", 85, 2, 17);

			label = "声音:" + (this.soundOn ? "开" : "关");
			g.drawString(label, 88, 104, 65);

			g.drawImage(this.buttonImage, 0, 186, Graphics.LEFT | Graphics.TOP);
			g.drawImage(this.buttonImage, 88 + 48, 186, Graphics.LEFT | Graphics.TOP);

			g.drawString("确定", 20, 202, 65);
			g.drawString("返回", 156, 202, 65);
			break;
		
		// Draws the same as the battle, plus a tutorial box chosen by guideStep on top.
		case 状态_演示过关:
			g.drawImage(mapBuffer, mapOffsetX, 0, 0);

			if (this.world != null) {
				this.world.drawOverlay(g);
			}

			g.setClip(this.cursorX,this.cursorY, this.cursorWidth, this.cursorHeight);
			if (this.cursorX > 0) {
				g.drawImage(this.selectFrame, this.cursorX - 24,this.cursorY - 25, Graphics.LEFT | Graphics.TOP);
			} else {
				if (this.cursorHeight == 46) {
					g.drawImage(this.selectFrame,this.cursorX, this.cursorY, Graphics.LEFT | Graphics.TOP);
				} else {
					g.drawImage(this.selectFrame, this.cursorX - 23,this.cursorY, Graphics.LEFT | Graphics.TOP);
				}
			}

			g.setClip(0, 0, 176, 208);
			g.drawImage(this.stateImage, 23, 138, Graphics.LEFT | Graphics.TOP);

			this.drawResources(g);
			if (this.messageShowing) {
				g.setColor(255, 255, 255);
				g.setClip(55, 174, 121, 30);

				for (int i = 0; i < this.messageLines.length; i++) {
					g.drawString(this.messageLines[i],
							55 + 3, 174 + 32 + this.messageY / this.messageSpeed + i * 15,Graphics.LEFT | Graphics.TOP);
				}
			}

			g.setClip(0, 0, 176, 208);
			// 演示过关教程内容
			if (this.guideStep == 0) {
				this.drawFrame(g, 30, 0, 130, 100);
				g.drawString("亮色建筑物图标为当前", 30 + 5, 5, Graphics.LEFT | Graphics.TOP);
				g.drawString("可建造状态. 暗图标为", 30 + 5, 20, Graphics.LEFT | Graphics.TOP);
				g.drawString("当前不可建造状态,还需", 30 + 5, 35, Graphics.LEFT | Graphics.TOP);
				g.drawString("其他建筑或科技。按5", 30 + 5, 50, Graphics.LEFT | Graphics.TOP);
				g.drawString("或中间键开始建造.", 30 + 5, 65, Graphics.LEFT | Graphics.TOP);
				g.drawString("7键退出演示!", 30 + 5, 80, 0);
			} else if (this.guideStep == 1) {
				this.drawFrame(g, 30, 0, 75, 40);
				g.drawString("建造过程中!", 30 + 5, 5, Graphics.LEFT | Graphics.TOP);
				g.drawString("7键退出演示!", 30 + 5, 20, Graphics.LEFT | Graphics.TOP);
			} else if (this.guideStep == 2) {
				this.drawFrame(g, 40, 0, 120, 70);
				g.drawString("兵营建造完成了,城堡", 35 + 10, 5, Graphics.LEFT | Graphics.TOP);
				g.drawString("中显示出建成的兵营!", 35 + 10, 20, Graphics.LEFT | Graphics.TOP);
				g.drawString("按5或中间键继续!", 35 + 10, 35, Graphics.LEFT | Graphics.TOP);
				g.drawString("7键退出演示!", 35 + 10, 50, Graphics.LEFT | Graphics.TOP);
			} else if (this.guideStep == 3) {
				this.drawFrame(g, 30, 0, 120, 115);
				g.drawString("上下和2、8键选择建", 30 + 5, 5, Graphics.LEFT | Graphics.TOP);
				g.drawString("造新的建筑物,按5键", 30 + 5, 20, Graphics.LEFT | Graphics.TOP);
				g.drawString("或中间键开始建造，", 30 + 5, 35, Graphics.LEFT | Graphics.TOP);
				g.drawString("需要注意自己当前拥", 30 + 5, 50, Graphics.LEFT | Graphics.TOP);
				g.drawString("有的金钱是否达到建", 30 + 5, 65, Graphics.LEFT | Graphics.TOP);
				g.drawString("筑物的钱数要求.", 30 + 5, 80, Graphics.LEFT | Graphics.TOP);

				g.drawString("7键退出演示!", 30 + 5, 95, Graphics.LEFT | Graphics.TOP);
				return;
			} else if (this.guideStep == 4) {
				// 兵种生产教程提示
				this.drawFrame(g, 30, 25, 140, 160);
				g.drawString("左右和4、6键选择可以生", 30 + 5, 30, 0);
				g.drawString("产的兵种,随着建筑物的", 30 + 5, 45, 0);
				g.drawString("增多和科技的升高,玩家", 30 + 5, 60, 0);
				g.drawString("可以生产的兵种也逐渐增", 30 + 5, 75, 0);
				g.drawString("多.选择一个兵种后按5键", 30 + 5, 90, 0);
				g.drawString("开始生产此兵种,生产兵", 30 + 5, 105, 0);
				g.drawString("种需要一定时间,这段时", 30 + 5, 120, 0);
				g.drawString("间内此兵种不能重复生产", 30 + 5, 135, 0);
				g.drawString(",但不同的兵种可以同时", 30 + 5, 150, 0);
				g.drawString("生产.7键退出演示!", 30 + 5, 165, 0);
			} else if (this.guideStep == 5) {
				// 背景提示框
				this.drawFrame(g, 38, 84, 100, 55);
				// 提示信息
				g.drawString("按住3键可以看到", 30 + 8 + 5, 79 + 10, 0);
				g.drawString("前面的敌人部署.", 30 + 8 + 5, 94 + 10, 0);
				g.drawString("7键退出演示!", 30 + 8 + 5, 109 + 10, 0);
				return;
			} else if (this.guideStep == 6) {
				// 背景提示框
				this.drawFrame(g, 38, 84, 100, 55);
				// 提示信息
				g.drawString("按住1键可以把屏", 30 + 8 + 5, 79 + 10, 0);
				g.drawString("幕向后拉回.", 30 + 8 + 5, 94 + 10, 0);
				g.drawString("7键退出演示!", 30 + 8 + 5, 109 + 10, 0);
				return;
			} else if (this.guideStep == 7) {
				this.drawFrame(g, 30, 25, 130, 100);
				g.drawString("生产兵种需要满足建筑", 30 + 5, 30, 0);
				g.drawString("物和科技的要求.好了,", 30 + 5, 45, 0);
				g.drawString("现在的任务是:", 30 + 5, 60, 0);
				g.setColor(0, 0, 255);
				g.drawString("生产一个火枪兵.", 30 + 5, 75, 0);
				g.setGrayScale(0x000000);
				g.drawString("按5或中间键继续!", 30 + 5, 90, 0);
				g.drawString("7键退出演示!", 30 + 5, 105, 0);
				return;
			} else if (this.guideStep == 8) {
				this.drawFrame(g, 30, 25, 130, 130);
				g.drawString("生产高级兵种需要基础", 30 + 5, 30, 0);
				g.drawString("建筑物和科技才能获得,", 30 + 5, 45, 0);
				g.drawString("例如,建造火枪兵顺序:", 30 + 5, 60, 0);
				g.drawString("①建造军需处", 30 + 5, 75, 0);
				g.drawString("②建造铁匠铺", 30 + 5, 90, 0);
				g.drawString("③火枪加工", 30 + 5, 105, 0);
				g.drawString("④生产火枪兵", 30 + 5, 120, 0);
				g.drawString("7键退出演示!", 30 + 5, 135, 0);
				// Zeroing the timer here lets step 9's box show after step 8, until # stamps a new
				// start time.
				this.stateStartTime = 0;
				return;
			} else if (this.guideStep == 9 && this.stateStartTime == 0) {
				this.drawFrame(g, 30, 25, 120, 55);
				g.drawString("好了，你可以开始进", 30 + 5, 30, 0);
				g.drawString("攻了.按#键为进攻。", 30 + 5, 45, 0);
				g.drawString("7键退出演示!", 30 + 5, 60, 0);
				return;
			} else if (this.guideStep == 10) {
				this.drawFrame(g, 30, 25, 100, 40);
				g.drawString("按*键为撤退。", 30 + 5, 30, 0);
				g.drawString("7键退出演示!", 30 + 5, 45, 0);
				return;
			} else if (this.guideStep == 11) {
				this.drawFrame(g, 28, 25, 130, 92);

				g.drawString("恭喜你已经顺利完成了", 30 + 3, 30, 0);
				g.drawString("演示关卡的操作，可以", 30 + 3, 45, 0);
				g.drawString("去真实的战场感受激烈", 30 + 3, 60, 0);
				g.drawString("的帝国战争了!", 30 + 3, 75, 0);
				g.drawString("7键退出演示!", 30 + 3, 90, 0);
				return;
			} else if (this.guideStep == 12) {
				this.drawFrame(g, 38, 84, 100, 40);
				
				g.drawString("演示关卡结束,", 30 + 8 + 5, 79 + 10, 0);
				g.drawString("任意键退出!", 30 + 8 + 5, 94 + 10, 0);
				return;
			}
			break;

		case 状态_付费:
			this.drawPayScreen(g);
			return;

		// Shown while the pay thread sends. Its key handling accepts only -7, which sets
		// cancelled.
		case 状态_短信购买遮罩:
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, 240, 320);
			g.setColor(0xFFFFFF);
			g.drawString("系统将两次发送文", 88, 70, 17);
			g.drawString("字短信，请连续按", 88, 100, 17);
			g.drawString("确定键，即可继续", 88, 130, 17);
			g.drawString("精彩游戏！", 88, 160, 17);
			
			return;

		default:
			break;
		}
	}

	/**
	 * Draws a rounded outer border, an inner border and a light fill, with the height cut by 3 px.
	 * It ends by setting black so the hint text drawn next is black.
	 */
	private static void drawFrame(Graphics g, int x, int y, int w, int h) {
		int h2 = h - 3;
		g.setColor(231, 190, 0);
		g.drawRoundRect(x, y, w, h2, 4, 4);
		g.setColor(184, 107, 7);
		g.drawRect(x + 1, y + 1, w - 2, h2 - 2);
		g.setColor(255, 255, 217);
		g.fillRect(x + 2, y + 2, w - 4, h2 - 3);
		g.setGrayScale(0x000000);
	}

	/**
	 * Per-frame logic. Screens with no case here change only through keys.
	 */
	private void updateGame() {
		switch (this.state) {
		case 状态_显示动画:
			// The intro animation runs for 3000 ms, then the face picture is shown for another
			// 3000 ms.
			if (System.currentTimeMillis() - this.stateStartTime < 3000) {
				this.animate();
				return;
			}
			this.state = 状态_显示图片1;
			this.releaseImages();
			this.stateStartTime = System.currentTimeMillis();
			break;
		case 状态_显示图片1:
			if (System.currentTimeMillis() - this.stateStartTime < 3000) {
				return;
			}
			showMainMenu(false);
			break;
		case 状态_故事脚本:
			if (this.skipped) {
				return;
			}

			// 故事文字向上滚动，滚完后开始游戏
			if (this.scrollY-- <= -670) {
				this.skipped = true;
				startGame();
			}
			break;

		case 状态_显示游戏战斗逻辑:
			// inGame false replaces the battle with the pay screen on the next frame.
			if (!inGame) {
				this.state = 状态_付费;
				return;
			}

			// 地图动画统计
			this.tick++;
			if (this.world != null) {
				this.world.updateUnits();
			}
			if (this.army != null) {
				this.army.updateUnits();
				this.army.act();
			}

			if (this.messageShowing) {
				this.messageY--;
				if (this.messageY <= this.messageMinY) {
					this.messageY = this.messageMinY;
				}

				// 停留超过8秒，且消息到达最顶端，清除消息显示标记
				if (System.currentTimeMillis() - this.messageStartTime >= 8000 && this.messageY == this.messageMinY) {
					this.messageShowing = false;
					this.messageLines = null;
				}
			} else { 
				// 空闲时随机显示操作提示
				int value = Math.abs(random.nextInt() % 100) + 1;
				if (value <= 10) {
					this.showMessage("上下键:选择建造建筑物!");
				} else if (value > 10 && value <= 20) {
					this.showMessage("左右键:选择建造兵种!");
				} else if (value > 20 && value <= 30) {
					this.showMessage("1键:向左移动地图!3键:向右移动地图!");
				} else if (value > 30 && value <= 40) {
					this.showMessage("*键:后退! #:进攻!");
				} else if (value > 40 && value <= 50){
					this.showMessage("0键:维修城堡!");
				}
			}

			// The old value is compared, so the economy and build slots tick once every 26 frames
			// (25 + 1), about every 260 ms plus drawing time.
			if (this.scrollTick++ >= this.scrollSteps) {
				this.scrollTick = 0;
				if (this.world != null) {
					this.world.tickSlots();
					this.world.tickEconomy();
				}
				if (this.army != null) {
					this.army.tickSlots();
					this.army.tickEconomy();
				}
			}

			if (this.scrolling) {
				if (this.scrollKey == KEY_NUM1) {
					this.mapOffsetX += 4;
				} else if (this.scrollKey == KEY_NUM3) {
					this.mapOffsetX -= 4;
				}

				// 地图滚动范围
				if (mapOffsetX < -264) {
					mapOffsetX = -264;
				}
				if (mapOffsetX > 0) {
					mapOffsetX = 0;
				}
			}

			// A runtime error while drawing is printed and dropped, so the frame loop keeps going.
			try {
				this.renderMap();
			} catch (RuntimeException e) {
				System.out.println("System RunError:" + e);
			}
			break;
		case 状态_短信购买:
			if (this.subState != 1) {
				return;
			}
			// 描述内容滚屏
			if (this.descTick++ >= 2) {
				this.descTick = 0;
				this.descY--;
				if (this.descY <= this.descMinY) {
					this.descY++;
					return;
				}
			}
			break;
			
		// The demo runs only the player's world. There is no enemy update and no random hints.
		case 状态_演示过关:
			this.tick++;
			if (this.world != null) {
				this.world.updateUnits();
			}
			if (this.messageShowing) {
				this.messageY--;
				if (this.messageY <= this.messageMinY) {
					this.messageY = this.messageMinY;
				}

				// 停留超过8秒，且消息到达最顶端，清除消息显示标记
				if (System.currentTimeMillis() - this.messageStartTime >= 8000
						&& this.messageY == this.messageMinY) {
					this.messageShowing = false;
					this.messageLines = null;
				}
			}
			
			if (this.scrollTick++ >= this.scrollSteps) {
				this.scrollTick = 0;
				if (this.world != null) {
					this.world.tickSlots();
					this.world.tickEconomy();
				}
				// Two seconds after # at step 9, the tutorial moves on to the retreat hint.
				if (this.guideStep == 9) {
					if (this.stateStartTime > 0) {
						// 按#键进攻2秒后进入撤退提示
						if (System.currentTimeMillis() - this.stateStartTime > 2000) {
							this.stateStartTime = 0;
							this.guideStep = 10;
						}
					}
				}
			}
			if (this.scrolling) {
				if (this.scrollKey == KEY_NUM1) {
					this.mapOffsetX += 4;
				} else if (this.scrollKey == KEY_NUM3) {
					this.mapOffsetX -= 4;
				}
				// 滚屏控制边界
				if (this.mapOffsetX < -264) {
					this.mapOffsetX = -264;
				}
				if (this.mapOffsetX > 0) {
					this.mapOffsetX = 0;
				}
			}

			try {
				this.renderMap();
			} catch (RuntimeException e) {
				System.out.println("System RunError:" + e);
			}
			break;

		default:
			break;
		}	
	}

	/**
	 * When the saved progress string equals "111", four levels are offered instead of three.
	 * Buttons start at y 66.
	 */
	private void openLevelMenu() {
		this.menuCount = 3;
		if (GameMIDlet.instance.gameConfig.getProgress().equals("111")) {
			this.menuCount = 4;
		}
		this.state = 状态_等级选择;
		this.menuY = 66;
	}

	/**
	 * Update, paint and sleep, in that order, every frame. An interrupt is only printed.
	 */
	public final void run() {
		while (true) {
			if (this.exitRequested) {
				break;
			}

			this.updateGame();
			this.repaint();
			this.serviceRepaints();
			try {
				Thread.sleep(this.frameDelay);
			} catch (final InterruptedException ex) {
				ex.printStackTrace();
			}
		}
		GameMIDlet.exitGame();
	}

	/**
	 * Loads the menu images on demand, since startGame nulls them to free memory. It drops the
	 * face and game-over images and restarts the menu with no blink.
	 */
	private void openMainMenu() {
		if (menuImage == null) {
			menuImage = loadImage("/png/menu.png");
		}
		if (menuTextImage == null) {
			menuTextImage = loadImage("/png/menuString.png");
		}
		if (menuTextSelectImage == null) {
			menuTextSelectImage = loadImage("/png/menuStringSelect.png");
		}
		if (shanImage == null) {
			shanImage = loadImage("/png/shan.png");
		}

		if (redImage == null) {
			redImage = loadImage("/png/red.png");
		}
		System.gc();
		this.state = 状态_主菜单;
		this.faceImage = null;
		this.gameOverImage = null;
		skipped = false;
		this.menuVisible = true;
		this.updateCursorBounds();
	}

	/**
	 * Same as openMainMenu. With resume true it also puts the highlight on item 1 and lets that
	 * item return to the battle.
	 */
	private void showMainMenu(boolean resume) {
		if (menuImage == null) {
			menuImage = loadImage("/png/menu.png");
		}
		if (menuTextImage == null) {
			menuTextImage = loadImage("/png/menuString.png");
		}
		if (menuTextSelectImage == null) {
			menuTextSelectImage = loadImage("/png/menuStringSelect.png");
		}
		if (shanImage == null) {
			shanImage = loadImage("/png/shan.png");
		}

		if (redImage == null) {
			redImage = loadImage("/png/red.png");
		}
		System.gc();
		this.state = 状态_主菜单;
		this.faceImage = null;
		this.gameOverImage = null;
		skipped = false;
		if (resume) {
			this.menuIndex = 1;
			this.canContinue = true;
		}
		this.menuVisible = true;
		this.updateCursorBounds();
	}

	
	/**
	 * Returns null when the resource cannot be read, after printing its name.
	 */
	public static Image loadImage(String fileName) {
		try {
			return Image.createImage(fileName);
		} catch (final IOException e) {
			System.out.println("Load Image error!" + fileName);
			return null;
		}
	}

	
	/**
	 * Releasing 1 or 3 stops scrolling in any state. In the demo, releasing 3 at step 5 and then 1
	 * at step 6 moves the tutorial on, so each scroll key must be held and released.
	 */
	public final void keyReleased(final int key) {
		if (key == KEY_NUM1 || key == KEY_NUM3) {
			// 松开1、3键停止滚动地图，并推进演示教程
			if (key == KEY_NUM3 && guideStep == 5) {
				guideStep = 6;
			} else if (key == KEY_NUM1 && guideStep == 6) {
				guideStep = 7;
			}
			this.scrolling = false;
		}
	}

	
	public final void keyPressed(final int key) {
		switch (this.state) {
		case 状态_显示动画:
			this.state = 状态_显示图片1;
			this.stateStartTime = System.currentTimeMillis();
			this.releaseImages();
			return;
		case 状态_显示图片1:
			showMainMenu(false);
			return;
		case 状态_主菜单:
			switch (key) {

			// Up and left both go back one item, wrapping from 0 to 5. Down and right go forward,
			// wrapping from 5 to 0.
			case -1:
			case -3:
			case KEY_NUM2:
				this.menuIndex--;
				if (this.menuIndex < 0) {
					this.menuIndex = 5;
				}
				GameMIDlet.instance.sound.play(0);
				this.resetBlink();
				break;
			case -2:
			case -4:
			case KEY_NUM8:

				this.menuIndex++;
				if (this.menuIndex > 5) {
					this.menuIndex = 0;
				}
				GameMIDlet.instance.sound.play(0);
				this.resetBlink();
				break;
			case -5:
			case -6:
			case KEY_NUM5:
				switch (this.menuIndex) {
				case 0:
					// 新的游戏
					inGame = true;
					this.openLevelMenu();
					// A new game clears any units reserved from earlier purchases.
					unitCounts = new byte[7];
					break;
				case 1:
					// 继续游戏
					if (this.canContinue) {
						this.state = 状态_显示游戏战斗逻辑;
					} else {
						this.openLevelMenu();
					}
					break;
				case 2:
					// 关于
					this.loadHelpText(false);
					this.helpPage = 0;
					this.state = 状态_帮助;
					break;
				case 3:
					// 声音
					this.soundOn = GameMIDlet.soundEnabled;
					this.state = 状态_设置;
					break;
				case 4:
					// 帮助内容
					this.loadHelpText(true);
					this.helpPage = 0;
					this.state = 状态_帮助内容;
					break;
				case 5:
					// 退出游戏
					this.exitRequested = true;

					break;
				}
			}
			this.updateCursorBounds();
			return;
		case 状态_等级选择:
			switch (key) {
			case -7:
				this.openMainMenu();
				this.selectIndex = 0;
				return;
			case -2:
			case KEY_NUM8:
				this.selectIndex++;
				if (this.selectIndex > this.menuCount - 1) {
					this.selectIndex = 0;
				}
				break;
			case -1:
			case KEY_NUM2:
				this.selectIndex--;
				if (this.selectIndex < 0) {
					this.selectIndex = this.menuCount - 1;
				}
				break;
			case -5:
			case -6:
			case KEY_NUM5:
				// During the demo the story is skipped and difficulty keeps its previous value,
				// which is 0 at first start.
				if (!this.demoMode) {
					this.difficulty = this.selectIndex;
					this.loadStoryText();
					this.state = 状态_故事脚本;
					this.stateStartTime = System.currentTimeMillis();
				} else {
					this.startGame();
				}
				break;
			}
			break;
		case 状态_故事脚本:
			// 确认键跳过故事
			if (!this.skipped && (key == -5 || key == -6 || key == KEY_NUM5)) {
				this.startGame();
				return;
			}
			break;
		case 状态_显示游戏战斗逻辑:
			this.handleBattleKey(key);
			break;
		case 状态_游戏结束:
			// After a loss, confirm buys a revive: recruitSel 9 sends id 10. On success the units
			// of both sides are cleared, castle HP is restored and the battle resumes. -7 drops
			// both sides and returns to the menu.
			if (this.gameLost
					&& (key == -5 || key == -6 || key == KEY_NUM5)) {
				recruitSel = 9;
				Thread smsGamelost = new Thread() {
					public final synchronized void run() {
						repaint();
						sendDone = false;
						sendOk = smsSender.send(recruitSel + 1, true);
						// 发送成功后，购买
						if (sendOk) {
							int unitType = -1;
							// Maps the purchase list index to the unit type passed to spawnUnit.
							// Indexes 3 and 5 are swapped (3 to 5, 5 to 3), which puts the hero
							// purchase on type 3, the type renderMap checks against type3Active. Type
							// 6 is checked against type6Active. Index 7 adds gold, 8 ends the level as
							// a win, 9 revives. None of these three sets unitType.
							switch (recruitSel) {
							case 0:
							case 1:
							case 2:
								unitType = recruitSel;
								break;
							case 3:
								unitType = 5;
								break;
							case 4:
								unitType = 4;
								break;
							case 5:
								unitType = 3;
								break;
							case 6:
								unitType = 6;
								break;
							case 7:
								// Gold is capped at 9999, so 9800 becomes 9999 rather than 10100.
								world.gold += 300;
								if (world.gold >= 9999) {
									world.gold = 9999;
								}
								break;
							case 8: // 一键过关
								showResult(0);
								break;
							case 9: // 复活
								world.clearUnits();
								world.currentHp = world.maxHp;
								army.clearUnits();
								state = 状态_显示游戏战斗逻辑;
								break;
							}

							// 加到相应的地方
							if (unitType != -1) {
								// Spawns at once while there is room below the troop limit.
								// Otherwise the unit is reserved for renderMap to add later.
								if (world.unitCount < world.troopLimit) {
									world.spawnUnit(unitType, world);
									world.unitCount++;
								} else {
									unitCounts[unitType]++;
								}
							}
						}

						subState = 2;
						
						sendDone = true;
					}
				};
				smsGamelost.start();
			}
			else if (key == -7) {
				this.world = null;
				this.army = null;
				System.gc();
				this.openMainMenu();
			}
			break;
		case 状态_短信购买: 	
			if (subState == 0) {
				// Confirm opens the description: it is wrapped to lines and scrolled up from y
				// 180.
				if (key == -6 || key == -5 || key == KEY_NUM5) {
					descLines = wrapText(recruitDescs[recruitSel]);
					subState = 1;
					descY = 180;
					// For example, 10 lines give -(10 - 6) * 25 = -100, so the last line rests
					// near y 125, inside the clip. Six lines or fewer give a limit of 0 or more.
					descMinY = -(descLines.length - 6) * 25;
					return;
				}

				if (key == -7) {
					// Back leaves the list for the menu with item 1 selected, so continue returns
					// to the battle.
					showMainMenu(true);
					return;
				}

				// Moves through the nine items, wrapping at both ends.
				if (key == -1) {
					this.recruitSel--;
					if (this.recruitSel < 0) {
						this.recruitSel = this.recruitNames.length - 1;
						return;
					}
				} else if (key == -2) {
					this.recruitSel++;
					if (this.recruitSel >= this.recruitNames.length) {
						this.recruitSel = 0;
						return;
					}
				}

			} else if (subState == 1) {
				if (key == -6 || key == -5 || key == KEY_NUM5) {
					sendDone = false;
					sendOk = false;
					// 发送短信过程
					Thread thread = new Thread() {
						public final synchronized void run() {
							repaint();
							sendDone = false;
							sendOk = smsSender.send(recruitSel + 1,true);
							// 发送成功后，购买
							if (sendOk) {
								int unitType = -1;

								// Same mapping from purchase index to unit type as the revive
								// thread, with the same gold cap and reserve rule.
								switch (recruitSel) {
								case 0:
								case 1:
								case 2:
									unitType = recruitSel;
									break;
								case 3:
									unitType = 5;
									break;
								case 4:
									unitType = 4;
									break;
								case 5:
									unitType = 3;
									break;
								case 6:
									unitType = 6;
									break;
								case 7:
									world.gold += 300;
									if (world.gold >= 9999) {
										world.gold = 9999;
									}
									break;
								case 8: // 一键过关
									showResult(0);
									break;
								case 9: // 复活
									world.clearUnits();
									world.currentHp = world.maxHp;
									army.clearUnits();
									state = 状态_显示游戏战斗逻辑;
									break;
								}

								// 加到相应的地方
								if (unitType != -1) {
									if (world.unitCount < world.troopLimit) {
										world.spawnUnit(unitType, world);
										world.unitCount++;
									} else {
										unitCounts[unitType]++;
									}
								}
							}

							subState = 2;
							
							sendDone = true;
						}
					};
					thread.start();

					// Repaints straight away, so the blank sub-state 2 shows only after the thread
					// sets subState.
					repaint();
				} else if (key == -7) {
					descLines = null;
					subState = 0;
				}
			} else if (subState == 2) {
				// Keys are ignored until the send thread reports. Then success returns to the
				// battle and failure returns to the list.
				if (!sendDone) {
					return;
				}

				// 成功的操作是跳转
				if (sendOk) {
					this.state = 状态_显示游戏战斗逻辑;
				} else {
					this.subState = 0;
				}
			}
			break;
		case 状态_帮助:
			// Confirm or back both leave the about page.
			if (key == -5 || key == -6 || key == KEY_NUM5
					|| key == -7) {
				this.openMainMenu();
				return;
			}

			break;
		case 状态_帮助内容:
			if (key == -5 || key == -6 || key == KEY_NUM5) {
				this.openMainMenu();
				return;
			} else if (key == -1 || key == KEY_NUM2) {
				// Pages are kept in 0 to 6.
				this.helpPage--;
				if (this.helpPage <= 0) {
					this.helpPage = 0;
					return;
				}
			} else if (key == -2 || key == KEY_NUM8) {
				this.helpPage++;
				if (this.helpPage >= 7 - 1) {
					this.helpPage = 7 - 1;
					return;
				}
			}

			break;
		case 状态_设置:
			if (key == -5 || key == -6 || key == KEY_NUM5) {
				// Confirm stores the choice and saves it. Back throws the change away.
				GameMIDlet.soundEnabled = this.soundOn;
				GameMIDlet.instance.gameConfig.saveSound(GameMIDlet.soundEnabled);
				this.openMainMenu();
				return;
			}
			if (key == -7) {
				this.openMainMenu();
				return;
			}

			// Any direction key toggles the pending sound setting.
			if (key == -1 || key == -2 || key == -3 || key == -4 || key == KEY_NUM2
					|| key == KEY_NUM8 || key == KEY_NUM4 || key == KEY_NUM6) {
				this.soundOn = !this.soundOn;
				return;
			}
			break;

		case 状态_演示过关:
			handleDemoKey(key);
			break;

		case 状态_付费:
			// -5 or -6 starts payment, -7 returns to the menu with continue selected, and other
			// keys do nothing.
			if (!(key == -5) && !(key == -6)) {
				if (key == -7) {
					this.showMainMenu(true);
					return;
				}
			} else {
				// 连续发送两条付费短信
				Thread payThread = new Thread() {
					public final synchronized void run() {
						try {
							// Sends id smsState + 11 until two sends have succeeded, saving after
							// each one so a later session resumes at the second. A failed send
							// ends the loop through the exception, and cancelled stops it before
							// the next send.
							while (smsState < 2) {
								if (cancelled) {
									break;
								}
								boolean success;
								success = smsSender.send(smsState + 11, true);
								if (!success) {
									throw new Exception();
								}								
								smsState++;
								saveState();
							}
						} catch (Exception e) {
						}
						if (cancelled) {
							showMainMenu(true);
						} else {
							// Only two successful sends reopen the battle. Cancelling or failing
							// returns to the menu.
							if (smsState >= 2) {
								inGame = true;
								state = 状态_显示游戏战斗逻辑;
							} else {
								showMainMenu(true);
							}
						}
					}
				};
				// Switched before the thread starts, so only -7 is handled while sending.
				state = 状态_短信购买遮罩;
				payThread.start();
				return;
			}
			break;

		case 状态_短信购买遮罩:
			if (key == -7)  {
				cancelled = true;
			}
			break;

		case 状态_加载游戏:
			// The first key after loading enters the demo or the battle, depending on demoMode.
			if (waitingForKey) {
				if (!this.demoMode) {
					this.state = 状态_显示游戏战斗逻辑;
				} else {
					this.state = 状态_演示过关;
				}
				waitingForKey = false;
				return;
			}
			break;

		default:
			break;
		}
	}

	// 演示关卡的按键处理
	private void handleDemoKey(int key) {
		if (guideStep == 11) {
			guideStep = 12;
		} else if (guideStep == 12) {
			this.demoMode = false;
			this.openLevelMenu();
		}
		switch (key) {
		case -7:
			this.demoMode = false;
			this.openMainMenu();
			break;
		case KEY_NUM5:
		case -5: {
			// status holds activate's result. Only a result of 6 moves steps 3 and 4 forward.
			int status = 0;
			if (guideStep == 0) {
				guideStep = 1;
			} else if (guideStep == 2) {
				guideStep = 3;
				return;
			} else if (guideStep == 7) {
				guideStep = 8;
				return;
			}

			// Step 0 moves on to 1 and falls through to activate the selected item. Steps 2 and 7
			// only advance.
			Building building;
			if (this.inBuildingList) {
				building = (Building) this.world.slots.elementAt(cursorIndex);
			} else {
				building = (Building) this.world.upgradeSlots.elementAt(cursorIndex);
			}
			if (building != null) {
				status = building.activate();
			}

			// Step 3 needs an activation in the building list, and step 4 one in the unit list.
			if (guideStep == 3) {
				if (this.inBuildingList && status == 6) {
					guideStep = 4;
				}
				return;
			}
			if (guideStep == 4 && !this.inBuildingList && status == 6) {
				guideStep = 5;
			}
			return;
		}
		case KEY_NUM6:
		case -4:
			// Unit-list keys are locked until step 4. In the demo, left wraps within the unit list
			// instead of going back to the buildings as in the battle.
			if (guideStep < 4) {
				return;
			}
			if (this.world.upgradeSlots.size() > 0) {
				if (this.inBuildingList) {
					this.inBuildingList = false;
					this.cursorIndex = 0;
				} else {
					this.inBuildingList = false;
					this.cursorIndex++;
					if (this.cursorIndex >= this.world.upgradeSlots.size()) {
						this.cursorIndex = 0;
					}
				}
				this.updateCursor();
				return;
			}
			return;
		case KEY_NUM4:
		case -3:
			if (guideStep < 4) {
				return;
			}
			if (this.world.upgradeSlots.size() > 0) {
				if (this.inBuildingList) {
					this.inBuildingList = false;
					this.cursorIndex = 0;
				} else {
					this.inBuildingList = false;
					this.cursorIndex--;
					if (this.cursorIndex < 0) {
						this.cursorIndex = this.world.upgradeSlots.size() - 1;
					}
				}
				this.updateCursor();
				return;
			}
			return;
		case KEY_NUM8:
		case -2:
			// Building-list keys are locked until step 3.
			if (guideStep < 3) {
				return;
			}
			if (!this.inBuildingList) {
				this.inBuildingList = true;
				this.cursorIndex = 0;
			} else {
				this.inBuildingList = true;
				this.cursorIndex++;
				if (this.cursorIndex >= this.world.slots.size()) {
					this.cursorIndex = 0;
				}
			}
			this.updateCursor();
			return;
		// Up breaks out of the switch into the building-list move at the end of the method.
		case KEY_NUM2:
		case -1:
			break;
		case KEY_POUND:
			// Attack unlocks at step 9 and retreat at step 10. Pressing # at step 9 starts the 2 s
			// timer, and * at step 10 moves on to step 11.
			if (guideStep < 9) {
				return;
			}
			if (guideStep == 9) {
				this.stateStartTime = System.currentTimeMillis();
			}
			this.world.advanceUnits(1);
			return;
		case KEY_STAR:
			if (guideStep < 10) {
				return;
			}
			if (guideStep == 10) {
				guideStep = 11;
			}
			this.world.advanceUnits(2);
			return;
		// Scrolling back with 1 unlocks one step after scrolling ahead with 3.
		case KEY_NUM1:
			if (guideStep < 6) {
				return;
			}
			this.scrolling = true;
			this.scrollKey = key;
			return;
		case KEY_NUM3:
			if (guideStep < 5) {
				return;
			}
			this.scrolling = true;
			this.scrollKey = key;
			return;
		case KEY_NUM7: // 退出演示
			this.demoMode = false;
			this.openLevelMenu();
			return;
		case KEY_NUM9:
			return;
		default:
			return;
		}
		// 在建筑列表中向上移动
		if (guideStep < 3) {
			return;
		}
		if (!this.inBuildingList) {
			this.inBuildingList = true;
			this.cursorIndex = 0;
		} else {
			this.inBuildingList = true;
			this.cursorIndex--;
			if (this.cursorIndex < 0) {
				this.cursorIndex = this.world.slots.size() - 1;
			}
		}
		this.updateCursor();
	}

	/**
	 * Each item has fixed corners. For example, item 0 gives a 51x27 highlight at 19,90. menuIndex
	 * outside 0 to 5 leaves the previous rectangle.
	 */
	private void updateCursorBounds() {
		switch (this.menuIndex) {
		case 0: // 新游戏
			this.clipX1 = 19;
			this.clipY1 = 90;
			this.clipX2 = 70;
			this.clipY2 = 117;
			break;
		case 1: // 继续
			this.clipX1 = 105;
			this.clipY1 = 85;
			this.clipX2 = 160;
			this.clipY2 = 120;
			break;
		case 2: // 关于
			this.clipX1 = 18;
			this.clipY1 = 120;
			this.clipX2 = 65;
			this.clipY2 = 135;
			break;
		case 3: // 设置
			this.clipX1 = 116;
			this.clipY1 = 120;
			this.clipX2 = 160;
			this.clipY2 = 140;
			break;

		case 4: // 帮助
			this.clipX1 = 20;
			this.clipY1 = 140;
			this.clipX2 = 100;
			this.clipY2 = 190;
			break;
		case 5: // 退出
			this.clipX1 = 90;
			this.clipY1 = 140;
			this.clipX2 = 140;
			this.clipY2 = 190;
			break;
		default:
			break;
		}
	}

	// 正式游戏的按键处理
	private void handleBattleKey(int key) {
		switch (key) {
		case -7:
		case -6:
			// 打开短信购买菜单
			this.subState = 0;
			this.state = 状态_短信购买;
			recruitSel = 0;
			break;
		case KEY_NUM5:
		case -5: {
			Building building;

			// Activates the selected building or unit, depending on which list the cursor is in.
			if (this.inBuildingList) {
				building = (Building) this.world.slots.elementAt(cursorIndex);
			} else {
				building = (Building) this.world.upgradeSlots.elementAt(cursorIndex);
			}
			if (building != null) {
				building.activate();
				return;
			}
			break;
		}
		case KEY_NUM6:
		case -4:
			// Right enters the unit list at index 0, then cycles through it with wrap. It does
			// nothing while that list is empty.
			if (this.world.upgradeSlots.size() > 0) {
				if (this.inBuildingList) {
					this.inBuildingList = false;
					this.cursorIndex = 0;
				} else {
					this.inBuildingList = false;
					this.cursorIndex++;
					if (this.cursorIndex >= this.world.upgradeSlots.size()) {
						this.cursorIndex = 0;
					}
				}
				this.updateCursor();
				return;
			}
			break;
		case KEY_NUM4:
		case -3:
			// Left enters the unit list at 0. Going left from index 0 returns to the building list
			// at 0.
			if (this.world.upgradeSlots.size() > 0) {
				if (this.inBuildingList) {
					this.inBuildingList = false;
					this.cursorIndex = 0;
				} else {
					this.inBuildingList = false;
					this.cursorIndex--;
					if (this.cursorIndex < 0) {
						// 兵种列表到头后回到建筑列表
						this.inBuildingList = true;
						this.cursorIndex = 0;
					}
				}
				this.updateCursor();
				return;
			}
			break;
		case KEY_NUM8:
		case -2:
			// Down jumps from the unit list to building 0, and otherwise moves to the next
			// building with wrap. Up mirrors it, wrapping from 0 to the last building.
			if (!this.inBuildingList) {
				this.inBuildingList = true;
				this.cursorIndex = 0;
			} else {
				this.inBuildingList = true;
				this.cursorIndex++;
				if (this.cursorIndex >= this.world.slots.size()) {
					this.cursorIndex = 0;
				}
			}
			this.updateCursor();
			return;
		case KEY_NUM2:
		case -1:
			if (!this.inBuildingList) {
				this.inBuildingList = true;
				this.cursorIndex = 0;
			} else {
				this.inBuildingList = true;
				this.cursorIndex--;
				if (this.cursorIndex < 0) {
					this.cursorIndex = this.world.slots.size() - 1;
				}
			}
			this.updateCursor();
			return;
		case KEY_POUND:
			this.world.advanceUnits(1);
			return;
		case KEY_STAR:
			this.world.advanceUnits(2);
			return;
		case KEY_NUM0:
			this.world.startRepair();
			return;
		case KEY_NUM1:
		case KEY_NUM3:
			this.scrolling = true;
			this.scrollKey = key;
			return;
		case KEY_NUM7: {
			String[] lines = new String[1];
			lines[0] = "通过短信增加人口上限吗?";
			return;
		}
		case KEY_NUM9: {
			String[] lines = new String[1];
			lines[0] = "通过短信加强城堡防御吗?";
			return;
		}
		default:
			break;
		}
	}

	// 自动换行函数，每行根据长度。遇到 | 特殊符号强制换行
	private String[] wrapText(String text) {
		String[] ret = null;
		Vector tempStore = new Vector();
		StringBuffer tempBuilder = new StringBuffer();

		for (int i = 0; i < text.length(); i++) {
			if (this.font.stringWidth(tempBuilder.toString() + text.charAt(i)) > 176 - 10 * 2
					|| text.charAt(i) == '|') {
				tempStore.addElement(tempBuilder.toString());

				// 删除已经加入数组的内容
				tempBuilder.delete(0, tempBuilder.toString().length());

				// 不是换行符则作为新一行的第一个字符
				if (text.charAt(i) != '|') {
					tempBuilder.append(text.charAt(i));
				}
			} else {
				tempBuilder.append(text.charAt(i));
			}
		}

		tempStore.addElement(tempBuilder.toString());

		ret = new String[tempStore.size()];
		tempStore.copyInto(ret);

		return ret;
	}

	// 根据当前选中的建筑或兵种更新选择框位置和提示
	public final void updateCursor() {
		Building building;
		if (this.inBuildingList) {
			building = (Building) this.world.slots.elementAt(this.cursorIndex);
		} else {
			building = (Building) this.world.upgradeSlots.elementAt(this.cursorIndex);
		}

		if (building != null) {
			this.cursorX = building.x;
			this.cursorY = building.y;
			this.cursorWidth = building.width;
			this.cursorHeight = building.height;
			this.showMessage(building.tip);
		}
	}

	/**
	 * Gold at x 50 and troops at x 80, for example "7/10".
	 */
	private void drawResources(Graphics g) {
		g.setColor(0xFFFFFF);
		if (this.world != null) {
			g.drawString(String.valueOf(this.world.gold), 50, 143, Graphics.LEFT | Graphics.TOP);
			g.drawString(this.world.unitCount + "/" + this.world.troopLimit, 80, 143, Graphics.LEFT | Graphics.TOP);
		}
	}

	// 地图逻辑绘制！
	private synchronized void renderMap() {
		mapGraphics = mapBuffer.getGraphics();
		for (int i = 0; i < 5; i++) {
			mapGraphics.drawImage(mapImage, i * 88, 0, 0);
			mapGraphics.drawImage(tileImage, i * 88, 45, 0);
			mapGraphics.drawImage(groundImage, i * 88, 135, 0);
		}
		mapGraphics.setClip(0, 0, 88 * 5, 208);
		if (world != null) {
			world.draw(mapGraphics, army);
			world.drawUnits(mapGraphics, army);
			// 人口未满时，每次补上一个保留的兵种
			if (world.unitCount < world.troopLimit) {
				for (int i = 0; i < unitCounts.length; i++) {
					if (unitCounts[i] > 0) {
						if ((i != 3 || !world.type3Active) && (i != 6 || !world.type6Active)) {
							world.spawnUnit(i, world);
							world.unitCount++;
							unitCounts[i]--;
							break;
						}
					}
				}
			}
		}

		if (army != null) {
			army.draw(mapGraphics, world);
			army.drawUnits(mapGraphics, world);
		}
	}

	/**
	 * Starts the blink only when none is running, so fast key presses do not restart it.
	 */
	private void resetBlink() {
		if (this.menuVisible) {
			this.slideFrame = 0;
			this.menuVisible = false;
		}
	}

	/**
	 * Messages of one or two lines start at -60 with the same limit, so they sit still. Longer
	 * ones start at -40 and scroll to -lines * 30. For example, 4 lines scroll to -120.
	 */
	public final void showMessage(String message) {
		this.wrapMessage(message);
		this.messageY = 0;

		if (this.messageLines.length > 2) {
			this.messageY = -20 * 2;
			this.messageMinY = -this.messageLines.length * 15
					* this.messageSpeed;
		} else {
			this.messageY = -30 * this.messageSpeed;
			this.messageMinY = this.messageY;
		}
		this.messageShowing = true;
		this.messageStartTime = System.currentTimeMillis();
	}

	/**
	 * win 0 is victory. Any other value shows the defeat text, but only 1 sets gameLost and offers
	 * the revive. The image is "/png/gameOver" + win, except a victory at difficulty 3, which uses
	 * gameOver3 with no text.
	 */
	public final void showResult(int win) {
		// 0 胜利, 1 失败
		this.gameLost = (win == 1);
		this.gameOverText = win == 0 ? "胜利!" : "失败!";
		if (this.difficulty == 3 && win == 0) {
			this.gameOverImage = loadImage("/png/gameOver3.png");
			this.gameOverText = "";
		} else {
			this.gameOverImage = loadImage("/png/gameOver" + win + ".png");
		}
		this.state = 状态_游戏结束;
		System.gc();
		this.canContinue = false;
		// 游戏胜利保存存档
		if ((this.difficulty != 3) && (win == 0)) {
			GameMIDlet.instance.gameConfig.saveProgress(this.difficulty);
		}
	}

	// true 读取帮助内容，false 读取关于信息
	private void loadHelpText(boolean help) {
		if (help) {
			this.helpLines = new String[] { "背景说明:", "神奇的欧罗巴大陆一",
					"直弥漫着让人向往的", "力量，但东方的人们", "不曾知道，在这里曾",
					"经弥漫着血腥与屠杀", "的气味，在那遥远的", "城堡时代，失落的文", "明中不知蕴涵着多少", "迷人的传说。",
					"奥加帝国的统治者“", "哈迪斯”这个拥有死", "神名字的国王，野心", "膨胀，传统的城堡已", "不能满足他的欲望，",
					"整个大陆的财富才是", "他想拥有的一切。这", "个已经不能称之为国", "王的强盗，到处烧杀", "抢掠，邪恶帝国的势", "力蔓延开来。黑暗的",
					"势力总是强大的，超", "越历史的。“哈迪斯", "”的支持者们想尽了", "办法制造可怕的杀人", "武器。邪恶的奴仆们",
					"甚至从东方得到了火", "药的制作方法，把它", "应用在战争中，可怜", "的和平王国中的人们", "被枪炮声惊醒。",
					"你作为和平王国的统", "治者，在邪恶势力的", "逼迫下，派遣忠实智", "慧的战士，潜入敌人", "内部，逐渐了解到可",
					"怕兵种的制造方法。", "随着时间的推移，你", "的军队终于可以与敌", "人展开决战！正义的", "勇士们虽然拿着威力",
					"巨大的武器，但是他", "们的对象，是那个“", "死神”，那个让大陆", "不得安宁的哈迪斯。", "控制好你的军队，别",
					"让邪恶笼罩了他们，", "面向黑暗，进军吧！", "操作说明:", "上下键:选择建筑物!", "左右键:选择兵种!",
					"#键:进攻.", "*键:后退.", "1键:向左移动屏幕!", "3键:向右移动屏幕!",
					"0键:维修城堡!", };
		} else {
			this.helpLines = new String[] { "名称:帝国旗帜", "版本:1.0", "制作:示例工作室" };
		}
	}

	/**
	 * The story text for the scroll. Its length and the -670 limit in updateGame together set how
	 * long it runs.
	 */
	private void loadStoryText() {
		this.storyLines = new String[] { "神奇的欧罗巴大陆一","直弥漫着让人向往的", "力量，但东方的人们","不曾知道，在这里曾","经弥漫着血腥与屠杀",
				"的气味，在那遥远的","城堡时代，失落的文","明中不知蕴涵着多少", "迷人的传说。","奥加帝国的统治者“", "哈迪斯”这个拥有死",
				"神名字的国王，野心","膨胀，传统的城堡已","不能满足他的欲望，","整个大陆的财富才是", "他想拥有的一切。这",
				"个已经不能称之为国","王的强盗，到处烧杀","抢掠，邪恶帝国的势", "力蔓延开来。黑暗的","势力总是强大的，超", 
				"越历史的。“哈迪斯","”的支持者们想尽了","办法制造可怕的杀人", "武器。邪恶的奴仆们","甚至从东方得到了火",
				"药的制作方法，把它","应用在战争中，可怜", "的和平王国中的人们", "被枪炮声惊醒。","你作为和平王国的统",
				"治者，在邪恶势力的","逼迫下，派遣忠实智","慧的战士，潜入敌人", "内部，逐渐了解到可","怕兵种的制造方法。",
				"随着时间的推移，你","的军队终于可以与敌", "人展开决战！正义的", "勇士们虽然拿着威力","巨大的武器，但是他",
				"们的对象，是那个“","死神”，那个让大陆","不得安宁的哈迪斯。", "控制好你的军队，别","让邪恶笼罩了他们，",
				"面向黑暗，进军吧！" };
	}

	/**
	 * Empty override, so hiding the canvas does not pause the loop.
	 */
	public final void hideNotify() {
		
	}

	// 按每行允许的宽度拆分提示消息
	private void wrapMessage(String msg) {
		Vector vector = new Vector();
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < msg.length(); i++) {
			int width = this.font.stringWidth(buffer.toString()
					+ msg.charAt(i));
			if (width > this.textWidth) {
				vector.addElement(buffer.toString());
				buffer.delete(0,buffer.toString().length());
				buffer.append(msg.charAt(i));
			} else {
				buffer.append(msg.charAt(i));
			}
		}
		vector.addElement(buffer.toString());

		messageLines = new String[vector.size()];
		vector.copyInto(messageLines);
	}

	/**
	 * Leaves smsState unchanged when the store has no record.
	 */
	public final synchronized void loadSave() {
		byte[] data = accessRecordStore(true, null, "sms");
		if (data != null) {
			this.smsState = data[0];
		}
	}

	/**
	 * Replaces the stored byte with the current smsState.
	 */
	public final synchronized void saveState() {
		accessRecordStore(false, new byte[] { smsState }, "sms");
	}

	/**
	 * A save deletes the store first, so the reopened store is empty and addRecord creates record
	 * 1. A load opens the store, creating it if absent, and returns record 1, or null when it is
	 * empty. Any exception is dropped and gives null.
	 */
	private static byte[] accessRecordStore(boolean load, byte[] save,
			String recordName) {
		byte[] result = null;
		if (save == null && !load) {
			return null;
		}
		if (!load) {
			try {
				RecordStore.deleteRecordStore(recordName);
			} catch (final Exception e) {
			}
		}
		try {
			final RecordStore recordStore = RecordStore.openRecordStore(
					recordName, true);
			if (recordStore.getNumRecords() == 0) {
				if (!load) {
					recordStore.addRecord(save, 0, save.length);
				}
			} else if (load) {
				result = recordStore.getRecord(1);
			} else {
				recordStore.setRecord(1, save, 0, save.length);
			}
			recordStore.closeRecordStore();
		} catch (final Exception e) {

		}
		return result;
	}
}
