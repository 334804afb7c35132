/*
 * Runs the game screen: it loads every image, builds the player, five regular enemies and one
 * special enemy, then starts the game thread. Each paint renders into an off-screen buffer in one
 * of three modes: the round countdown, the blinking intro, or play. Sprites call back into update,
 * onSpriteKilled and onSpecialDone, which change lives, score, killCount and level. The countdown
 * ending in drawCountdown is what spawns enemies and restarts the player, so each round passes
 * through messageActive.
 */
import engine.game.core.BaseCanvas;
import engine.game.core.GameMidlet;
import engine.game.core.GameSprite;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameScene extends BaseCanvas {
    private final Image buffer;
    private final Graphics bufferGraphics;
    private boolean blinkOn;
    private int level;
    private boolean messageActive;
    private int messageTimer;
    private final PlayerPlane player;
    private final EnemyPlane[] enemies;
    private int killCount;
    private final EnemyPlane enemy2;
    private final ScrollingBackground background;
    public static Image[] introImages = new Image[2];
    public static Image[] allyImages = new Image[3];
    public static Image[] enemyImages = new Image[3];
    public static Image[] enemy2Images = new Image[3];
    public static Image allyIcon;
    public static Image backgroundImage;

    public GameScene(GameMidlet midlet) {
        super(midlet);
        blinkOn = true;
        messageActive = false;
        messageTimer = 0;
        enemies = new EnemyPlane[5];
        // Images must be loaded before any sprite is built, because the sprite constructors read
        // these static arrays.
        loadImages();
        buffer = Image.createImage(screenWidth, screenHeight);
        bufferGraphics = buffer.getGraphics();
        GameSprite.attachCanvas(this);
        // The background advances one pixel every 400 ms on its own timer.
        background = new ScrollingBackground(this, backgroundImage, 400);
        player = new PlayerPlane();

        for (int i = 0; i < enemies.length; i++) {
            enemies[i] = new EnemyPlane(1);
            enemies[i].freeze();
        }

        enemy2 = new EnemyPlane(2);
        enemy2.freeze();
        // The thread starts only after every field it may touch has been assigned.
        gameThread.start();
    }

    public void loadImages() {
        try {
            Thread.yield();
            introImages[0] = Image.createImage("/intro1.png");
            introImages[1] = Image.createImage("/intro2.png");
            BaseCanvas.watermark = Image.createImage("/watermark.png");
            allyIcon = Image.createImage("/ally.png");
            // Steps 1 to 4 match the loadingSteps of 4 set before startup.
            progress.setStep(1);
            Thread.yield();
            allyImages[0] = Image.createImage("/ally.png");
            allyImages[1] = Image.createImage("/allyL.png");
            allyImages[2] = Image.createImage("/allyR.png");
            progress.setStep(2);
            Thread.yield();
            enemyImages[0] = Image.createImage("/enemy.png");
            enemyImages[1] = Image.createImage("/enemyL.png");
            enemyImages[2] = Image.createImage("/enemyR.png");
            progress.setStep(3);
            enemy2Images[0] = Image.createImage("/enemy2.png");
            enemy2Images[1] = Image.createImage("/enemy2L.png");
            enemy2Images[2] = Image.createImage("/enemy2R.png");
            Thread.yield();
            backgroundImage = Image.createImage("/background.png");
            progress.setStep(4);
        } catch (Exception ignored) {
        }
    }

    protected void resetGame() {
        super.resetGame();

        for (int i = 0; i < enemies.length; i++) {
            enemies[i].stop();
        }

        enemy2.stop();
        score = 0;
        lives = 3;
        killCount = 0;
        level = 1;
        // Setting messageActive shows the round countdown, which spawns enemies when it ends.
        messageActive = true;
        player.start();
        messageTimer = 0;
    }

    public void update() {
        // Runs after the player's or the special plane's explosion. With lives left, it stops
        // everyone and replays the countdown; with none left, it ends the game.
        if (lives > 0) {
            messageActive = true;
            messageTimer = 0;
            killCount = 0;

            for (int i = 0; i < enemies.length; i++) {
                enemies[i].stop();
            }

            player.stop();
        } else {
            player.stop();
            gameOver();
            messageActive = false;
        }

        // In the limited version, reaching level 3 ends the game whatever lives remain.
        if (level == 3 && BaseCanvas.limitedVersion) {
            player.stop();
            gameOver();
            messageActive = false;
            lives = 0;
        }
    }

    protected void paint(Graphics g) {
        // This guard keeps a paint from starting while another is still filling the shared buffer.
        if (painting) {
            return;
        }

        painting = true;

        if (messageActive) {
            drawSprites(bufferGraphics);
            drawHud(bufferGraphics);
            drawCountdown(bufferGraphics);
        } else if (inIntro) {
            drawIntro(bufferGraphics);
        } else {
            drawSprites(bufferGraphics);
            drawHud(bufferGraphics);
        }

        g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        painting = false;
    }

    private void drawSprites(Graphics g) {
        background.render(g);
        player.draw(g);
        enemy2.draw(g);

        // Only the first activeEnemies entries are drawn, as set by spawnEnemies.
        for (int i = 0; i < activeEnemies; i++) {
            enemies[i].draw(g);
        }
    }

    private void drawHud(Graphics g) {
        g.setColor(0);
        g.setFont(GameMidlet.smallFont);
        g.drawString(BaseCanvas.padNumber(score, 5), 0, 0, Graphics.TOP | Graphics.LEFT);
        // The icon sits flush with the right edge. The lives digit goes 12 px left of it.
        g.drawImage(allyIcon, screenWidth, 1, Graphics.TOP | Graphics.RIGHT);
        g.drawString(String.valueOf(lives), screenWidth - 12, 0, Graphics.TOP | Graphics.RIGHT);
    }

    private void drawCountdown(Graphics g) {
        // The message shows for 10 paint calls (timer 0 to 9). The 11th call spawns the round and
        // frees input, since keyPressed ignores keys while messageActive is set.
        if (messageTimer++ < 10) {
            g.setColor(0);
            g.setFont(GameMidlet.largeFont);
            g.drawString(GameMidlet.roundMessage, screenWidth / 2, screenHeight / 2 - 10, Graphics.TOP | Graphics.HCENTER);
        } else {
            messageTimer = 0;
            messageActive = false;
            spawnEnemies();
            player.start();
        }
    }

    private void drawIntro(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // The frame toggles on every paint, so the two intro images alternate each frame.
        blinkOn = !blinkOn;

        if (blinkOn) {
            g.drawImage(introImages[0], screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        } else {
            g.drawImage(introImages[1], screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    protected void keyReleased(int keyCode) {
        player.onKeyReleased(toGameAction(keyCode));
    }

    protected void keyPressed(int keyCode) {
        if (messageActive) {
            return;
        }

        int gameAction = toGameAction(keyCode);

        if (inIntro && gameAction == FIRE) {
            commandAction(GameMidlet.startCommand, this);
        } else {
            player.handleKey(gameAction);
        }
    }

    public void onSpecialDone(final GameSprite sprite) {
        if (sprite == enemy2) {
            player.onHit();
            enemy2.stop();
        }
    }

    /**
     * Player death: lose a life, reset killCount and freeze all regular enemies. enemy2 down: next
     * level, 100 points. Regular kill: 10 points.
     */
    public synchronized void onSpriteKilled(final GameSprite sprite) {
        if (sprite == player) {
            killCount = 0;
            lives--;

            for (int i = 0; i < enemies.length; i++) {
                enemies[i].freeze();
            }
        } else {
            if (sprite == enemy2) {
                level++;
                score += 100;
            } else {
                killCount++;
                score += 10;

                // The special plane appears once 15 regular kills build up since the last reset of
                // killCount. Example: 1 kill per second gives enemy2 after 15 s, and at most one
                // is active.
                if (killCount >= 15 && !enemy2.isActive()) {
                    enemy2.start();
                }
            }
        }
    }

    public int getBufferWidth() {
        return buffer.getWidth();
    }

    public int getBufferHeight() {
        return buffer.getHeight();
    }

    public void addScore(final int points) {
        score += points;
    }

    private void spawnEnemies() {
        // The count is level + 1, capped at enemies.length - 1. Level 1 gives 2 planes, and level
        // 3 or higher gives 4.
        activeEnemies = Math.min(level + 1, enemies.length - 1);

        for (int i = 0; i < activeEnemies; i++) {
            if (!enemies[i].isActive()) {
                // The stop call comes before start so that a frozen enemy is fully reset before it
                // re-enters.
                enemies[i].stop();
                enemies[i].start();
            }
        }
    }
}
