/*
 * Keeps one side's battle state: base hit points that double with each era, gold income and
 * repair, building and upgrade slots, a troop list sorted by lane, and hit effects. reset must run
 * before anything else, because it rebuilds the slots, allocates the picture and unlock arrays,
 * calls advanceEra to reach era 0 and reads the 49-byte layout. After that, each frame the caller
 * ticks the economy and slots, then draws the castle, gauge, units and effects. spawnUnit puts a
 * new soldier on the first free lane, and insertUnit keeps troops ordered by y. adjustPositions
 * also moves the other side's troops, reaching them through BattleCanvas.instance.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One side of the battle: base health, gold, buildings, castle pieces, troops and hit effects.
 * Side 0 reads the player layout file and shows tips; any other side reads the computer file.
 */
public class Battlefield {

  /**
   * Static, so the first constructed Battlefield loads it and every side shares it.
   */
  public static Image gaugeFill;
  public static Image gaugeFrame;
  public static Image repairIcon;
  /**
   * The lanes (the y) a unit spawns on, tried in this order; the first free one is used. If all
   * ten are taken, no unit is created.
   */
  public static int[] spawnYPositions = {
    100, 90, 110, 80, 120, 70, 130, 60, 140, 50
  };
  /**
   * The unit widths, indexed by unit type 0–6. For side 1, spawnUnit subtracts this entry from the
   * spawn coordinate.
   */
  public static int[] unitWidths = {
    26, 24, 23, 38, 33, 44, 25
  };
  public int side;
  /**
   * Starts at -1 so that the increment in advanceEra, called from reset, lands on era 0.
   */
  public int era=-1;
  public int currentHp;
  public int maxHp;
  public int gold;
  public int waveTimer;
  public int incomeRate;
  public int spawnTimer;
  public int multiplier;
  public boolean enabled;
  public int troopLimit;
  /**
   * Only decremented here, when drawUnits removes a dead unit, and floored at zero; clearUnits
   * zeroes it.
   */
  public int unitCount;
  /**
   * Counts units added by insertUnit since the last advanceUnits(1), which clears it, as
   * clearUnits also does.
   */
  public int pending;
  public boolean[] unlocked;
  public byte[] layout;
  public EffectAssets castleBody;
  public EffectAssets castleFront;
  public EffectAssets[] buildingPictures;
  public Vector slots = new Vector();
  public Vector upgradeSlots = new Vector();
  public Vector troops = new Vector();
  public Vector effects = new Vector(0);
  public boolean repairing;
  public int repairFrame;
  public int repairTick;
  public int strategy = 0;
  public boolean type3Active;
  public boolean type6Active;
  /**
   * Lowered only when a side-1 unit of type 29 dies in drawUnits; clearUnits resets it.
   */
  public int unit29Count;
  
  public Battlefield(int side) {
    this.side = side;
    if (gaugeFill == null) {
      gaugeFill = BattleCanvas.loadImage("/png/b0.png");
      gaugeFrame = BattleCanvas.loadImage("/png/b1.png");
      repairIcon = BattleCanvas.loadImage("/png/repair.png");
    }
  }
  
  /**
   * Slots are ticked before upgrade slots, each list in its stored order.
   */
  public final void tickSlots() {
    for (int i = 0; i < slots.size(); i++) {
      Building building = (Building) slots.elementAt(i);
      building.tick();
    }
    for (int i = 0; i < upgradeSlots.size(); i++) {
      Building building = (Building) upgradeSlots.elementAt(i);
      building.tick();
    }
  }
  
