/*
 * Runs one build or production slot of a side against its Battlefield: activate checks status,
 * pays and sets the tick count, and each economy tick counts it down. A finished building marks
 * its type unlocked, adds the slots and cards it opens, sorts the slots, puts its picture in the
 * castle and raises the troop cap or the era. A finished card spawns its unit and counts it.
 * Building data comes from the static tables by type 0 to 11, and card cost and time come from the
 * owner's layout.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One slot of a Battlefield. Types 0 to 11 are buildings and techs, kept in slots and shown down
 * the left edge; types 27 to 33 are the cards that produce unit type - 27, kept in upgradeSlots
 * and shown in a row along the top. activate starts a build or a production and tick moves it on,
 * once per economy tick.
 */
public final class Building {
    /**
     * Icon sheets shared by every slot of both sides, loaded by the first constructor call.
     */
    public static Image brightIcon;
    public static Image darkIcon;
    private static String[] names = {"兵营", "军需处", "工坊", "法师塔", "城堡升级", "铁匠铺", "火枪加工", "马厩", "英雄殿", "炮坊", "领主府", "城堡升级"};
    private static int[] costs = {50, 100, 80, 150, 300, 120, 150, 250, 400, 350, 500, 600};
    private static int[] buildTicks = {10, 15, 15, 20, 30, 20, 20, 25, 30, 30, 35, 40};
    /**
     * The building that must be finished before this one can start, or -1. The buildings that
     * opens adds later need nothing more than the one that opened them.
     */
    private static int[] needs = {-1, 0, -1, 0, 1, -1, -1, -1, -1, -1, -1, -1};
    /** What a finished building opens: building types go into slots, card types into upgradeSlots. */
    private static int[][] opens = {{27}, {5}, {}, {29}, {7, 8, 11}, {6}, {28}, {32}, {30}, {31}, {33}, {9, 10}};
    /** The entry of owner.buildingPictures that shows the finished building in the castle, or -1. */
    private static int[] pictures = {0, 1, -1, 2, -1, 3, -1, 4, 6, 7, 8, -1};
    public int type;
    /**
     * Equal to type for cards and -1 for buildings.
     */
    public int cardType = -1;
    public int x;
    public int y;
    public int width;
    public int height;
    public String tip;
    private Battlefield owner;
    /** Ticks left of the build or production under way; 0 when none is. */
    private int ticksLeft;

    /**
     * A building takes the next place down the left edge, so it must be built just before it is
     * added to slots. A card's place in the top row follows its unit, whatever sortSlots does.
     */
    public Building(int type, Battlefield owner) {
        if (brightIcon == null) {
            brightIcon = BattleCanvas.loadImage("/png/icon0.png");
            darkIcon = BattleCanvas.loadImage("/png/icon1.png");
        }
        this.type = type;
        this.owner = owner;
        if (type < 27) {
            this.x = 0;
            // Example: with two buildings already in slots, the new one goes at y 34.
            this.y = owner.slots.size() * 17;
            this.width = 22;
            this.height = 17;
            this.tip = names[type] + " " + costs[type] + "金";
        } else {
            this.cardType = type;
            // The card row starts at x 22, right of the 22-wide building column, so type 29 lands
            // at x 66.
            this.x = 22 + (type - 27) * 22;
            this.y = 0;
            this.width = 22;
            this.height = 22;
            this.tip = Soldier.unitNames[type - 27] + " " + cost() + "金";
        }
    }

    private int cost() {
        // The owner's layout holds seven values per unit: index 4 is the cost and index 5 the
        // production ticks, so type 28 reads layout[11].
        return this.type < 27 ? costs[this.type] : this.owner.layout[(this.type - 27) * 7 + 4];
    }

