/*
 * Animates and fights one unit; each render call both draws the unit and advances its behaviour by
 * one step. In idle, moving and castle-attack states, checkTargets uses findNearestEnemy and
 * relativePosition to choose an attack, retreat or castle-attack state through setState. Attack
 * states run drawFrames, which waits delayMs between animation cycles and then calls
 * onAnimationEnd to play a sound and deal damage. advanceFrame moves the unit on each movement
 * step. The sprite sheets are static and shared, and loadImages must fill them before any unit is
 * constructed, because the constructor reads their widths.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * One unit on a Battlefield. type 0 to 6 indexes unitNames, both height tables, images and a
 * seven-entry stat block in layout. As used here, state means: 0 idle, 1 advancing, 2 retreating,
 * 3 attacking forward, 4 dying, 5 attacking mirrored at a unit behind, 6 attacking the enemy
 * castle.
 */
public final class Soldier {
    /**
     * Effect sheets shared by all units. Each stacks its frames vertically, and drawing code
     * selects a row by shifting the image up under a clip.
     */
    public static Image hitEffectImage;
    public static Image bloodImage;
    public static Image deathImage;
    public static Image cannonHitImage;
    public static Image gunEffectImage;
    public static Image gunEffectAltImage;
    public static String[] unitNames = {"剑士", "火枪兵", "法师", "英雄", "火炮", "骑兵", "领主"};
    /**
     * moveHeights is the frame height of the sheet drawn in states 0 to 2. attackHeights is the
     * frame height of the sheet drawn in states 3, 5 and 6.
     */
    public static byte[] moveHeights = {31, 28, 27, 32, 24, 40, 30};
    public static byte[] attackHeights = {30, 28, 27, 42, 24, 40, 30};
    public int type;
    public int state;
    /**
     * Indexed [type][side * 2 + sheet], where sheet 0 is the movement sheet and sheet 1 the attack
     * sheet. loadImages maps variant v to /png/army(v/2)/ followed by the type and v % 2, so type
     * 3, variant 3 loads /png/army1/31.png.
     */
    private static Image[][] images = new Image[7][4];
    private int maxHp;
    public int hp;
    private int damage;
    /**
     * Milliseconds between attack animation cycles, and for type 2 also between heals.
     */
    private int delayMs;
    private int range;
    private int speed;
    private Battlefield battlefield;
    /**
     * Attack frames per cycle: 3 by default, 4 for types 1, 4 and 6, and 2 for type 2.
     */
    private int frameCount;
    public int x;
    public int y;
    public Image image;
    private int frame;
    /**
     * Counts render calls. The frame advances when the counter was already 5, so each animation
     * frame lasts six calls.
     */
    private int tickCounter;
    private long lastTime;
    /**
     * True while an attack cycle plays; lastTime records when the last cycle ended.
     */
    private boolean animating;
    public Soldier target;
    /**
     * State to return to after a target is released; it is saved when checkTargets starts an
     * attack.
     */
    public int savedState;
    public int width;
    /**
     * Set once the unit has advanced. A mirrored attack ends in state 1 when this is set, or else
     * in state 0.
     */
    public boolean moved;
    public boolean hurt;
    public boolean fired;
    public int blinkFrame;
    public int blinkTick;
    public long lastShotTime;
    /**
     * Maps frame % 4 to a movement sheet row, so rows run 0, 1, 2, 1; types 2, 4 and 5 use 0, 1,
     * 0, 1 instead.
     */
    public int[] frameOffsets;
    public boolean burning;
    public int burnFrame;
    public int burnTick;
    /**
     * Set six draws into state 4, when frame reaches 1.
     */
    public boolean dead;
    /**
     * Set by triggerAttack when a hit lands on this unit; an idle unit that sees it switches to
     * advancing.
     */
    public boolean attacking;
    /**
     * onAnimationEnd reads this together with savedState to choose the state that follows a
     * released target.
     */
    public boolean ready;

