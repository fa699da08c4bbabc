package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Actor {

    public static Actor hero;
    public static Actor current;
    public static int comboCount;
    public static int comboFrames;
    public static int flashTimer;
    public static int chargeLevel;
    public static int[] chargeSlots = new int[0];
    public static boolean locked;
    public static String notice = "";
    public static int sceneType = -2;
    public static int nextScene = -1;
    public static int lastScene = -2;
    public static boolean pendingChange;
    public static boolean holdScene;
    public static int sceneReady;
    public static int flagLeft = 1;
    public static int flagRight = 2;
    public static int flagUp = 4;
    public static int flagDown = 8;
    public static boolean showing;

    public int slot = -1;
    public int delay;
    public Actor owner;
    public int team;
    public Animation animation;
    public int animationId = -1;
    public Image[] frames;
    public int x;
    public int y;
    public int z;
    public int timer;
    public int sortWeight = 1;
    public int posX;
    public int posY;
    public int offX;
    public int offY;
    public int inputFlags;
    public boolean hasSubMenu;
    public int menuIndex;
    public boolean flashing;
    public boolean hitFlashing;
    public int hp;
    public int maxHp = 1;
    public int level;
    public int exp;
    public int gold;
    public int energy;
    public int attack;
    public int defense;
    public int equipAttack;
    public int equipDefense;
    public int bonusStrength;
    public int bonusExtra;
    public int bonusLevel;
    public int skillRate = 100;
    public short strength;
    public short agility;
    public short intellect;
    public short vitality;
    public int points;
    public short[] eventTable = new short[0];
    private int flags;

    public static int slotFrame(int code) {
        return code;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public void reset() {
        flags = 0;
    }

    public void init() {
        reset();
    }

    public Actor init(int poolIndex, int animId, int param) {
        slot = poolIndex;
        return this;
    }

    public void start() {
    }

    public void activate() {
    }

    public void update() {
    }

    public boolean hasFlag(int mask) {
        return (flags & mask) != 0;
    }

    public void setFlag(int mask, boolean on) {
        flags = on ? flags | mask : flags & ~mask;
    }

    public void setState(int action, boolean restart) {
    }

    public void setState(int state) {
        menuIndex = state;
    }

    public void refresh() {
    }

    public int getPhase() {
        return menuIndex;
    }

    public void clearInput() {
        inputFlags = 0;
    }

    public void draw(ImageDrawer drawer, Graphics graphics) {
    }

    public void draw(ImageDrawer drawer, int x, int y, boolean mirror, boolean world) {
    }

    public void triggerEvent(int record) {
    }

    public void refreshStats(int level) {
    }

    public void addHp(int amount) {
        hp = Math.min(maxHp, hp + amount);
    }

    public void addEnergy(int amount) {
        energy += amount;
    }
}
