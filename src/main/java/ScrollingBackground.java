/*
 * Keeps a vertically tiling background in motion: the timer increments scrollY, and render draws
 * the image at scrollY with a second copy stacked above it, so no gap appears. The image is
 * centred horizontally, and it starts with its bottom on the screen's bottom edge.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Scrolls the image down one pixel per interval on its own Timer thread. run and render lock
 * scrollY against each other.
 */
public class ScrollingBackground extends TimerTask {
   private final Image image;
   private final int screenWidth;
   private final int screenHeight;
   private final int imageWidth;
   private final int imageHeight;
   private final Timer timer = new Timer();
   private final int offsetX;
   private int scrollY;

   public ScrollingBackground(Canvas canvas, Image image, int scrollInterval) {
      this.image = image;
      this.screenWidth = canvas.getWidth();
      this.screenHeight = canvas.getHeight();
      this.imageWidth = this.image.getWidth();
      this.imageHeight = this.image.getHeight();
      this.offsetX = (this.screenWidth - this.imageWidth) / 2;
      this.scrollY = this.screenHeight - this.imageHeight;
      this.timer.schedule(this, 0, scrollInterval);
   }

   public synchronized void run() {
      ++this.scrollY;
   }

   public synchronized void render(Graphics g) {
      if(this.scrollY >= this.screenHeight) {
         g.drawImage(this.image, this.offsetX, this.scrollY - this.imageHeight, Graphics.TOP | Graphics.LEFT);
         // Wrap: example, with height 160 and image 400, scrollY starts at -240, reaches 160, and
         // drops back to -240.
         this.scrollY -= this.imageHeight;
      } else if(this.scrollY >= 0) {
         // Once the top edge crosses y = 0, the copy above fills the exposed strip.
         g.drawImage(this.image, this.offsetX, this.scrollY - this.imageHeight, Graphics.TOP | Graphics.LEFT);
      }

      g.drawImage(this.image, this.offsetX, this.scrollY, Graphics.TOP | Graphics.LEFT);
   }
}