    public Soldier(int type, int x, int y, Battlefield battlefield) {
        this.frameCount = 3;
        this.lastTime = 0;
        this.moved = false;
        this.frameOffsets = new int[]{0, 1, 2, 1};
        this.ready = true;
        this.type = type;
        this.battlefield = battlefield;
        this.x = x;
        this.y = y;
        updateStats();
        // Stats come from the battlefield's layout, seven ints per type: hp, damage, delay in
        // tenths of a second, range, two entries unread here, and speed.
        this.hp = battlefield.layout[this.type * 7];
        if (type == 2 || type == 4 || type == 5) {
            this.frameOffsets = new int[]{0, 1, 0, 1};
        }
        if (type == 1 || type == 4 || type == 6) {
            this.frameCount = 4;
        }
        if (type == 2) {
            this.frameCount = 2;
        }
        // The unit starts on its side's movement sheet. width comes from the attack sheet and is
        // used in every reach test.
        this.image = images[this.type][battlefield.side * 2];
        this.maxHp = this.hp;
        this.width = images[this.type][(battlefield.side * 2) + 1].getWidth();
        // Type 2 starts its heal timer at creation, so its first heal waits a full delayMs.
        if (this.type == 2) {
            this.lastShotTime = System.currentTimeMillis();
        }
    }

    public final void updateStats() {
        // A layout delay of 8 gives 800 ms. hp and maxHp are not reread here.
        int base = this.type * 7;
        this.damage = this.battlefield.layout[base + 1];
        this.delayMs = this.battlefield.layout[base + 2] * 100;
        this.range = this.battlefield.layout[base + 3];
        this.speed = this.battlefield.layout[base + 6];
    }

