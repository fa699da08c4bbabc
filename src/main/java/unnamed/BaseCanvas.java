/*
 * Key events arrive on the platform's event thread and are folded into bit masks under a
 * class-wide lock. pollInput, called once per frame, moves the pending presses into keys and the
 * pending releases into released, so a press seen between frames is still reported. held changes
 * at once on each press or release. Drawing reaches subclasses through an ImageDrawer made per
 * paint.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * 画布基类：把按键码转成游戏用的按键位，把paint(Graphics)交给paint(ImageDrawer, Graphics)
 */
public abstract class BaseCanvas extends Canvas {

    /**
     * 本帧按下的键
     */
    public static int keys;
    /**
     * Bits of keys that are down right now, changed directly by the key events.
     */
    private static int held;
    private static int released;
    private static int pendingPressed;
    private static int pendingReleased;
    private static boolean repeatEnabled = true;
    private final int leftSoftKey;
    private final int rightSoftKey;

    public BaseCanvas(int leftSoftKey, int rightSoftKey) {
        // The soft key codes are stored negated, so a caller passing 6 matches key code -6.
        this.leftSoftKey = -leftSoftKey;
        this.rightSoftKey = -rightSoftKey;
    }

    public abstract void paint(ImageDrawer imageDrawer, Graphics graphics);

    public abstract ImageDrawer createDrawer(Graphics graphics);

    protected final void paint(Graphics graphics) {
        paint(createDrawer(graphics), graphics);
    }

    protected void keyPressed(int keyCode) {
        int mask = toMask(keyCode);
        synchronized (BaseCanvas.class) {
            pendingPressed |= mask;
            held |= mask;
        }
    }

    protected void keyRepeated(int keyCode) {
        if (repeatEnabled) {
            // A repeat counts as a new press, so it shows again in keys.
            keyPressed(keyCode);
        }
    }

    protected void keyReleased(int keyCode) {
        int mask = toMask(keyCode);
        synchronized (BaseCanvas.class) {
            held &= ~mask;
            pendingReleased |= mask;
        }
    }

    /**
     * 左软键：确认与菜单；右软键：返回与暂停；确认键与5键：确认与攻击
     */
    private int toMask(int keyCode) {
        if (keyCode == leftSoftKey) {
            // Number keys are checked before getGameAction, so keys 2, 4, 6 and 8 give their own
            // bits and not the direction bits.
            return 16 | 65536;
        }
        if (keyCode == rightSoftKey) {
            return 64;
        }
        switch (keyCode) {
            case KEY_NUM1:
                return 4096;
            case KEY_NUM2:
                return 256;
            case KEY_NUM3:
                return 8192;
            case KEY_NUM4:
                return 512;
            case KEY_NUM5:
                return 16 | 32;
            case KEY_NUM6:
                return 1024;
            case KEY_NUM7:
                return 16384;
            case KEY_NUM8:
                return 2048;
            case KEY_NUM9:
                return 32768;
            case KEY_STAR:
                return 524288;
            case KEY_POUND:
                return 1048576;
            default:
                break;
        }
        int action;
        try {
            // getGameAction throws for an invalid code. That key then maps to no bits.
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return 0;
        }
        switch (action) {
            case UP:
                return 4;
            case DOWN:
                return 8;
            case LEFT:
                return 1;
            case RIGHT:
                return 2;
            case FIRE:
                return 16 | 32;
            default:
                return 0;
        }
    }

    /**
     * 每帧开始时取出上一帧以来的按键
     */
    public static synchronized void pollInput() {
        keys = pendingPressed;
        released = pendingReleased;
        pendingPressed = 0;
        pendingReleased = 0;
    }

    public static boolean isKeyPressed(int mask) {
        return (keys & mask) != 0;
    }

    public static boolean isKeyDown(int mask) {
        return (held & mask) != 0;
    }

    public static boolean isKeyReleased(int mask) {
        return (released & mask) != 0;
    }

    /**
     * Presses and releases from this frame and from pending are dropped, but held is kept.
     */
    public static synchronized void clearKeys() {
        keys = 0;
        released = 0;
        pendingPressed = 0;
        pendingReleased = 0;
    }

    /**
     * 是否处理按住不放时的重复按键
     */
    public static void setRepeatEnabled(boolean enabled) {
        repeatEnabled = enabled;
    }
}