  /**
   * Call this before anything that reads buildingPictures or unlocked, since both are allocated
   * here.
   */
  public final void reset() {
    this.era = -1;
    this.slots.removeAllElements();
    this.upgradeSlots.removeAllElements();
    this.effects.removeAllElements();
    this.buildingPictures = new EffectAssets[9];
    this.unlocked = new boolean[34];
    this.troops.removeAllElements();
    // The five base buildings get types 0 to 4, in that order.
    this.slots.addElement(new Building(0, this));
    this.slots.addElement(new Building(1, this));
    this.slots.addElement(new Building(2, this));
    this.slots.addElement(new Building(3, this));
    this.slots.addElement(new Building(4, this));
    // advanceEra makes era 0, sets maxHp to 1500, builds castle pieces 0 and 1, and returns early
    // from adjustPositions because the era is 0.
    this.advanceEra();
    // Only entry 5 is filled here; the other picture entries stay null, and draw skips them.
    this.buildingPictures[5] = new EffectAssets(11, this);
    this.gold = 50;
    this.incomeRate = 4;
    this.waveTimer = 0;
    this.spawnTimer = 0;
    this.multiplier = 1;
    this.enabled = false;
    this.repairing = false;
    this.troopLimit = 0;
    this.unitCount = 0;
    this.pending = 0;
    try {
      InputStream inputStream;
      if (this.side == 0)
        inputStream = getClass().getResourceAsStream("/player.impPlayer");
      else {
        inputStream = getClass().getResourceAsStream("/computer.impComputer");
      }
      // Any exception is swallowed, so a short or missing resource leaves the unread part of the
      // fresh 49-byte array at its default value.
      DataInputStream dataInputStream = new DataInputStream(inputStream);
      this.layout = new byte[49];
      for (int i = 0; i < 49; i++) {
        this.layout[i] = dataInputStream.readByte();
      }
      inputStream.close();
      dataInputStream.close();
    } catch (Exception e) { }
  }
  
  public final void draw(Graphics g, Battlefield enemy) {
    // The draw order sets the layering: castle body, building pictures, front piece, then the gauge
    // on top.
    this.castleBody.draw(g, enemy);
    for (int i = 0; i < this.buildingPictures.length; i++) {
      if (this.buildingPictures[i] != null) {
        this.buildingPictures[i].draw(g, enemy);
      }
    }
    this.castleFront.draw(g, enemy);
    int x;
    int y;
    // The gauge follows the castle size per era, and side 1 mirrors it to the right.
    if (this.era == 0) {
      x = this.side == 0 ? 26 : 379;
      y = 113;
    } else if (this.era == 1) {
      x = this.side == 0 ? 30 : 375;
      y = 117;
    } else {
      x = this.side == 0 ? 38 : 367;
      y = 123;
    }
    y += 10;
    g.setClip(x, y, 58, 5);
    g.drawImage(gaugeFrame, x, y, 0);
    // The fill slides left as hp falls and is clipped to the 58×5 frame; the multiplication comes
    // before the integer division. Full hp gives 55 - 56 = -1, so the fill is drawn at x + 1; half
    // of 3000 gives 56 × 1500 / 3000 = 28, so it is drawn at x - 27; zero hp gives x - 55.
    g.drawImage(gaugeFill, x - (55 - 56 * this.currentHp / this.maxHp), y + 1, 0);
    if (this.repairing) {
      // The post-increment makes repairTick run 0 to 10, so repairFrame advances once every 11
      // draw calls.
      if (this.repairTick++ >= 10) {
        this.repairTick = 0;
        this.repairFrame++;
      }
      x = this.side == 0 ? 23 : 417;
      y = 100;
      g.setClip(x, y, repairIcon.getWidth(), repairIcon.getHeight() / 2);
      // The icon holds two frames stacked vertically; the clip shows one half, and an odd
      // repairFrame shifts the image up by half its height to show the lower frame.
      g.drawImage(repairIcon, x, y - this.repairFrame % 2 * repairIcon.getHeight() / 2, 0);
    }
    for (int i = 0; i < this.effects.size(); i++) {
      HitEffect effect = (HitEffect) this.effects.elementAt(i);
      effect.draw(g);
    }
  }
  
  /**
   * Draws the slot icons on the screen, over the map: buildings down the left edge, cards along
   * the top. The clip is left on the whole screen, for what paint draws next.
   */
  public final void drawOverlay(Graphics g) {
    for (int i = 0; i < this.slots.size(); i++) {
      ((Building) this.slots.elementAt(i)).draw(g);
    }
    for (int i = 0; i < this.upgradeSlots.size(); i++) {
      ((Building) this.upgradeSlots.elementAt(i)).draw(g);
    }
    g.setClip(0, 0, 176, 208);
  }
  