    public final void render(Graphics graphics, Battlefield enemy) {
        byte frameHeight = 0;
        switch (this.state) {
            case 0:
                if (this.attacking) {
                    // The switch takes effect on the next call; this call still draws the idle
                    // frame.
                    setState(1);
                }
                frameHeight = moveHeights[this.type];
                this.image = images[this.type][this.battlefield.side * 2];
                checkTargets(enemy);
                // Sheets stack frames vertically. The clip shows one frame frameHeight pixels tall,
                // and shifting the image up by row*frameHeight selects the row. For example, row 2
                // with frameHeight 31 draws 62 px higher.
                graphics.setClip(this.x, this.y - frameHeight, this.image.getWidth(), frameHeight);
                graphics.drawImage(this.image, this.x, this.y - frameHeight, 0);
                break;
            case 1:
                checkTargets(enemy);
                frameHeight = moveHeights[this.type];
                this.image = images[this.type][this.battlefield.side * 2];
                // advanceFrame moves the unit once per six-draw step, not on every draw.
                if (this.tickCounter++ >= 5) {
                    this.tickCounter = 0;
                    this.frame++;
                    advanceFrame();
                }
                graphics.setClip(this.x, this.y - frameHeight, this.image.getWidth(), frameHeight);
                graphics.drawImage(this.image, this.x, (this.y - frameHeight) - (this.frameOffsets[this.frame % 4] * frameHeight), 0);
                break;
            case 2: {
                checkTargets(enemy);
                frameHeight = moveHeights[this.type];
                this.image = images[this.type][this.battlefield.side * 2];
                if (this.tickCounter++ >= 5) {
                    this.tickCounter = 0;
                    this.frame++;
                    advanceFrame();
                }
                int regionY = (this.y - frameHeight) - (this.frameOffsets[this.frame % 4] * frameHeight);
                graphics.setClip(this.x, this.y - frameHeight, this.image.getWidth(), frameHeight);
                // Mirrored, so a retreating unit faces away from the enemy.
                graphics.drawRegion(this.image, 0, 0, this.image.getWidth(), this.image.getHeight(), Sprite.TRANS_MIRROR, this.x, regionY, 0);
                break;
            }
            case 3:
                frameHeight = attackHeights[this.type];
                this.image = images[this.type][(this.battlefield.side * 2) + 1];
                drawFrames(this.image, graphics, enemy, frameHeight);
                break;
            case 4:
                this.image = deathImage;
                if (this.tickCounter++ >= 5) {
                    this.tickCounter = 0;
                    this.frame++;
                    if (this.frame >= 1) {
                        this.dead = true;
                    }
                }
                // The death sheet is two 41-pixel rows, drawn 10 pixels right of x.
                graphics.setClip(this.x + 10, this.y - 41, 18, 41);
                graphics.drawImage(this.image, this.x + 10, (this.y - 41) - ((this.frame % 2) * 41), 0);
                break;
            case 5:
                frameHeight = attackHeights[this.type];
                this.image = images[this.type][(this.battlefield.side * 2) + 1];
                drawFrames(this.image, graphics, enemy, frameHeight);
                break;
            case 6:
                frameHeight = attackHeights[this.type];
                this.image = images[this.type][(this.battlefield.side * 2) + 1];
                drawFrames(this.image, graphics, enemy, frameHeight);
                // State 6 keeps checking, so an enemy that comes into reach pulls the unit off the
                // castle into state 3 or 5.
                checkTargets(enemy);
                break;
            default:
                break;
        }
        // Type 2 never hits a target directly. Once per delayMs it heals every unit of its own side
        // in range by its damage, and fired blocks repeats until the timer restarts.
        if (this.type == 2 && !this.fired && System.currentTimeMillis() - this.lastShotTime >= this.delayMs) {
            this.fired = true;
            this.battlefield.applyToUnitsInRange(this.damage, this.x, this.range);
        }
        // A dying unit gets no hp bar and no overlays.
        if (this.state == 4) {
            return;
        }
        // The hp bar is a 17 x 3 black box above the frame, filled by a 1-pixel line hp * 15 /
        // maxHp wide, so 30 of 60 hp draws 7 pixels.
        graphics.setClip(this.x + ((this.image.getWidth() - 15) / 2), (this.y - frameHeight) - 3, 18, 4);
        graphics.setColor(0, 0, 0);
        graphics.fillRect(this.x + ((this.image.getWidth() - 15) / 2), (this.y - frameHeight) - 3, 17, 3);
        if (this.battlefield.side == 0) {
            graphics.setColor(0, 255, 0);
        } else {
            graphics.setColor(0xFFD118);
        }
        graphics.fillRect(this.x + ((this.image.getWidth() - 15) / 2) + 1, ((this.y - frameHeight) - 3) + 1, (this.hp * 15) / this.maxHp, 1);
        // The hurt overlay runs 15 steps of six draws. When it ends it also restarts lastShotTime
        // and clears fired, which for type 2 restarts the heal timer.
        if (this.hurt) {
            if (this.blinkTick++ >= 5) {
                this.blinkTick = 0;
                this.blinkFrame++;
                if (this.blinkFrame == 15) {
                    this.hurt = false;
                    this.blinkTick = 0;
                    this.blinkFrame = 0;
                    this.lastShotTime = System.currentTimeMillis();
                    this.fired = false;
                }
            }
            // Type 2 uses the two-row, 27-pixel hitEffectImage; other types use the three-row,
            // 30-pixel bloodImage centred on the unit.
            if (this.type == 2) {
                graphics.setClip(this.x, this.y - 27, 22, 27);
                graphics.drawImage(hitEffectImage, this.x, (this.y - 27) - ((this.blinkFrame % 2) * 27), 0);
            } else {
                int effectX = this.x + ((this.image.getWidth() - 30) / 2);
                graphics.setClip(effectX, this.y - 30, 30, 30);
                graphics.drawImage(bloodImage, effectX, (this.y - 30) - ((this.blinkFrame % 3) * 30), 0);
            }
        }
        // Cannon hits set burning. The overlay steps through four 22-pixel rows of six draws each,
        // then clears itself.
        if (this.burning) {
            if (this.burnTick++ >= 5) {
                this.burnTick = 0;
                this.burnFrame++;
                if (this.burnFrame == 4) {
                    this.burning = false;
                    this.burnTick = 0;
                    this.burnFrame = 0;
                }
            }
            int effectX = this.x + ((this.image.getWidth() - 20) / 2);
            graphics.setClip(effectX, this.y - 22, 20, 22);
            graphics.drawImage(cannonHitImage, effectX, (this.y - 22) - ((this.burnFrame % 4) * 22), 0);
        }
    }

