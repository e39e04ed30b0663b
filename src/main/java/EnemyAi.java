/*
 * Computer opponent whose act() spends each turn by activating buildings from slots or
 * upgradeSlots, or by advancing units, depending on strategy. Difficulty sets the starting gold.
 * In strategy 2 that gold selects a level band from levelThresholds, and the band's rows in
 * attackTypes and attackWeights drive a weighted random pick of a card whose cardType is the type
 * plus 27. When that card does not return 6, planAttack drops the failed entry and re-rolls among
 * the rest until a card returns 6 or entries run out.
 */
import java.util.Random;

/**
 * Starting gold depends on difficulty 0, 1 or 2. Any other value keeps the 50 that reset gives.
 */
public final class EnemyAi extends Battlefield {
    public Random random;
    /**
     * Row L lists the L+1 unit types open at level L, and attackWeights[L] gives the weight of the
     * type at the same index; pickWeightedIndex pairs them by that shared index.
     */
    public int[][] attackTypes = new int[7][];
    public int[][] attackWeights = new int[7][];
    /**
     * Eight ascending bounds. Level L covers gold from levelThresholds[L] up to but not including
     * levelThresholds[L+1], so levels 0 to 6 exist and gold below 20 has no level.
     */
    public int[] levelThresholds;

    public EnemyAi(int difficulty) {
        super(1);
        // reset runs before the difficulty branches, so a recognised difficulty overwrites the
        // gold it sets.
        reset();
        this.random = new Random();
        if (difficulty == 0) {
            this.gold = 300;
        } else if (difficulty == 1) {
            this.gold = 500;
        } else if (difficulty == 2) {
            this.gold = 800;
        }
        this.attackTypes[0] = new int[]{0};
        this.attackTypes[1] = new int[]{1, 0};
        this.attackTypes[2] = new int[]{2, 1, 0};
        this.attackTypes[3] = new int[]{5, 2, 1, 0};
        this.attackTypes[4] = new int[]{3, 5, 2, 1, 0};
        this.attackTypes[5] = new int[]{4, 3, 5, 2, 1, 0};
        this.attackTypes[6] = new int[]{6, 4, 3, 5, 2, 1, 0};
        this.attackWeights[0] = new int[]{100};
        this.attackWeights[1] = new int[]{70, 30};
        this.attackWeights[2] = new int[]{45, 30, 25};
        this.attackWeights[3] = new int[]{75, 25, 5, 0};
        this.attackWeights[4] = new int[]{60, 25, 15, 0, 0};
        this.attackWeights[5] = new int[]{65, 20, 10, 5, 0, 0};
        this.attackWeights[6] = new int[]{70, 15, 10, 5, 0, 0, 0};
        this.levelThresholds = new int[]{20, 30, 60, 100, 120, 180, 220, Integer.MAX_VALUE};
    }

    /**
     * Behaviour depends on strategy. Repair starts whenever currentHp is below maxHp, whatever the
     * case.
     */
    public final void act() {
        switch (this.strategy) {
            case 0:
                if (!this.unlocked[0]) {
                    activateSlot(0);
                } else if (this.pending >= 3) {
                    advanceUnits(1);
                } else if (this.unitCount < this.troopLimit) {
                    // A card activation that returns 6 ends the turn; any other result also
                    // activates a random slot.
                    if (activateCard(-1) != 6) {
                        activateSlot(-1);
                    }
                } else {
                    activateSlot(-1);
                }
                break;
            case 1:
                // A slot activation returning 6 ends the turn before units advance or a card is
                // tried.
                if (activateSlot(-1) == 6) {
                    break;
                }
                if (this.pending == 4) {
                    advanceUnits(1);
                } else if (this.unitCount < this.troopLimit) {
                    activateCard(-1);
                }
                break;
            case 2:
                // nextInt() % 100 lies in -99..99, so roll is 1..100, and roll < 80 is true with a
                // 79% chance.
                int roll = Math.abs(this.random.nextInt() % 100) + 1;
                if (roll < 80) {
                    int levelIndex = levelIndex();
                    if (levelIndex != -1) {
                        planAttack(levelIndex);
                    }
                } else {
                    activateSlot(-1);
                }
                advanceUnits(1);
                break;
            default:
                break;
        }
        if (this.currentHp < this.maxHp) {
            startRepair();
        }
    }