  /**
   * Rebuilds upgradeSlots in type order 27 to 33 and keeps only the first building of each type,
   * so duplicates and types outside that range are dropped.
   */
  public final void sortSlots() {
    Vector upgradeVector = new Vector();
    for (int i = 0; i < this.upgradeSlots.size(); i++) {
      upgradeVector.addElement(this.upgradeSlots.elementAt(i));
    }
    this.upgradeSlots.removeAllElements();
    for (int type = 27; type < 34; type++) {
      for (int i = 0; i < upgradeVector.size(); i++) {
        Building building = (Building) upgradeVector.elementAt(i);
        if (building.type == type) {
          this.upgradeSlots.addElement(building);
          break;
        }
      }
    }
  }
  
  public final void spawnUnit(int unitType, Battlefield owner) {
    if (unitType == 3) {
      this.type3Active = true;
    }
    if (unitType == 6) {
      this.type6Active = true;
    }
    // Both sides measure from castleBody.offset. Types 0, 3 and 5 then move 20 toward the centre,
    // and types 1 and 6 move 15.
    int x = this.side == 0 ? 23 + this.castleBody.offset : 440 - this.castleBody.offset - unitWidths[unitType];
    if ((unitType == 5) || (unitType == 3) || (unitType == 0)) {
      x += (this.side == 0 ? 20 : -20);
    } else if ((unitType == 1) || (unitType == 6)) {
      x += (this.side == 0 ? 15 : -15);
    }
    // A lane counts as taken when any unit of this side has that y, whatever its x.
    for (int i = 0; i < spawnYPositions.length; i++) {
      int y = spawnYPositions[i];
      if (isPositionFree(y)) {
        insertUnit(new Soldier(unitType, x, y, owner));
        break;
      }
    }
  }
  
  private boolean isPositionFree(int y) {
    boolean free = true;
    for (int i = 0; i < this.troops.size(); i++) {
      Soldier unit = (Soldier) this.troops.elementAt(i);
      if (unit.y == y) {
        free = false;
        break;
      }
    }
    return free;
  }
  
  public final void drawUnits(Graphics g, Battlefield enemy) {
    for (int i = 0; i < this.troops.size(); i++) {
      Soldier unit = (Soldier) this.troops.elementAt(i);
      unit.render(g, enemy);
    }
    // Dead units are removed in a second pass, after every unit has rendered; i-- re-checks the
    // element that shifts into the removed index.
    for (int i = 0; i < this.troops.size(); i++) {
      Soldier unit = (Soldier) this.troops.elementAt(i);
      if (unit.dead) {
        this.troops.removeElement(unit);
        i--;
        this.unitCount--;
        if (this.unitCount < 0)
          this.unitCount = 0;
        if (this.side == 0) {
          BattleCanvas.instance.showMessage(Soldier.unitNames[unit.type] + "战死了!");
        }
        if (unit.type == 3) {
          this.type3Active = false;
        }
        if ((this.side == 1) && (unit.type == 29)) {
          this.unit29Count--;
        }
        if (unit.type == 6) {
          this.type6Active = false;
        }
      }
    }
  }
  
  public final void advanceUnits(int delta) {
    if (delta == 1) {
      this.pending = 0;
    }
    for (int i = 0; i < this.troops.size(); i++) {
      Soldier unit = (Soldier) this.troops.elementAt(i);
      unit.setState(delta);
    }
  }
  
  // Pushes units of both sides out of the base after it has grown with a new era
  private void adjustPositions() {
    // Era 0 has no growth. deltas is indexed by era - 1: era 1 pushes units 8 px and era 2 pushes
    // them 15 px.
    if (this.era == 0 || this.era > 2)
      return;
    int[] deltas = {
      8, 15
    };
    if (this.side == 0) {
      for (int i = 0; i < this.troops.size(); i++) {
        Soldier unit = (Soldier) this.troops.elementAt(i);
        // Side 0 compares a unit's left x with the base edge at 23 + offset and pushes it right;
        // the loop below does the same for BattleCanvas.instance.army.
        if (unit.x < 23 + this.castleBody.offset) {
          unit.x += deltas[(this.era - 1)];
        }
      }
      for (int i = 0; i < BattleCanvas.instance.army.troops.size(); i++) {
        Soldier unit = (Soldier) BattleCanvas.instance.army.troops.elementAt(i);
        if (unit.x < 23 + this.castleBody.offset) {
          unit.x += deltas[(this.era - 1)];
        }
      }
    } else if (this.side == 1) {
      for (int i = 0; i < this.troops.size(); i++) {
        Soldier unit = (Soldier) this.troops.elementAt(i);
        // Side 1 compares a unit's right edge (x plus image width) with 440 - offset and pushes it
        // left, for its own troops and for BattleCanvas.instance.world.
        if (unit.x + unit.image.getWidth() > 440 - this.castleBody.offset) {
          unit.x -= deltas[(this.era - 1)];
        }
      }
      for (int i = 0; i < BattleCanvas.instance.world.troops.size(); i++) {
        Soldier unit = (Soldier) BattleCanvas.instance.world.troops.elementAt(i);
        if (unit.x + unit.image.getWidth() > 440 - this.castleBody.offset) {
          unit.x -= deltas[(this.era - 1)];
        }
      }
    }
  }
  
