package engine.game.core;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Shown while a scene loads: the app's name, the watermark once it is loaded, and a bar filled by
 * the steps done out of GameMidlet.loadingSteps.
 */
public class LoadingScreen extends Canvas {
    private final String appName;
    private int step;

    LoadingScreen(String appName) {
        this.appName = appName;
    }

    /** Records the step and repaints at once. */
    public void setStep(int step) {
        this.step = step;
        repaint();
        serviceRepaints();
    }

    protected void paint(Graphics g) {
        int width = getWidth();
        int height = getHeight();
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, width, height);
        g.setColor(0);
        g.setFont(GameMidlet.smallFont);
        g.drawString(appName, width / 2, height / 2 - 30, Graphics.TOP | Graphics.HCENTER);

        if (BaseCanvas.watermark != null) {
            g.drawImage(BaseCanvas.watermark, width / 2, height / 2 - 4, Graphics.BOTTOM | Graphics.HCENTER);
        }

        g.drawRect(10, height / 2, width - 21, 8);
        g.fillRect(10, height / 2, (width - 20) * step / GameMidlet.loadingSteps, 8);
    }
}
