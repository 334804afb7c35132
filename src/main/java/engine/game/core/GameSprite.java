/*
 * Holds the sprite registries that the game loop and bullets read, and the per-sprite state they
 * act on. registerPlayer and registerEnemy grow playerList and enemyList, which BaseCanvas.run
 * walks every tick. attachCanvas must run before any sprite takes its last hit, because onHit
 * reports that kill through scene. Hits add up against strength until the sprite explodes;
 * onExplosionEnd then clears it, and start() restores it for a new round.
 */
package engine.game.core;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite that the game loop moves: the player (playerList[0]) or an enemy. Each hit counts
 * against its strength; the last one makes it explode and is reported to the scene.
 */
public abstract class GameSprite {
    public static GameSprite[] playerList = new GameSprite[0];
    public static GameSprite[] enemyList = new GameSprite[0];
    /**
     * Set by attachCanvas; onHit calls scene.onSpriteKilled, so a kill before attachCanvas would
     * fail on a null scene.
     */
    public static BaseCanvas scene;
    public static int screenWidth;
    public static int screenHeight;
    public static Random random = new Random();
    protected Image image;
    protected int width;
    protected int height;
    protected int strength;
    /**
     * The loop moves the sprite when tick % moveDelay == 0, so this must be at least 1; with 20 ms
     * ticks, 2 moves it every 40 ms.
     */
    protected int moveDelay;
    protected int posX;
    protected int posY;
    /** Pixels per move. */
    protected int speed;
    protected boolean active;
    protected boolean exploding;
    /** The game loop does not move a frozen sprite. start() ends it. */
    boolean frozen;
    private int hits;

    public static void attachCanvas(BaseCanvas canvas) {
        scene = canvas;
        screenWidth = canvas.getWidth();
        screenHeight = canvas.getHeight();
    }

    public static void registerPlayer(GameSprite sprite) {
        playerList = append(playerList, sprite);
    }

    public static void registerEnemy(GameSprite sprite) {
        enemyList = append(enemyList, sprite);
    }

    /**
     * Copies into an array one longer, so each registration costs the list's length, and the
     * arrays the loop is iterating are never changed in place.
     */
    private static GameSprite[] append(GameSprite[] list, GameSprite sprite) {
        GameSprite[] longer = new GameSprite[list.length + 1];
        System.arraycopy(list, 0, longer, 0, list.length);
        longer[list.length] = sprite;
        return longer;
    }

    /**
     * Only the flags, hit count and speed are set here; strength and moveDelay are left to the
     * subclass.
     */
    protected void initSprite() {
        active = false;
        exploding = false;
        frozen = false;
        hits = 0;
        speed = 3;
    }

    protected abstract void reset();

    protected abstract void draw(Graphics g);

    public abstract void move();

    public void start() {
        hits = 0;
        reset();
        frozen = false;
    }

    public void stop() {
        active = false;
        exploding = false;
    }

    public void freeze() {
        frozen = true;
    }

    /**
     * Inactive or exploding sprites ignore hits, so a hit landing during an explosion never counts
     * twice. With strength 3, the first two hits only count, and the third sets exploding, zeroes
     * hits and reports the kill.
     */
    public void onHit() {
        if (!active || exploding) {
            return;
        }

        if (++hits >= strength) {
            hits = 0;
            exploding = true;
            scene.onSpriteKilled(this);
        }
    }

    public void onExplosionEnd() {
        exploding = false;
        active = false;
    }

    public int getX() {
        return posX;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isExploding() {
        return exploding;
    }

    /**
     * Bounds are half-open: posX 10 and width 5 cover x from 10 to 14.
     */
    public boolean contains(int x, int y) {
        return x >= posX && x < posX + width && y >= posY && y < posY + height;
    }
}
