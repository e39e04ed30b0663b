/*
 * Draws an animated splash screen for a Canvas subclass. setup picks images and positions for a
 * 176×220 or a 128×128 layout and a colour variant, and allocates the piece arrays, so it must run
 * before drawScreen or animate. Each animate call slides the start button and reveals up to three
 * pieces, and drawScreen paints the current state. releaseImages then drops the piece, title and
 * start images.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class SplashCanvas extends Canvas {
  Image logoImage;
  Image[] pieceImages;
  Image startImage;
  Image titleImage;
  int frameCount;
  int pieceCount;
  int buttonX;
  int buttonY;
  int buttonTargetX;
  int canvasWidth;
  int canvasHeight;
  int[] pieceX;
  int[] pieceY;
  int logoX;
  int logoY;
  int titleX;
  int titleY;
  int bgColor;
  boolean largeLayout;
  
  public final void setup(boolean largeLayout, int bgColor) {
    this.largeLayout = largeLayout;
    this.pieceImages = new Image[3];
    this.pieceX = new int[3];
    this.pieceY = new int[3];
    // A bgColor of 0 selects the w-prefixed images and any other value the y/b ones; the same
    // value is the fill colour.
    if (bgColor == 0) {
      this.startImage = loadImage("/png/wstart.png");
      this.titleImage = loadImage("/png/wlogoString.png");
    } else {
      this.startImage = loadImage("/png/ystart.png");
      this.titleImage = loadImage("/png/blogoString.png");
    }
    this.pieceCount = 0;
    this.bgColor = bgColor;
    if (this.largeLayout) {
      this.logoX = 49;
      this.logoY = 73;
      this.pieceX[0] = 88;
      this.pieceY[0] = 135;
      this.pieceX[1] = 113;
      this.pieceY[1] = 133;
      this.pieceX[2] = 135;
      this.pieceY[2] = 133;
      this.titleX = 26;
      this.titleY = 144;
      this.canvasWidth = 176;
      this.canvasHeight = 220;
      this.buttonX = 15;
      this.buttonY = 140;
      this.buttonTargetX = 70;
      this.pieceImages[0] = loadImage("/png/60r.png");
      this.pieceImages[1] = loadImage("/png/60w.png");
      this.pieceImages[2] = loadImage("/png/60y.png");
      this.logoImage = loadImage("/png/60Logo.png");
    } else {
      this.logoX = 30;
      this.logoY = 15;
      this.pieceX[0] = 40;
      this.pieceY[0] = 86;
      this.pieceX[1] = 61;
      this.pieceY[1] = 85;
      this.pieceX[2] = 81;
      this.pieceY[2] = 84;
      this.titleX = 19;
      this.titleY = 66;
      this.canvasWidth = 128;
      this.canvasHeight = 128;
      this.buttonX = 3;
      this.buttonY = 61;
      this.buttonTargetX = 62;
      // The small layout loads from the resource root, and the large layout loads from /png/.
      this.pieceImages[0] = loadImage("/40r.png");
      this.pieceImages[1] = loadImage("/40w.png");
      this.pieceImages[2] = loadImage("/40y.png");
      this.logoImage = loadImage("/40Logo.png");
    }
  }
  
  public final void drawScreen(Graphics g) {
    g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
    g.setColor(this.bgColor);
    g.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
    g.drawImage(this.logoImage, this.logoX, this.logoY, Graphics.LEFT | Graphics.TOP);
    // The number of pieces shown equals pieceCount, so 0 draws none; all shown pieces are drawn,
    // whatever order the calls use.
    switch (this.pieceCount) {
    case 1: 
      g.drawImage(this.pieceImages[this.pieceCount - 1], this.pieceX[this.pieceCount - 1], this.pieceY[this.pieceCount - 1], Graphics.LEFT | Graphics.TOP);
      
      break;
    case 2: 
      g.drawImage(this.pieceImages[this.pieceCount - 1], this.pieceX[this.pieceCount - 1], this.pieceY[this.pieceCount - 1], Graphics.LEFT | Graphics.TOP);
      
      g.drawImage(this.pieceImages[this.pieceCount - 2], this.pieceX[this.pieceCount - 2], this.pieceY[this.pieceCount - 2], Graphics.LEFT | Graphics.TOP);
      
      break;
    case 3: 
      g.drawImage(this.pieceImages[this.pieceCount - 3], this.pieceX[this.pieceCount - 3], this.pieceY[this.pieceCount - 3], Graphics.LEFT | Graphics.TOP);
      
      g.drawImage(this.pieceImages[this.pieceCount - 2], this.pieceX[this.pieceCount - 2], this.pieceY[this.pieceCount - 2], Graphics.LEFT | Graphics.TOP);
      
      g.drawImage(this.pieceImages[this.pieceCount - 1], this.pieceX[this.pieceCount - 1], this.pieceY[this.pieceCount - 1], Graphics.LEFT | Graphics.TOP);
    }
    g.drawImage(this.titleImage, this.titleX, this.titleY, Graphics.LEFT | Graphics.TOP);
    // Only a 19×19 window of the start image shows, and this clip stays set after the method
    // returns.
    g.setClip(this.buttonX, this.buttonY, 19, 19);
    g.drawImage(this.startImage, this.buttonX, this.buttonY, Graphics.LEFT | Graphics.TOP);
  }
  
  public final void animate() {
    // The button moves 8 px per call and may pass its target: the large layout goes 15, 23 … 71
    // (target 70), and the small layout goes 3 … 67 (target 62).
    if (this.buttonX < this.buttonTargetX) {
      this.buttonX += 8;
    }
    this.frameCount += 1;
    // A new piece appears every 8th call, so all three show after 24 calls.
    if (this.frameCount % 8 == 0) {
      if (this.pieceCount < 3) {
        this.pieceCount += 1;
      }
    }
  }
  
  /**
   * On an IOException it prints the path and returns null.
   */
  private static Image loadImage(String file) {
    try {
      return Image.createImage(file);
    } catch (IOException e) {
      e.printStackTrace();
      System.out.println(file + "no pic");
    }
    return null;
  }
  
  public final void releaseImages() {
    this.pieceImages = null;
    this.titleImage = null;
    this.startImage = null;
    // Only asks for a collection; the logo image stays loaded.
    System.gc();
  }
}