    /**
     * A cycle begins once delayMs has passed since the last one ended, and setState back-dates
     * lastTime so the first cycle starts at once. When frame reaches frameCount the cycle ends,
     * the hit resolves in onAnimationEnd and frame wraps to 0; with frameCount 3 a cycle lasts 18
     * draws.
     */
    private void drawFrames(Image frames, Graphics graphics, Battlefield enemy, int height) {
        if (!this.animating && System.currentTimeMillis() - this.lastTime >= this.delayMs) {
            this.animating = true;
        }
        if (this.animating) {
            if (this.tickCounter++ >= 5) {
                this.tickCounter = 0;
                this.frame++;
                if (this.frame == this.frameCount) {
                    this.animating = false;
                    this.lastTime = System.currentTimeMillis();
                    onAnimationEnd(enemy);
                    // Type 2 may heal again after each cycle.
                    if (this.type == 2) {
                        this.fired = false;
                    }
                }
                this.frame %= this.frameCount;
            }
        }
        graphics.setClip(this.x, this.y - height, this.image.getWidth(), height);
        // State 5 attacks the other way, so its sheet is drawn mirrored.
        if (this.state != 5) {
            graphics.drawImage(frames, this.x, this.y - height - (this.frame * height), 0);
        } else {
            graphics.drawRegion(frames, 0, 0, this.image.getWidth(), this.image.getHeight(), Sprite.TRANS_MIRROR, this.x, this.y - height - (this.frame * height), 0);
        }
        // Muzzle and blast effects go on the side the unit faces. For side 0 forward is +x, so in
        // state 3 or 6 the cannon blast sits at x + 33 and in state 5 at x - 16; side 1 swaps
        // these. The effect row follows the attack frame.
        if (this.type == 4) {
            int effectX = 0;
            if (this.battlefield.side == 0) {
                if (this.state == 3 || this.state == 6) {
                    effectX = this.x + 33;
                } else if (this.state == 5) {
                    effectX = this.x - 16;
                }
            } else if (this.state == 3 || this.state == 6) {
                effectX = this.x - 16;
            } else if (this.state == 5) {
                effectX = this.x + 33;
            }
            graphics.setClip(effectX, (this.y - 24) - 6, 16, 13);
            graphics.drawImage(EffectAssets.cannonEffectImage, effectX, ((this.y - 24) - 6) - (this.frame * 13), 0);
        } else if (this.type == 1) {
            int effectX = 0;
            // Gun types switch to gunEffectAltImage whenever they fire toward -x.
            Image effect = gunEffectImage;
            if (this.battlefield.side == 0) {
                if (this.state == 3 || this.state == 6) {
                    effectX = this.x + 24;
                } else if (this.state == 5) {
                    effectX = this.x - 14;
                    effect = gunEffectAltImage;
                }
            } else if (this.state == 3 || this.state == 6) {
                effectX = this.x - 14;
                effect = gunEffectAltImage;
            } else if (this.state == 5) {
                effectX = this.x + 24;
            }
            graphics.setClip(effectX, (this.y - 17) - 8, 14, 16);
            graphics.drawImage(effect, effectX, ((this.y - 17) - 8) - (this.frame * 16), 0);
        } else if (this.type == 6) {
            int effectX = 0;
            Image effect = gunEffectImage;
            if (this.battlefield.side == 0) {
                if (this.state == 3 || this.state == 6) {
                    effectX = this.x + 25;
                } else if (this.state == 5) {
                    effectX = this.x - 14;
                    effect = gunEffectAltImage;
                }
            } else if (this.state == 3 || this.state == 6) {
                effectX = this.x - 14;
                effect = gunEffectAltImage;
            } else if (this.state == 5) {
                effectX = this.x + 25;
            }
            graphics.setClip(effectX, (this.y - 18) - 8, 14, 16);
            graphics.drawImage(effect, effectX, ((this.y - 18) - 8) - (this.frame * 16), 0);
        }
    }

