/*
 * Entry MIDlet: startApp creates the shared GameCanvas only on its first call and shows it, so
 * later resumes reuse the same canvas.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

/**
 * 游戏入口：创建画布并显示
 */
public class Main extends MIDlet {

    public static GameCanvas instance;

    protected void startApp() {
        if (instance == null) {
            instance = new GameCanvas(this);
        }
        Display.getDisplay(this).setCurrent(instance);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /**
     * destroyApp is called first because the platform does not call it after notifyDestroyed.
     */
    public void quit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
