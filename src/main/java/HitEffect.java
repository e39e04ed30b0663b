import javax.microedition.lcdui.Graphics;

/**
 * Plays four 22-pixel rows of cannonHitImage, moving on one row every six draws. Once the fourth row
 * ends, the effect removes itself from owner.effects.
 */
public final class HitEffect {
    int frame;
    int tick;
    int x;
    int y;
    Battlefield owner;

    public HitEffect(Battlefield battlefield, int x, int y) {
        this.x = x;
        this.y = y;
        this.owner = battlefield;
    }

    public final void draw(Graphics graphics) {
        if (this.tick++ >= 5) {
            this.tick = 0;
            this.frame++;
            if (this.frame == 4) {
                this.owner.effects.removeElement(this);
                return;
            }
        }
        graphics.setClip(this.x, this.y - 22, 20, 22);
        graphics.drawImage(Soldier.cannonHitImage, this.x, (this.y - 22) - ((this.frame % 4) * 22), 0);
    }
}