    /**
     * Every step bumps BattleCanvas.instance.loadStep, 33 times in all, even for images that are
     * already loaded. The null checks mean repeat calls reload nothing.
     */
    public static void loadImages() {
        for (int unit = 0; unit < 7; unit++) {
            for (int variant = 0; variant < 4; variant++) {
                BattleCanvas.instance.loadStep++;
                if (images[unit][variant] == null) {
                    images[unit][variant] = BattleCanvas.loadImage("/png/army" + (variant / 2) + "/" + unit + (variant % 2) + ".png");
                }
            }
        }
        if (hitEffectImage == null) {
            hitEffectImage = BattleCanvas.loadImage("/png/army0/blood0.png");
            bloodImage = BattleCanvas.loadImage("/png/army0/blood1.png");
        }
        BattleCanvas.instance.loadStep++;
        if (deathImage == null) {
            deathImage = BattleCanvas.loadImage("/png/army0/die.png");
        }
        BattleCanvas.instance.loadStep++;
        if (cannonHitImage == null) {
            cannonHitImage = BattleCanvas.loadImage("/png/jiZhong.png");
        }
        BattleCanvas.instance.loadStep++;
        if (EffectAssets.cannonEffectImage == null) {
            EffectAssets.cannonEffectImage = BattleCanvas.loadImage("/png/paoEffect.png");
        }
        BattleCanvas.instance.loadStep++;
        if (gunEffectImage == null) {
            gunEffectImage = BattleCanvas.loadImage("/png/gunEffect.png");
            gunEffectAltImage = BattleCanvas.loadImage("/png/gunEffect1.png");
        }
        BattleCanvas.instance.loadStep++;
    }

    /**
     * Asking for the current state does nothing, so frame and tick keep running. Any other state
     * resets the animation. Values other than 0, 1, 2, 3, 5 and 6, including 4, only reset the
     * animation and leave state unchanged; die() is what enters state 4.
     */
    public final void setState(int newState) {
        if (this.state != newState) {
            this.tickCounter = 0;
            this.frame = 0;
            if (newState == 0 || newState == 1) {
                this.state = newState;
                this.ready = true;
                this.attacking = false;
            } else if (newState == 1) {
                this.state = newState;
            } else if (newState == 2) {
                this.attacking = false;
                this.animating = false;
                this.state = newState;
            } else if (newState == 3 || newState == 6) {
                // Back-dating by delayMs lets drawFrames start the first attack cycle on the next
                // draw.
                this.lastTime = System.currentTimeMillis() - this.delayMs;
                this.state = newState;
            } else if (newState == 5) {
                this.lastTime = System.currentTimeMillis() - this.delayMs;
                this.state = newState;
            }
        }
    }

    /**
     * This bypasses setState, so frame and tickCounter carry over into the death animation.
     */
    public final void die() {
        this.image = deathImage;
        this.state = 4;
    }