    /**
     * 6 when activate would start now, 0 when only gold is short, 1 locked, 2 already built, 3
     * busy, 4 troop cap full, 5 a second 英雄 or 领主.
     */
    private int status() {
        // The checks run in this order, so a locked building with no gold answers 1, not 0, and
        // gold is judged last.
        if (this.ticksLeft > 0) {
            return 3;
        }
        if (this.type < 27) {
            if (this.owner.unlocked[this.type]) {
                return 2;
            }
            if (needs[this.type] >= 0 && !this.owner.unlocked[needs[this.type]]) {
                return 1;
            }
        } else {
            int unit = this.type - 27;
            // unitCount is raised in tick when the unit appears, not in activate, so a production
            // under way does not count against the cap.
            if (this.owner.unitCount >= this.owner.troopLimit) {
                return 4;
            }
            if ((unit == 3 && this.owner.type3Active) || (unit == 6 && this.owner.type6Active)) {
                return 5;
            }
        }
        return this.owner.gold < cost() ? 0 : 6;
    }

    /**
     * Starts the build or production and pays for it, answering 6, or answers why it can't start
     * (see status). The player's castle upgrade is where the trial ends: outside the demo, until
     * both pay messages are sent, it opens the pay screen instead of starting.
     */
    public int activate() {
        int status = status();
        if (status != 6) {
            return status;
        }
        if ((this.type == 4 || this.type == 11) && this.owner.side == 0 && !BattleCanvas.instance.demoMode
                && BattleCanvas.instance.smsState < 2) {
            // Answers 1 without taking gold or starting ticks, so the caller sees the same answer
            // as for a locked slot.
            BattleCanvas.instance.inGame = false;
            return 1;
        }
        this.owner.gold -= cost();
        this.ticksLeft = this.type < 27 ? buildTicks[this.type] : this.owner.layout[(this.type - 27) * 7 + 5];
        return 6;
    }

    public void tick() {
        // Counts down only while a job runs and acts on the tick that reaches 0: activate's 10 for
        // the 兵营 finishes on the tenth tick.
        if (this.ticksLeft == 0 || --this.ticksLeft > 0) {
            return;
        }
        if (this.type >= 27) {
            this.owner.spawnUnit(this.type - 27, this.owner);
            this.owner.unitCount++;
            // 演示: 生产一个火枪兵
            if (this.owner.side == 0 && this.type == 28 && BattleCanvas.instance.guideStep == 8) {
                BattleCanvas.instance.guideStep = 9;
            }
            return;
        }
        // Set before the opened slots are built, so their status already sees this prerequisite
        // done.
        this.owner.unlocked[this.type] = true;
        for (int i = 0; i < opens[this.type].length; i++) {
            int opened = opens[this.type][i];
            if (opened < 27) {
                // Each opened building is built while slots still lacks it, which gives it the
                // next place down.
                this.owner.slots.addElement(new Building(opened, this.owner));
            } else {
                this.owner.upgradeSlots.addElement(new Building(opened, this.owner));
            }
        }
        this.owner.sortSlots();
        if (pictures[this.type] >= 0) {
            // Picture p becomes castle piece 6 + p, so the 马厩 (picture 4) uses piece 10.
            this.owner.buildingPictures[pictures[this.type]] = new EffectAssets(6 + pictures[this.type], this.owner);
        }
        if (this.type == 0 || this.type == 1) {
            this.owner.troopLimit += 5;
        } else if (this.type == 4 || this.type == 11) {
            this.owner.advanceEra();
        }
        // 演示: 建造过程中 → 建造完成
        if (this.owner.side == 0 && BattleCanvas.instance.guideStep == 1) {
            BattleCanvas.instance.guideStep = 2;
        }
    }

    /**
     * The icon is bright when activate would start now and dark otherwise.
     */
    public void draw(Graphics g) {
        // The clip keeps the icon sheet, drawn at the slot's corner, inside the slot's rectangle.
        g.setClip(this.x, this.y, this.width, this.height);
        g.drawImage(status() == 6 ? brightIcon : darkIcon, this.x, this.y, 0);
    }
}
