package unnamed;

import java.lang.reflect.Field;

import org.microemu.app.Headless;

import game.Main;

/**
 * Starts game.Main in MicroEmulator's headless host, once per test JVM, and drives it with keys.
 */
final class Game {

    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;

    static GameCanvas canvas;

    static synchronized GameCanvas start() {
        if (canvas == null) {
            Headless.main(new String[] {"--appclassloader", "system", "-d",
                    "org/microemu/device/large/device.xml", "game.Main"});
            waitFor("the MIDlet to start", () -> Main.instance != null, 20000);
            canvas = Main.instance;
        }
        return canvas;
    }

    static int state() {
        return (Integer) get(canvas, "lastEventId");
    }

    static Object get(Object target, String name) {
        try {
            Field f = GameCanvas.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Presses and releases a key, a few frames apart. */
    static void press(int keyCode) {
        canvas.keyPressed(keyCode);
        sleep(100);
        canvas.keyReleased(keyCode);
        sleep(100);
    }

    static void hold(int keyCode, int millis) {
        canvas.keyPressed(keyCode);
        sleep(millis);
        canvas.keyReleased(keyCode);
        sleep(100);
    }

    /** Waits until the game has settled in the given state (its loading done). */
    static void waitState(int id) {
        waitFor("state " + id, () -> state() == id && !canvas.transitionDone, 20000);
        sleep(150);
    }

    static void waitFor(String what, Check check, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** From the start to the title menu, music on. */
    static void toTitle() {
        start();
        waitState(2);
        press(LEFT_SOFT);
        waitState(4);
    }

    interface Check {
        boolean ok();
    }
}
