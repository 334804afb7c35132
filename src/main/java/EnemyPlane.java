/*
 * Drives one diving enemy plane; type 1 is a regular fighter and any other type uses the second
 * image set and acts as the special plane. The scene builds these frozen, and reset (through
 * start) drops one at a random x from the top. Each move call descends by speed, steers sideways,
 * and tests contact with the player. When a plane leaves the screen or finishes exploding, type 1
 * respawns itself, while the special plane reports back to the scene through onSpecialDone or
 * update and then stops.
 */
import engine.game.core.GameSprite;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class EnemyPlane extends GameSprite {
   private int explodeTimer;
   private int type;
   private int targetY;
   private int absorbedHits;
   /**
    * Index 0 faces straight ahead, 1 is the left-turn frame, 2 the right-turn frame.
    */
   private Image[] images;

   /**
    * The GameScene image arrays must already be loaded, since the size is taken from frame 0.
    */
   public EnemyPlane(int type) {
      this.images = new Image[3];
      this.initSprite();
      GameSprite.registerEnemy(this);
      this.type = type;
      if(this.type == 1) {
         this.images[0] = GameScene.enemyImages[0];
         this.images[1] = GameScene.enemyImages[1];
         this.images[2] = GameScene.enemyImages[2];
      } else {
         this.images[0] = GameScene.enemy2Images[0];
         this.images[1] = GameScene.enemy2Images[1];
         this.images[2] = GameScene.enemy2Images[2];
      }

      this.image = this.images[0];
      this.width = this.image.getWidth();
      this.height = this.image.getHeight();
      this.strength = 1;
      this.moveDelay = 4;
      this.active = false;
   }

   protected void reset() {
      this.image = this.images[0];
      // The value of abs modulo (screenWidth - 10) is 0 to screenWidth - 11. Example: width 128
      // gives 0..117.
      this.posX = Math.abs(GameSprite.random.nextInt()) % (GameSprite.screenWidth - 10);
      this.posY = 0;
      // nextInt can be negative, so targetY spans 50 - (h/2 - 1) to 50 + h/2 - 1. Example: height
      // 160 gives -29..129, and a type 1 plane may start steering at once.
      this.targetY = GameSprite.random.nextInt() % (GameSprite.screenHeight / 2) + 50;
      this.exploding = false;
      this.active = true;
      this.absorbedHits = 0;
   }

   protected void draw(Graphics g) {
      if(!this.active) {
         return;
      }

      if(this.exploding) {
         g.setColor(0);
         g.fillArc(this.posX, this.posY, this.width, this.height, 0, 360);
         // The black disc lasts three draw calls; then type 1 respawns at the top and the special
         // plane ends the round through the scene.
         if(++this.explodeTimer >= 3) {
            this.explodeTimer = 0;
            if(this.type == 1) {
               this.reset();
            } else {
               GameSprite.scene.update();
               this.stop();
            }
         }
      } else {
         g.drawImage(this.image, this.posX, this.posY, Graphics.TOP | Graphics.LEFT);
      }

   }

   public void move() {
      if(!this.active) {
         return;
      }

      this.posY += speed;
      // The plane is on screen when it is within a 5 px margin; past that, the else branches
      // recycle it.
      if(this.posY <= GameSprite.screenHeight + 5 && this.posX <= GameSprite.screenWidth + 5 && this.posX >= -5) {
         if(this.type == 1 && this.posY >= this.targetY) {
            // follow the player sideways
            if(GameSprite.playerList[0].getX() < this.posX) {
               this.posX -= speed;
               this.image = this.images[1];
            } else if(GameSprite.playerList[0].getX() > this.posX) {
               this.posX += speed;
               this.image = this.images[2];
            } else {
               this.image = this.images[0];
            }
         } else if(this.type == 2) {
            // steer away from the player, turning at random when directly above
            int rand = GameSprite.random.nextInt();
            // The plane moves left when the player is to its right, when both share an x and rand
            // is non-negative, or when it is near the right edge. Otherwise it moves right, so it
            // tends to keep away from the player.
            if(GameSprite.playerList[0].getX() >= this.posX && (GameSprite.playerList[0].getX() != this.posX || rand >= 0) || this.posX >= GameSprite.screenWidth - 16) {
               if(this.posX > 0) {
                  this.posX -= speed;
                  this.image = this.images[1];
               } else {
                  this.image = this.images[0];
               }
            } else {
               this.posX += speed;
               this.image = this.images[2];
            }
         }
      } else if(this.type == 1) {
         this.reset();
      } else {
         // A special plane escaping off screen costs the player a hit.
         GameSprite.scene.onSpecialDone(this);
      }

      // Four probe points near the plane's nose and body are tested against the player. A
      // collision hits both sprites.
      if(GameSprite.playerList[0].isActive() && !GameSprite.playerList[0].isExploding() && (GameSprite.playerList[0].contains(this.posX + 5, this.posY) || GameSprite.playerList[0].contains(this.posX + 5, this.posY + 7) || GameSprite.playerList[0].contains(this.posX, this.posY + 4) || GameSprite.playerList[0].contains(this.posX + 5, this.posY + 4))) {
         GameSprite.playerList[0].onHit();
         this.onHit();
      }

   }

   public int getSpeed() {
      return speed;
   }

   /**
    * Type 2 counts hits in absorbedHits: counts 0 to 5 are absorbed, so the seventh hit lands.
    * Collisions count too.
    */
   public void onHit() {
      if(this.type == 1) {
         super.onHit();
      } else if(this.absorbedHits++ > 5) {
         super.onHit();
         this.absorbedHits = 0;
      }

   }
}
