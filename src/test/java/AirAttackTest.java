/*
 * Plays the game end to end inside MicroEmulator's headless host, which is started once for the
 * whole class. Tests run in name order, so job01 still sees the intro left by startup, and each
 * later test begins from the state the previous one left. Before each test the host pauses the
 * MIDlet, which stops the game loop; the test then drives moves and paints directly on its own
 * thread. Private fields are read and written by reflection through get and set, and the round is
 * reset by newRound.
 */
import static org.junit.Assert.*;

import engine.game.core.BaseCanvas;
import engine.game.core.GameMidlet;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Plays Air Attack as MicroEmulator's Headless host runs it, started once. Each test pauses the
 * game loop through the host and steps the game by its own calls, or resumes the loop and polls.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AirAttackTest {
    /**
     * Colors are 0xRRGGBB to match pixel(), which drops alpha; drawn() treats ALLY and BACKGROUND
     * as empty screen.
     */
    private static final int ALLY = 0x78AAFF;
    private static final int BACKGROUND = 0xC8F0C8;
    private static final int INTRO1 = 0xFFE178;
    private static final int INTRO2 = 0xFFC85A;
    private static MIDletAccess host;
    private static GameScene scene;
    private static PlayerPlane player;
    private static EnemyPlane[] enemies;
    private static EnemyPlane enemy2;
    private static Image screen;
    private static int width;
    private static int height;

    /**
     * The system class loader lets the test and the game share classes and static fields such as
     * GameScene.introImages. The loading screen is current first, so waitFor polls until the scene
     * replaces it.
     */
    @BeforeClass
    public static void startGame() throws Exception {
        Headless.main(new String[] {"--appclassloader", "system", "AirAttack"});
        host = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet());
        waitFor(() -> Display.getDisplay(host.midlet).getCurrent() instanceof GameScene);
        scene = (GameScene) Display.getDisplay(host.midlet).getCurrent();
        player = (PlayerPlane) get(scene, "player");
        enemies = (EnemyPlane[]) get(scene, "enemies");
        enemy2 = (EnemyPlane) get(scene, "enemy2");
        width = scene.getWidth();
        height = scene.getHeight();
        // An off-screen image the size of the canvas; paint() draws into it and pixel() reads it
        // back.
        screen = Image.createImage(width, height);
    }

    /**
     * Reads gameThread before pausing, because pauseApp sets it to null. The join waits for run()
     * to see it is no longer the loop's thread and return, so no loop thread can move sprites
     * while the test does.
     */
    @Before
    public void pauseLoop() throws Exception {
        Thread loop = (Thread) get(scene, "gameThread");
        host.pauseApp();

        if (loop != null) {
            loop.join(5000);
            assertFalse(loop.isAlive());
        }
    }

    @Test
    public void job01StartShowsTheIntro() {
        // Four loading steps should be done and every image loaded before the intro shows.
        assertEquals(4, get(get(scene, "progress"), "step"));
        Image[][] images = {GameScene.introImages, GameScene.allyImages, GameScene.enemyImages,
            GameScene.enemy2Images, {GameScene.allyIcon, GameScene.backgroundImage, BaseCanvas.watermark}};

        for (Image[] list : images) {
            for (Image image : list) {
                assertNotNull(image);
            }
        }

        assertEquals(true, get(scene, "inIntro"));
        // The centre pixel alternates between the two intro colors; whichever the first paint
        // shows, the second must show the other.
        paint(1);
        int first = pixel(width / 2, height / 2);
        paint(1);
        assertEquals(first == INTRO1 ? INTRO2 : INTRO1, pixel(width / 2, height / 2));
    }

    @Test
    public void job02NewGame() {
        // LEFT while in the intro does not start a game; only FIRE does.
        press(Canvas.LEFT);
        assertEquals(true, get(scene, "inIntro"));
        press(Canvas.FIRE);
        assertEquals(false, get(scene, "inIntro"));
        assertEquals(0, get(scene, "score"));
        assertEquals(3, get(scene, "lives"));
        assertEquals(1, get(scene, "level"));
        press(Canvas.RIGHT);
        // The round message covers the middle band for ten paints, and the eleventh paint ends it
        // and brings in level 1's two enemies.
        paint(10);
        assertTrue(drawn(0, height / 2 - 10, width, height / 2 + 10));
        assertEquals(true, get(scene, "messageActive"));
        assertEquals(width / 2, player.getX());
        assertEquals(height - 10, get(player, "posY"));
        paint(1);
        assertEquals(false, get(scene, "messageActive"));
        assertEquals(2, get(scene, "activeEnemies"));
        assertTrue(enemies[0].isActive() && enemies[1].isActive());
        assertFalse(enemies[2].isActive());
    }

    @Test
    public void job03Steer() {
        newRound();
        int x = player.getX();
        int y = (Integer) get(player, "posY");
        int speed = player.getSpeed();
        press(Canvas.LEFT);
        assertEquals(x - speed, player.getX());
        assertSame(GameScene.allyImages[1], get(player, "image"));
        // Movement lasts only while a key is held: after release, move() leaves the position alone
        // and sets the level frame, index 0.
        scene.keyReleased(scene.getKeyCode(Canvas.LEFT));
        player.move();
        assertEquals(x - speed, player.getX());
        assertSame(GameScene.allyImages[0], get(player, "image"));
        press(Canvas.RIGHT);
        assertSame(GameScene.allyImages[2], get(player, "image"));
        press(Canvas.UP);
        assertEquals(y - speed, get(player, "posY"));
        scene.keyReleased(scene.getKeyCode(Canvas.UP));
        player.move();
        assertEquals(y - speed, get(player, "posY"));
        // The first DOWN returns to y and the second would pass it, so y is the lowest row the
        // plane reaches.
        press(Canvas.DOWN);
        press(Canvas.DOWN);
        assertEquals(y, get(player, "posY"));
        set(player, "posX", -6);
        press(Canvas.LEFT);
        assertEquals(-6, player.getX());
    }

    @Test
    public void job04Shoot() {
        newRound();
        // With the second enemy stopped and the first placed 30 px above the player, only that
        // enemy can be hit.
        enemies[1].stop();
        set(enemies[0], "posX", player.getX() + 5);
        set(enemies[0], "posY", (Integer) get(player, "posY") - 30);

        // Six presses but only five bullets fly at once.
        for (int i = 0; i < 6; i++) {
            press(Canvas.FIRE);
        }

        int flying = 0;

        for (int i = 0; i < PlayerPlane.bullets.length; i++) {
            flying += PlayerPlane.bullets[i].isActive() ? 1 : 0;
        }

        assertEquals(5, flying);

        // player.move() also advances the bullets; one kill is worth 10 points.
        for (int i = 0; i < 10 && !enemies[0].isExploding(); i++) {
            player.move();
        }

        assertEquals(10, get(scene, "score"));
        // Three paints finish the explosion, after which the enemy is active again at the top.
        paint(3);
        assertTrue(enemies[0].isActive() && !enemies[0].isExploding());
        assertEquals(0, get(enemies[0], "posY"));
    }

    @Test
    public void job05EnemyAttack() throws Exception {
        newRound();
        enemies[1].stop();
        set(enemies[0], "posX", player.getX() + 30);
        set(enemies[0], "posY", 0);
        set(enemies[0], "targetY", 40);
        // With the loop running, the enemy descends on the player; the wait ends at the 10 points
        // its collision scores, which also costs the player one hit.
        host.startApp();
        waitFor(() -> (Integer) get(scene, "score") == 10);
        pauseLoop();
        assertTrue(Math.abs(enemies[0].getX() - player.getX()) < 10);
        assertEquals(1, get(player, "hits"));
        paint(3);
        set(enemies[0], "posY", height + 3);
        enemies[0].move();
        assertEquals(0, get(enemies[0], "posY"));
    }

    @Test
    public void job06LivesAndGameOver() {
        // The player needs three hits to explode; the explosion takes a life and freezes the
        // enemies.
        newRound();
        player.onHit();
        player.onHit();
        assertFalse(player.isExploding());
        player.onHit();
        assertTrue(player.isExploding());
        assertEquals(2, get(scene, "lives"));
        assertEquals(true, get(enemies[0], "frozen"));
        // Three paints end the explosion and start the round message; eleven more play it out and
        // unfreeze the enemies.
        paint(3);
        assertEquals(true, get(scene, "messageActive"));
        paint(11);
        assertTrue(player.isActive() && enemies[0].isActive());
        assertEquals(false, get(enemies[0], "frozen"));
        set(scene, "lives", 1);

        for (int i = 0; i < 3; i++) {
            player.onHit();
        }

        paint(3);
        assertEquals(true, get(scene, "inIntro"));
        press(Canvas.FIRE);
        assertEquals(false, get(scene, "inIntro"));
        assertEquals(3, get(scene, "lives"));
    }

    @Test
    public void job07SpecialEnemyAndLevels() {
        newRound();

        // Fifteen kills at 10 points each give 150 and bring in the second enemy type; paint(3)
        // after each lets its explosion finish.
        for (int kill = 0; kill < 15; kill++) {
            enemies[0].onHit();
            paint(3);
        }

        assertEquals(150, get(scene, "score"));
        assertTrue(enemy2.isActive());
        set(enemy2, "posX", player.getX() - 30);
        enemy2.move();
        assertEquals(player.getX() - 30 - enemy2.getSpeed(), enemy2.getX());
        set(enemy2, "posX", player.getX());
        set(enemy2, "posY", (Integer) get(player, "posY") - enemy2.getSpeed());
        enemy2.move();
        assertEquals(1, get(player, "hits"));

        // Six hits are needed: five leave it flying, and the sixth moves to level 2 and adds 100
        // points.
        for (int hit = 0; hit < 5; hit++) {
            enemy2.onHit();
        }

        assertFalse(enemy2.isExploding());
        enemy2.onHit();
        assertEquals(2, get(scene, "level"));
        assertEquals(250, get(scene, "score"));
        // Fourteen paints cover the explosion and the round message; level 2 brings in three
        // enemies.
        paint(14);
        assertEquals(3, get(scene, "activeEnemies"));
        // Leaving past the bottom makes this enemy inactive instead of wrapping, and the player's
        // hit count stays 1.
        enemy2.start();
        set(enemy2, "posY", height + 5);
        enemy2.move();
        assertFalse(enemy2.isActive());
        assertEquals(1, get(player, "hits"));
    }

    @Test
    public void job08LimitedVersionEndsTheGameAtLevel3() {
        // One kill makes the fifteenth, bringing in the second enemy type; six hits destroy it and
        // reach level 3, where the limited version ends the game with no lives left. The seventh
        // hit lands while it explodes and is ignored.
        newRound();
        set(scene, "level", 2);
        set(scene, "killCount", 14);
        enemies[0].onHit();

        for (int hit = 0; hit < 7; hit++) {
            enemy2.onHit();
        }

        paint(3);
        assertEquals(true, get(scene, "inIntro"));
        assertEquals(0, get(scene, "lives"));
    }

    @Test
    public void job09HudAndBackground() throws Exception {
        newRound();
        // With both enemies stopped, the score area at top left and the icon and lives at top
        // right hold only HUD drawing.
        enemies[0].stop();
        enemies[1].stop();
        paint(1);
        assertTrue(drawn(0, 0, 30, 12));
        assertEquals(ALLY, pixel(width - 1, 1));
        assertTrue(drawn(width - 22, 0, width - 12, 12));
        assertEquals(BACKGROUND, pixel(width / 2, height / 2));
        ScrollingBackground background = (ScrollingBackground) get(scene, "background");
        int scrollY = (Integer) get(background, "scrollY");
        // Waits for scrollY to change, then requires that it changed by exactly one.
        waitFor(() -> (Integer) get(background, "scrollY") != scrollY);
        assertEquals(scrollY + 1, get(background, "scrollY"));
    }

    @Test
    public void job10PauseAndResumeKeepTheGame() throws Exception {
        newRound();
        host.startApp();
        // Resuming starts a new loop on the same scene: score, lives and level stay, and the enemy
        // keeps moving from where it was.
        waitFor(() -> (Integer) get(enemies[0], "posY") > 3);
        pauseLoop();
        int enemyY = (Integer) get(enemies[0], "posY");
        int score = (Integer) get(scene, "score");
        host.startApp();
        assertSame(scene, Display.getDisplay(host.midlet).getCurrent());
        assertEquals(score, get(scene, "score"));
        assertEquals(3, get(scene, "lives"));
        assertEquals(1, get(scene, "level"));
        waitFor(() -> (Integer) get(enemies[0], "posY") > enemyY);
    }

    @Test
    public void ruleHitsOnInactiveOrExplodingSpritesAreIgnored() {
        newRound();
        // The inactive third enemy and the already exploding first ignore their hits, so only one
        // kill scores.
        enemies[2].onHit();
        enemies[0].onHit();
        enemies[0].onHit();
        assertEquals(10, get(scene, "score"));
    }

    @Test
    public void ruleBulletLeavingTheScreenIsFreed() {
        newRound();
        set(player, "posY", 0);
        press(Canvas.FIRE);
        assertTrue(PlayerPlane.bullets[0].isActive());
        player.move();
        assertFalse(PlayerPlane.bullets[0].isActive());
    }

    @Test
    public void ruleNumbersAndKeysWithoutGameAction() {
        // Shorter numbers are padded with zeros; longer ones are kept whole.
        assertEquals("00120", BaseCanvas.padNumber(120, 5));
        assertEquals("123456", BaseCanvas.padNumber(123456, 5));
        newRound();
        press(Canvas.LEFT);
        int x = player.getX();
        // A key with no game action throws nothing, and the move after it leaves the plane where
        // it was.
        scene.keyPressed(12345);
        player.move();
        assertEquals(x, player.getX());
    }

    @Test
    public void ruleBackgroundWrapsWithoutGap() {
        ScrollingBackground background = (ScrollingBackground) get(scene, "background");

        // At half and at full height, the top and bottom rows still show background over the white
        // fill, and render keeps scrollY below height.
        for (int scrollY : new int[] {height / 2, height}) {
            Graphics g = screen.getGraphics();
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, width, height);
            set(background, "scrollY", scrollY);
            background.render(g);
            assertEquals(BACKGROUND, pixel(0, 0));
            assertEquals(BACKGROUND, pixel(0, height - 1));
        }

        assertTrue((Integer) get(background, "scrollY") < height);
    }

    /** Starts a game by the Start command and plays out the round message. */
    private static void newRound() {
        scene.commandAction(GameMidlet.startCommand, scene);

        for (int i = 0; i < 40; i++) {
            player.move();
        }

        paint(11);
    }

    /**
     * Maps the game action to the emulator's own key code, so the test needs no fixed key numbers.
     */
    private static void press(int gameAction) {
        scene.keyPressed(scene.getKeyCode(gameAction));
    }

    /**
     * Paints on the test's thread into the off-screen image, so no loop is needed.
     */
    private static void paint(int times) {
        for (int i = 0; i < times; i++) {
            scene.paint(screen.getGraphics());
        }
    }

    /**
     * getRGB gives ARGB; the mask drops alpha to compare with the 0xRRGGBB constants.
     */
    private static int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /**
     * True when any pixel in the half-open rectangle is neither background nor ally color.
     */
    private static boolean drawn(int left, int top, int right, int bottom) {
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                if (pixel(x, y) != BACKGROUND && pixel(x, y) != ALLY) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Polls every 10 ms up to 1000 times, about ten seconds, then asserts, so a timeout fails the
     * test.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }

        assertTrue(condition.getAsBoolean());
    }

    private static Field field(Object target, String name) {
        // Walks up the class chain, since fields such as score and inIntro are declared in
        // BaseCanvas, not GameScene; an unknown name fails with that name.
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }

        throw new AssertionError(name);
    }

    private static Object get(Object target, String name) {
        // Reflection errors become AssertionError, so tests need no throws clause.
        try {
            return field(target, name).get(target);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static void set(Object target, String name, Object value) {
        try {
            // Field.set unboxes an Integer into an int field, so plain int arguments work.
            field(target, name).set(target, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}
