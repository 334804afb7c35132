package engine.game.core;

import javax.microedition.lcdui.Graphics;

/**
 * A bullet: a filled rectangle that flies on its heading until it leaves the screen or hits an
 * active sprite.
 */
public class Projectile {
    /** Pixels per move for each unit of heading: less than an enemy is tall, so none is skipped. */
    private static final int STEP = 6;
    private boolean active;
    private int posX;
    private int posY;
    private int dx;
    private int dy;
    private int width;
    private int height;
    private int color;

    public Projectile(boolean active) {
        this.active = active;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isActive() {
        return active;
    }

    public void fire(int x, int y, int dx, int dy) {
        posX = x;
        posY = y;
        this.dx = dx;
        this.dy = dy;
        active = true;
    }

    public void draw(Graphics g) {
        g.setColor(color);
        g.fillRect(posX, posY, width, height);
    }

    public void advance(GameSprite[] targets) {
        if (!active) {
            return;
        }

        posX += dx * STEP;
        posY += dy * STEP;

        if (posX + width <= 0 || posX >= GameSprite.screenWidth || posY + height <= 0
                || posY >= GameSprite.screenHeight) {
            active = false;
            return;
        }

        for (int i = 0; i < targets.length; i++) {
            GameSprite target = targets[i];

            if (target.active && !target.exploding && posX < target.posX + target.width
                    && target.posX < posX + width && posY < target.posY + target.height
                    && target.posY < posY + height) {
                target.onHit();
                active = false;
                return;
            }
        }
    }
}