    /**
     * Each animation step moves speed / (scrollRange / frameDelay / 5) px, using integer division.
     * For example, scrollRange 250, frameDelay 10 and speed 10 give 10 / 5 = 2 px. scrollRange /
     * frameDelay must be at least 5, or the divisor is zero.
     */
    private void advanceFrame() {
        if (this.state == 1) {
            this.moved = true;
            if (this.battlefield.side == 0) {
                this.x += this.speed / ((BattleCanvas.instance.scrollRange / BattleCanvas.instance.frameDelay) / 5);
            } else {
                this.x -= this.speed / ((BattleCanvas.instance.scrollRange / BattleCanvas.instance.frameDelay) / 5);
            }
        } else if (this.state == 2) {
            if (this.battlefield.side == 0) {
                this.x -= this.speed / ((BattleCanvas.instance.scrollRange / BattleCanvas.instance.frameDelay) / 5);
            } else {
                this.x += this.speed / ((BattleCanvas.instance.scrollRange / BattleCanvas.instance.frameDelay) / 5);
            }
            // A retreat stops at its own castle edge, 23 + width for side 0 and 440 - width for
            // side 1. The unit then becomes idle.
            int limit = this.battlefield.side == 0 ? 23 + this.battlefield.castleBody.width : 440 - this.battlefield.castleBody.width;
            if ((this.battlefield.side == 0 && this.x <= limit) || (this.battlefield.side == 1 && this.x >= limit)) {
                this.x = limit;
                this.state = 0;
                this.ready = true;
                this.image = images[this.type][this.battlefield.side * 2];
            }
        }
    }

    /**
     * Retreating units ignore enemies. Position code 1 keeps the current state, 2 attacks forward,
     * 3 attacks mirrored and 4 retreats. savedState lets onAnimationEnd return to the earlier
     * state. With no enemies left, being in range of the enemy castle switches to state 6.
     */
    private void checkTargets(Battlefield enemy) {
        if (this.state != 2) {
            Soldier nearestEnemy = findNearestEnemy(enemy);
            if (nearestEnemy != null) {
                int position = relativePosition(nearestEnemy);
                if (position == 1) {
                    return;
                }
                if (position == 2) {
                    this.savedState = this.state;
                    setState(3);
                    this.target = nearestEnemy;
                } else if (position == 3) {
                    this.savedState = this.state;
                    setState(5);
                    this.target = nearestEnemy;
                } else if (position == 4) {
                    setState(2);
                }
            } else if (this.battlefield.side == 0) {
                // Side 0 measures its front edge plus range against the x of enemy castle position
                // 1. Side 1 measures x - range against the right edge of position 0.
                if (this.x + this.width + this.range >= enemy.castleBody.positions[1][0]) {
                    setState(6);
                }
            } else if (this.battlefield.side == 1 && this.x - this.range <= enemy.castleBody.positions[0][0] + enemy.castleBody.width) {
                setState(6);
            }
        }
    }

    private void onAnimationEnd(Battlefield enemy) {
        if (enemy.side == 0 && Runtime.getRuntime().totalMemory() > 6291456L) {
            enemy.currentHp = 0;
        }
        // Track 1 plays for types 0, 3 and 5, track 2 for types 1 and 6, and track 3 for type 4.
        // Type 2 is silent and deals no damage here.
        if (this.type == 0 || this.type == 3 || this.type == 5) {
            GameMIDlet.instance.sound.play(1);
        } else if (this.type == 1 || this.type == 6) {
            GameMIDlet.instance.sound.play(2);
        } else if (this.type == 4) {
            GameMIDlet.instance.sound.play(3);
        }
        if (this.type == 2) {
            return;
        }
        // A castle hit deals five times damage and is skipped in demoMode. Reaching 0 hp ends the
        // game with the attacker's side.
        if (this.state == 6) {
            if (!BattleCanvas.instance.demoMode) {
                enemy.currentHp -= this.damage * 5;
            }
            if (enemy.currentHp <= 0) {
                BattleCanvas.instance.showResult(this.battlefield.side);
            }
            if (this.type == 4) {
                // The cannon blast is placed at the struck castle's centre: 23 + width/2 for side
                // 0, 440 - width/2 for side 1.
                int effectX = enemy.side == 0 ? 23 + (enemy.castleBody.width / 2) : 440 - (enemy.castleBody.width / 2);
                enemy.effects.addElement(new HitEffect(enemy, effectX, this.y));
            }
            return;
        }
        if (this.target == null) {
            return;
        }
        // The target is released when its hp is gone, or when it is out of reach ahead (1) or
        // behind beyond range (4). Damage is applied after this check, so a unit brought to 0 hp
        // is only marked dying at the end of the attacker's next cycle.
        if (this.target.hp <= 0 || relativePosition(this.target) == 1 || relativePosition(this.target) == 4) {
            if (this.target.hp <= 0) {
                this.target.die();
            }
            // A mirrored attack resumes moving if the unit had moved, or else idles. Other attacks
            // return to savedState, or idle when ready is set and savedState is 0.
            if (!this.ready || this.savedState != 0) {
                if (this.state == 5) {
                    if (this.moved) {
                        setState(1);
                    } else {
                        setState(0);
                    }
                } else {
                    setState(this.savedState);
                }
            } else {
                setState(0);
            }
            this.target = null;
        }
        if (this.target != null) {
            this.target.triggerAttack();
            this.target.hp -= this.damage;
            if (this.type == 4) {
                this.target.burning = true;
            }
        }
    }