    /**
     * A negative index picks a random slot, so slots must be non-empty then, because slots.size()
     * is the divisor.
     */
    private int activateSlot(int index) {
        if (index > this.slots.size()) {
            return 0;
        }
        if (index < 0) {
            index = Math.abs(this.random.nextInt() % this.slots.size());
        }
        return ((Building) this.slots.elementAt(index)).activate();
    }

    private int activateCard(int index) {
        if (index > this.troops.size()) {
            return 0;
        }
        if (index < 0) {
            index = Math.abs(this.random.nextInt() % this.upgradeSlots.size());
        }
        return ((Building) this.upgradeSlots.elementAt(index)).activate();
    }

    /**
     * Returns the first building in upgradeSlots with the given cardType, or null when none
     * matches.
     */
    private Building findCardByType(int cardType) {
        for (int index = 0; index < this.upgradeSlots.size(); index++) {
            Building building = (Building) this.upgradeSlots.elementAt(index);
            if (building.cardType == cardType) {
                return building;
            }
        }
        return null;
    }

    // Walks the weights from the last entry and returns the index whose cumulative range contains roll.
    private static int pickWeightedIndex(int[] weights, int roll) {
        int picked = 0;
        int upper = 0;
        int lower = 0;
        int index = weights.length - 1;
        // With weights summing to 100, index i wins for exactly weights[i] of the 100 possible
        // rolls, and a zero weight never wins because its range is empty. For {70, 30}, rolls 1 to
        // 30 give index 1 and rolls 31 to 100 give index 0. A roll above the total falls through
        // and returns 0.
        while (true) {
            if (index < 0) {
                break;
            }
            upper += weights[index];
            if (roll > lower && roll <= upper) {
                picked = index;
                break;
            }
            lower = upper;
            index--;
        }
        return picked;
    }

    private int levelIndex() {
        int level = -1;
        // Every band is scanned and the matching one is kept: gold 50 matches only [30, 60),
        // giving 2, and gold 300 gives 6.
        for (int index = 0; index < this.levelThresholds.length; index++) {
            if (this.gold >= this.levelThresholds[index] && this.gold < this.levelThresholds[index + 1]) {
                level = index;
            }
        }
        return level;
    }

    private boolean planAttack(int level) {
        int status = -1;
        int roll = Math.abs(this.random.nextInt() % 100) + 1;
        int picked = pickWeightedIndex(this.attackWeights[level], roll);
        Building card;
        // Retries run when a found card returned nonzero, or else on a coin flip; a missing card
        // or a 0 result followed by a losing flip ends the plan.
        if ((card = findCardByType(this.attackTypes[level][picked] + 27)) != null && (status = card.activate()) != 0
                || Math.abs(this.random.nextInt() % 2) != 0) {
            // A first activation that already returned 6 returns false without retrying.
            if (status != 6) {
                int[] weights = this.attackWeights[level];
                int[] types = this.attackTypes[level];
                // Each round drops the last pick, so the rows shrink by one; level 2 allows at
                // most two retries.
                for (int round = 0, rounds = weights.length - 1; round < rounds; round++) {
                    int[] nextWeights = new int[weights.length - 1];
                    int[] nextTypes = new int[weights.length - 1];
                    shiftArrays(weights, types, nextWeights, nextTypes, picked);
                    picked = pickWeightedIndex(nextWeights, Math.abs(this.random.nextInt() % 100) + 1);
                    Building nextCard;
                    if ((nextCard = findCardByType(nextTypes[picked] + 27)) != null && nextCard.activate() == 6) {
                        return true;
                    }
                    weights = nextWeights;
                    types = nextTypes;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    // Copies every entry except the one at skip and adds its weight to the first remaining entry.
    private static void shiftArrays(int[] weights, int[] types, int[] nextWeights, int[] nextTypes, int skip) {
        int target = 0;
        for (int index = 0; index < weights.length; index++) {
            if (index != skip) {
                nextWeights[target] = weights[index];
                nextTypes[target] = types[index];
                target++;
            }
        }
        // For weights {45, 30, 25}, types {2, 1, 0} and skip 1, the result is {70, 25} and {2, 0},
        // which keeps the total at 100.
        nextWeights[0] = nextWeights[0] + weights[skip];
    }
}
