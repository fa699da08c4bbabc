package unnamed;

import java.lang.reflect.Field;

import org.microemu.app.Headless;

import game.Main;

/**
 * Starts game.Main in MicroEmulator's headless host, once per test JVM, and drives it with keys.
 */
final class Game {

    /**
     * Key codes the canvas receives for the soft keys and the d-pad.
     */
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;

    static GameCanvas canvas;

    /**
     * Synchronized with a null check so the emulator starts only once per JVM; every later test
     * drives the same running game from whatever state the last one left.
     */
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
        // currentState is private and read by reflection as an Integer.
        return (Integer) get(canvas, "currentState");
    }

    static Object get(Object target, String name) {
        try {
            // getDeclaredField finds only fields declared on GameCanvas itself, not inherited
            // ones.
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
        // Both the state and the finished loading must hold; on timeout the message shows the
        // state reached.
        waitFor("state " + id, () -> state() == id && !canvas.stateLoading, 20000, () -> "in state " + state()
                + (canvas.stateLoading ? " loading" : ""));
        // A short extra pause before the caller sends its next key.
        sleep(150);
    }

    static void waitFor(String what, Check check, long millis) {
        waitFor(what, check, millis, () -> "");
    }

    static void waitFor(String what, Check check, long millis, java.util.function.Supplier<String> seen) {
        long end = System.currentTimeMillis() + millis;
        while (!check.ok()) {
            // The deadline is checked only after a failed check, so a check that already holds
            // returns at once.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " " + seen.get());
            }
            sleep(20);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt becomes a test failure instead of a shortened wait.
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

    /** From the title, a new game: waits for the map and the story page. */
    static void newGame() {
        toTitle();
        press(FIRE);
        waitState(10);
        // State 10 is reached before the story page shows, so the page gets its own wait.
        waitFor("the story page", () -> GameCanvas.messageActive, 5000);
    }

    /** Waits until the guide shows its next step (a banner it waits on). */
    static void waitStep(int stepType, int awaited) {
        // The banner, the step type and the awaited key must all match at once.
        waitFor("guide step " + stepType + "/" + awaited, () -> GameCanvas.bannerActive
                && Actor.guideStepType == stepType && Actor.guideAwaited == awaited, 10000);
        sleep(100);
    }

    /** A new game, its guide played through with the keys it asks for; ends on map 5 after the autosave. */
    static void playGuide() {
        newGame();
        press(RIGHT_SOFT);
        waitStep(1, 0);
        press(UP);
        waitStep(1, 1);
        press(DOWN);
        waitStep(1, 4);
        press(LEFT);
        waitStep(1, 5);
        press(RIGHT);
        waitStep(1, 10);
        press(FIRE);
        waitStep(1, 10);
        press(RIGHT_SOFT);
        waitStep(2, 6);
        press(javax.microedition.lcdui.Canvas.KEY_NUM3);
        waitStep(3, 7);
        press(javax.microedition.lcdui.Canvas.KEY_NUM1);
        waitStep(8, 14);
        walkTo(140, 170);
        press(FIRE);
        waitState(32);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        press(FIRE);
        press(FIRE);
        // The guide marks the finished craft with step type -2.
        waitFor("the guide's craft", () -> Actor.guideStepType == -2, 5000);
        press(FIRE);
        press(RIGHT_SOFT);
        press(RIGHT_SOFT);
        waitState(10);
        waitStep(0, 10);
        press(RIGHT_SOFT);
        waitFor("map 5", () -> GameCanvas.currentLevel == 5 && state() == 10 && !canvas.stateLoading, 10000);
        sleep(500);
    }

    /** Walks the hero with the d-pad until it stands near (x, y). */
    static void walkTo(int x, int y) {
        // At most 40 moves, then the test fails with the hero's position.
        for (int tries = 0; tries < 40; tries++) {
            Actor hero = Actor.hero;
            int dx = x - hero.x;
            int dy = y - hero.y;
            if (Math.abs(dx) <= 6 && Math.abs(dy) <= 6) {
                return;
            }
            // Closes the x distance first and turns to y only once x is within 6 pixels.
            int key = Math.abs(dx) > 6 ? (dx > 0 ? RIGHT : LEFT) : (dy > 0 ? DOWN : UP);
            int d = Math.abs(Math.abs(dx) > 6 ? dx : dy);
            // Holds 13 ms per pixel, kept between 40 and 400 ms; e.g. 20 pixels gives 260 ms, and
            // 100 pixels is cut to 400 ms and needs several tries.
            hold(key, Math.max(40, Math.min(400, d * 13)));
        }
        throw new AssertionError("could not walk to " + x + "," + y + " from " + Actor.hero.x + "," + Actor.hero.y);
    }

    /** The scene actor playing the given animation. */
    static Actor actorWithAnimation(int animationId) {
        // Searches only the first actorCount entries, the scene actors.
        for (int i = 0; i < GameCanvas.actorCount; i++) {
            if (GameCanvas.actors[i].animationId == animationId) {
                return GameCanvas.actors[i];
            }
        }
        throw new AssertionError("no actor with animation " + animationId);
    }

    /** Faces the enemy and attacks until it is dead. */
    static void fight(Actor enemy) {
        for (int i = 0; i < 60 && enemy.hp > 0; i++) {
            // Closes in when more than 40 pixels apart across or 12 pixels up or down, stopping 24
            // pixels to the enemy's left.
            if (Math.abs(enemy.x - Actor.hero.x) > 40 || Math.abs(enemy.y - Actor.hero.y) > 12) {
                walkTo(enemy.x - 24, enemy.y);
            }
            // Pressing toward the enemy turns the hero to face it before FIRE.
            press(enemy.x > Actor.hero.x ? RIGHT : LEFT);
            press(FIRE);
        }
        if (enemy.hp > 0) {
            throw new AssertionError("the enemy survived");
        }
    }

    /** Walks through the door at the map's right end and waits for the next map, loaded with its new hero. */
    static void takeExit(int map) {
        Actor before = Actor.hero;
        walkTo(596, 200);
        hold(RIGHT, 400);
        // A new hero object shows that the next map has finished replacing the old one.
        waitFor("map " + map, () -> GameCanvas.currentLevel == map && state() == 10
                && !canvas.stateLoading && !GameCanvas.fadeRunning && Actor.hero != before, 10000);
    }

    /** From play: pause, then the game menu. */
    static void openGameMenu() {
        press(RIGHT_SOFT);
        press(LEFT_SOFT);
        waitState(20);
    }

    /** Moves the game menu's cursor to an entry and opens it. */
    static void chooseMenuEntry(int index) {
        // Moves one press at a time until menuIndex equals the entry.
        while (GameCanvas.menuIndex > index) {
            press(UP);
        }
        while (GameCanvas.menuIndex < index) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** From map 5: the tombstone's menu, third entry, to the Ghost Market. */
    static void goHome() {
        Actor before = Actor.hero;
        walkTo(200, 190);
        press(FIRE);
        waitState(33);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        waitFor("the Ghost Market", () -> GameCanvas.currentLevel == 49 && state() == 10 && !canvas.stateLoading
                && !GameCanvas.fadeRunning && Actor.hero != before, 10000);
    }

    /** Presses OK on the message box that waits for it; returns the message. */
    static String dismiss() {
        // busy marks a message box waiting for OK.
        waitFor("a message", () -> canvas.busy, 2000);
        String message = canvas.message;
        press(FIRE);
        return message;
    }

    /** A new game held still by its guide's first step. */
    static void newGameAtFirstStep() {
        newGame();
        press(RIGHT_SOFT);
        waitStep(1, 0);
    }

    /** Whether the tune last asked for is playing. */
    static boolean playing() {
        javax.microedition.media.Player p = GameCanvas.players[GameCanvas.currentSound];
        // True only when a Player exists and is in the STARTED state.
        return p != null && p.getState() == javax.microedition.media.Player.STARTED;
    }

    /** Calls one of GameCanvas's private methods. */
    static Object call(String name, Class<?>[] types, Object... args) throws Exception {
        // Finds only GameCanvas's own declared methods; the types must match exactly, and a thrown
        // exception arrives wrapped by reflection.
        java.lang.reflect.Method m = GameCanvas.class.getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(canvas, args);
    }

    interface Check {
        boolean ok();
    }
}
