package engine.game.core;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet of a game: keeps its scene on the display and holds the fonts, texts and command that
 * the scene shares.
 */
public abstract class GameMidlet extends MIDlet {
    /** Number of steps the loading screen divides its bar into. */
    public static int loadingSteps;
    public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    public static String roundMessage = "Get ready!";
    public static Command startCommand = new Command("Start", Command.SCREEN, 1);
    protected BaseCanvas scene;

    /**
     * Called each time the host starts or resumes the MIDlet. A resumed scene gets a new game loop
     * in place of the one that pauseApp ended.
     */
    protected void startApp() {
        init();

        if (scene.gameThread == null) {
            scene.gameThread = new Thread(scene);
            scene.gameThread.start();
        }
    }

    /** Ends the game loop, so nothing moves while paused. The scene keeps its state. */
    protected void pauseApp() {
        scene.gameThread = null;
    }

    protected void destroyApp(boolean unconditional) {
        if (scene != null) {
            pauseApp();
        }
    }

    public void setScene(BaseCanvas scene) {
        this.scene = scene;
        Display.getDisplay(this).setCurrent(scene);
    }

    public abstract void init();

    public abstract String getAppName();
}
