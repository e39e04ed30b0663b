/*
 * Loads and draws one castle piece for a side, caching each picture once for both sides and
 * placing it from the static distance and top tables, with side 1's copy mirrored against x 440.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * One piece of a side's castle. Index era*2 is the castle body of era 0 to 2, era*2+1 its front
 * piece, and 6 to 14 the pictures of finished buildings. Side 0's castle starts at x 23 and grows
 * to the right; side 1's ends at x 440 and is drawn mirrored.
 */
public final class EffectAssets {
    public static Image cannonEffectImage;
    private static Image[] images = new Image[15];
    /** Each piece's distance from the castle's outer edge. */
    private static int[] edgeDistances = {0, 0, 0, 0, 0, 0, 4, 24, 44, 4, 24, 44, 4, 24, 44};
    /** Each piece's top; the castle stands on y 122, in the unit lanes. */
    private static int[] tops = {52, 102, 42, 102, 27, 102, 60, 60, 60, 80, 80, 80, 40, 40, 40};
    /**
     * The piece's width. A castle body is 64, 72 and 87 px wide in eras 0, 1 and 2, and its width
     * is where units spawn and retreat to.
     */
    public int offset;
    public int width;
    /** positions[side][0] is the piece's left x for that side, positions[side][1] its top. */
    public int[][] positions;
    private Image image;
    private Battlefield owner;

    public EffectAssets(int index, Battlefield owner) {
        // Loaded on first use of the index; later pieces of that index share the image.
        if (images[index] == null) {
            images[index] = BattleCanvas.loadImage("/png/castle" + index + ".png");
        }
        this.image = images[index];
        this.owner = owner;
        this.width = this.image.getWidth();
        this.offset = this.width;
        // Example: piece 7 of width w sits at x 47 for side 0 and at 416 - w for side 1, so both
        // stay 24 px from their outer edge.
        this.positions = new int[][]{
            {23 + edgeDistances[index], tops[index]},
            {440 - edgeDistances[index] - this.width, tops[index]}
        };
    }

    public void draw(Graphics g, Battlefield enemy) {
        int x = this.positions[this.owner.side][0];
        int y = this.positions[this.owner.side][1];
        g.setClip(x, y, this.width, this.image.getHeight());
        if (this.owner.side == 0) {
            g.drawImage(this.image, x, y, 0);
        } else {
            // TRANS_MIRROR flips the picture left to right, so side 1's castle faces side 0's.
            g.drawRegion(this.image, 0, 0, this.width, this.image.getHeight(), Sprite.TRANS_MIRROR, x, y, 0);
        }
    }
}
