/*
 * Starts the game with four loading steps and, on the first init only, installs a GameScene.
 */
import engine.game.core.GameMidlet;

public class AirAttack extends GameMidlet {
    protected void startApp() {
        GameMidlet.loadingSteps = 4;
        super.startApp();
    }

    public synchronized void init() {
        if (scene == null) {
            setScene(new GameScene(this));
        }
    }

    public String getAppName() {
        return "Air Attack";
    }
}
