package engine.game.core;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * Canvas of a game scene. It shows the loading screen while the scene loads, keeps score, lives and
 * the intro state, and runs the game loop: every tick it moves the sprites that are due, and every
 * few ticks it paints.
 */
public abstract class BaseCanvas extends Canvas implements CommandListener, Runnable {
    /** Milliseconds per tick. A sprite moves once every moveDelay ticks. */
    private static final int TICK = 20;
    /** Ticks per paint: ten paints, such as the round message, last about a second. */
    private static final int PAINT_TICKS = 5;
    public static Image watermark;
    /** This build is the limited version: the game ends on reaching level 3. */
    public static final boolean limitedVersion = true;
    protected final LoadingScreen progress;
    protected int screenWidth;
    protected int screenHeight;
    protected Thread gameThread;
    protected int score;
    protected int lives;
    protected int activeEnemies;
    protected boolean painting;
    protected boolean inIntro = true;

    public BaseCanvas(GameMidlet midlet) {
        screenWidth = getWidth();
        screenHeight = getHeight();
        progress = new LoadingScreen(midlet.getAppName());
        Display.getDisplay(midlet).setCurrent(progress);
        gameThread = new Thread(this);
        addCommand(GameMidlet.startCommand);
        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == GameMidlet.startCommand) {
            resetGame();
        }
    }

    protected void resetGame() {
        inIntro = false;
    }

    protected void gameOver() {
        inIntro = true;
    }

    /** The key's game action, or 0 for a key that has none. */
    protected int toGameAction(int keyCode) {
        try {
            return getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    public static String padNumber(int value, int digits) {
        StringBuffer text = new StringBuffer().append(value);

        while (text.length() < digits) {
            text.insert(0, '0');
        }

        return text.toString();
    }

    /** Called when an explosion that ends a round has finished. */
    public abstract void update();

    /** Called when a special sprite leaves the field. */
    public abstract void onSpecialDone(GameSprite sprite);

    /** Called when a sprite's last hit makes it explode. */
    public abstract void onSpriteKilled(GameSprite sprite);

    /** The game loop. It runs while it is this canvas's gameThread. */
    public void run() {
        for (int tick = 1; gameThread == Thread.currentThread(); tick++) {
            moveSprites(GameSprite.playerList, tick);
            moveSprites(GameSprite.enemyList, tick);

            if (tick % PAINT_TICKS == 0) {
                repaint();
                serviceRepaints();
            }

            try {
                Thread.sleep(TICK);
            } catch (InterruptedException ignored) {
            }
        }
    }

    private static void moveSprites(GameSprite[] sprites, int tick) {
        for (int i = 0; i < sprites.length; i++) {
            if (!sprites[i].frozen && !sprites[i].exploding && tick % sprites[i].moveDelay == 0) {
                sprites[i].move();
            }
        }
    }
}