  public final void advanceEra() {
    this.era += 1;
    // Era 0 gives 1500, era 1 gives 3000 and era 2 gives 6000, and each new era fully heals the
    // base.
    this.maxHp = (1500 << this.era);
    this.currentHp = this.maxHp;
    // The body uses the even asset index for the era and the front piece the next odd one.
    this.castleBody = new EffectAssets(this.era * 2, this);
    this.castleFront = new EffectAssets(this.era * 2 + 1, this);
    // This runs after the new castle pieces exist, because it reads castleBody.offset.
    adjustPositions();
  }
  
  private void insertUnit(Soldier unit) {
    Soldier anchor = null;
    int insertIndex = -1;
    // Finds the last unit whose y is not greater than the new one, so troops stay sorted by
    // ascending y, and a unit with an equal y goes after the existing ones. For ys [70, 100, 110]
    // and a new 90, insertIndex stays 0 and the unit goes in at index 1; an empty list inserts at
    // 0.
    for (int i = 0; i < this.troops.size(); i++) {
      anchor = (Soldier) this.troops.elementAt(i);
      if (anchor.y > unit.y) {
        break;
      }
      insertIndex = i;
    }
    this.troops.insertElementAt(unit, insertIndex + 1);
    this.pending += 1;
  }
  
  public final void updateUnits() {
    for (int i = 0; i < this.troops.size(); i++) {
      Soldier unit = (Soldier) this.troops.elementAt(i);
      unit.updateStats();
    }
  }
  
  public final void startRepair() {
    // Repair only starts once unlocked entry 2 is set.
    if (this.unlocked[2])
      this.repairing = true;
  }
  
  public final void tickEconomy() {
    // Income is twice incomeRate per tick, for example +8 gold at the starting rate of 4, except
    // at difficulty 3, where none is added.
    if (BattleCanvas.instance.difficulty != 3) {
      this.gold += this.incomeRate * 2;
    }
    // The 9999 cap is applied before the repair cost is taken.
    if (this.gold > 9999)
      this.gold = 9999;
    if (this.repairing) {
      if (this.gold < 2) {
        this.repairing = false;
        return;
      }
      // Each repair tick trades 2 gold for 2 hp; repair stops when gold is under 2, or when hp
      // reaches max, where it is clamped.
      this.gold -= 2;
      this.currentHp += 2;
      if (this.currentHp >= this.maxHp) {
        this.repairing = false;
        this.currentHp = this.maxHp;
      }
    }
  }
  
  /**
   * Heals by amount the units within range of refX. Side 0 heals units at or right of refX, side 1
   * units at or left of it, and type 4 is never healed.
   */
  public final void applyToUnitsInRange(int amount, int refX, int range) {
    for (int i = 0; i < this.troops.size(); i++) {
      Soldier unit = (Soldier) this.troops.elementAt(i);
      if (this.side == 0) {
        // For example, with refX 100 and range 30, side 0 heals units with x from 100 to 130, and
        // side 1 heals those from 70 to 100.
        if ((unit.type != 4) && (unit.x >= refX) && (unit.x - refX <= range)) {
          unit.heal(amount);
        }
        
      }
      else if ((this.side == 1) && (unit.type != 4) && (unit.x <= refX) && (unit.x >= refX - range)) {
        unit.heal(amount);
      }
    }
  }
  
  /**
   * Resets the lane-related counters and type flags along with the list, so no stale counts
   * remain.
   */
  public final void clearUnits() {
    this.troops.removeAllElements();
    this.pending = 0;
    unit29Count = 0;
    type3Active = false;
    type6Active = false;
    unitCount = 0;
  }
}