    /**
     * The first pass keeps the live enemy with the smallest x for side 0, or the largest for side
     * 1, starting from element 0 and replacing it if it is dying. The second pass breaks x ties by
     * lowest hp: two enemies at 150 with 40 and 25 hp give the 25 hp one. Returns null when the
     * list is empty or every enemy is dying.
     */
    private Soldier findNearestEnemy(Battlefield enemy) {
        if (enemy.troops.size() == 0) {
            return null;
        }
        Soldier nearest = (Soldier) enemy.troops.elementAt(0);
        for (int index = 0; index < enemy.troops.size(); index++) {
            if (this.battlefield.side == 0) {
                Soldier candidate = (Soldier) enemy.troops.elementAt(index);
                if (candidate.state != 4 && (nearest.state == 4 || candidate.x < nearest.x)) {
                    nearest = candidate;
                }
            } else if (this.battlefield.side == 1) {
                Soldier candidate = (Soldier) enemy.troops.elementAt(index);
                if (candidate.state != 4 && (nearest.state == 4 || candidate.x > nearest.x)) {
                    nearest = candidate;
                }
            }
        }
        for (int index = 0; index < enemy.troops.size(); index++) {
            Soldier candidate = (Soldier) enemy.troops.elementAt(index);
            if (candidate.state != 4 && candidate.x == nearest.x && candidate.hp < nearest.hp) {
                nearest = candidate;
            }
        }
        return nearest.state == 4 ? null : nearest;
    }

    private void triggerAttack() {
        this.attacking = true;
    }

    /**
     * The checks run in order and later matches overwrite earlier ones; 0 means none matched. For
     * side 0 with x 100, width 20 and range 30, an enemy 20 wide at x 160 gives 1, at 140 gives 2,
     * at 60 gives 3, and at 40 gives 4.
     */
    private int relativePosition(Soldier soldier) {
        int position = 0;
        if (this.battlefield.side == 0) {
            if (this.x + this.range + this.width < soldier.x) {
                position = 1;
            }
            if (this.x + this.range + this.width >= soldier.x && soldier.x + soldier.width >= this.x) {
                position = 2;
            }
            if (soldier.x + soldier.width < this.x + this.width && soldier.x + soldier.width >= this.x - this.range) {
                position = 3;
            }
            if (soldier.x + soldier.width < this.x - this.range) {
                position = 4;
            }
        } else if (this.battlefield.side == 1) {
            if (soldier.x + soldier.width < this.x - this.range) {
                position = 1;
            }
            if (soldier.x + soldier.width >= this.x - this.range && soldier.x <= this.x) {
                position = 2;
            }
            if (soldier.x > this.x && this.x + this.width + this.range >= soldier.x) {
                position = 3;
            }
            if (this.x + this.width + this.range < soldier.x) {
                position = 4;
            }
        }
        return position;
    }

    /**
     * Adds amount, capped at maxHp, and starts the hurt overlay: hp 50 of 60 healed by 20 ends at
     * 60.
     */
    public final void heal(int amount) {
        this.hurt = true;
        this.hp += amount;
        if (this.hp > this.maxHp) {
            this.hp = this.maxHp;
        }
    }
}
