/*
 * Controls the player plane and a shared pool of five bullets. Key presses set the direction held
 * in lastKey, and releasing that key clears it. Each move call advances every bullet against the
 * enemy list, then shifts the plane one step in the held direction within screen bounds. After a
 * three-frame explosion in draw, the plane ends its explosion and hands control to the scene's
 * update.
 */
import engine.game.core.GameSprite;
import engine.game.core.Projectile;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

class PlayerPlane extends GameSprite {
   /**
    * This pool is static, so every PlayerPlane shares one set, and at most five bullets fly at
    * once.
    */
   protected static final Projectile[] bullets = new Projectile[5];
   private int explodeFrames;
   private int lastKey;
   private int previousKey;

   static {
      for (int i = 0; i < bullets.length; ++i) {
         bullets[i] = new Projectile(false);
         bullets[i].setWidth(4);
         bullets[i].setHeight(5);
         bullets[i].setColor(0);
      }

   }

   public PlayerPlane() {
      this.initSprite();
      GameSprite.registerPlayer(this);
      this.image = GameScene.allyImages[0];
      this.width = this.image.getWidth();
      this.height = this.image.getHeight();
      this.strength = 3;
      this.moveDelay = 3;
   }

   protected void reset() {
      this.posX = GameSprite.screenWidth / 2;
      this.posY = GameSprite.screenHeight - 10;
      this.previousKey = 0;
      this.exploding = false;
      this.active = true;
      this.lastKey = 0;
      this.image = GameScene.allyImages[0];
      // The plane comes back frozen at bottom centre until the scene starts it.
      this.freeze();
   }

   protected void draw(Graphics g) {
      if(!this.active) {
         return;
      }

      if(this.exploding) {
         g.setColor(0);
         g.fillArc(this.posX, this.posY, this.width, this.height, 0, 360);
         // Bullets keep drawing during the explosion. After the third frame, the scene decides
         // between a new round and game over.
         if(++this.explodeFrames >= 3) {
            this.onExplosionEnd();
            GameSprite.scene.update();
         }
      } else {
         g.drawImage(this.image, this.posX, this.posY, Graphics.TOP | Graphics.LEFT);
      }

      for (int i = 0; i < bullets.length; ++i) {
         if(bullets[i].isActive()) {
            bullets[i].draw(g);
         }
      }

   }

   protected void onKeyReleased(int keyCode) {
      this.previousKey = 0;
      // Releasing the last key pressed clears lastKey, so move stops shifting the plane.
      if(keyCode == lastKey) {
         lastKey = 0;
         image = GameScene.allyImages[0];
      }
   }

   protected void handleKey(int keyCode) {
      if(!this.active) {
         return;
      }

      if(keyCode != Canvas.FIRE) {
         if(keyCode == Canvas.LEFT) {
             this.image = GameScene.allyImages[1];
         } else if(keyCode == Canvas.RIGHT) {
             this.image = GameScene.allyImages[2];
         } else {
             this.image = GameScene.allyImages[0];
         }

          // The plane moves one step at once on press. Later move calls keep shifting it until the
          // key is released.
          this.previousKey = this.lastKey;
          this.lastKey = keyCode;
         this.move();
       } else if(this.isActive() && !this.isExploding()) {
         // fire the first bullet that is not in flight
         for (int i = 0; i < bullets.length; ++i) {
             if (!bullets[i].isActive()) {
                 // The bullet leaves 7 px right of the plane's left edge and travels straight up
                 // (dx 0, dy -1).
                 bullets[i].fire(this.posX + 7, this.posY, 0, -1);
                 break;
             }
         }
       }
   }

   public void move() {
      // Bullets advance even when no key is held or the plane is inactive.
      for (int i = 0; i < bullets.length; ++i) {
          bullets[i].advance(GameSprite.enemyList);
      }

      if(this.active && this.lastKey != 0) {
         switch(this.lastKey) {
         case Canvas.UP:
            if(this.posY > 0) {
                this.posY -= speed;
            }
            break;
         case Canvas.LEFT:
            // The left limit lets the plane overhang the edge by up to 6 px, while the right stops
            // it near the edge.
            if(this.posX > -6) {
                this.posX -= speed;
            }
            break;
         case Canvas.RIGHT:
            if(this.posX < GameSprite.screenWidth - 10) {
                this.posX += speed;
            }
            break;
         case Canvas.DOWN:
            if(this.posY < GameSprite.screenHeight - this.height) {
                this.posY += speed;
            }
         }
      }

   }

   public int getSpeed() {
      return speed;
   }

   public void onHit() {
      super.onHit();
   }

   public void onExplosionEnd() {
      super.onExplosionEnd();
      // Clearing the counter makes the next explosion last three frames again.
      this.explodeFrames = 0;
   }
}
