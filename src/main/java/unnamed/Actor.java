/*
 * Every scene object goes through one tick method, update. It counts down delay, advances the
 * animation and then branches on kind: hero input, enemy chase and attack, exit transitions,
 * talking to tombstones, merchants, teachers and talkers, script banks, or effect hit checks.
 * Scene actors take their data from the map record at spriteStarts[slot] when reset runs, and a
 * HERO record also carries stats over through enterScene. Static fields hold state shared by all
 * actors: the hero, the current actor, combo counters, the guide-step handshake with GameCanvas
 * and the notice text. Scripts are arrays of 10-byte commands; runBank picks one and runScript
 * steps it, pausing while a dialog, text, fade or guide step is still open.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 场景中的角色：主角、敌人、出口、墓碑、商人、尸二哥、对话人物、剧情脚本与特效。
 * 场景角色由/c.bin中的记录建立（setSlot、reset），特效由createSprite产生（init、start、activate）。
 */
public final class Actor {

    /**
     * 角色种类，记录的第2字节
     */
    public static final int HERO = 0, ENEMY = 1, EXIT = 2, TOMBSTONE = 3, MERCHANT = 4, TEACHER = 5, TALKER = 6,
            SCRIPT = 7, EFFECT = 8;

    /**
     * 状态，也是动作编号：站立、行走、攻击两招、受伤、倒下
     */
    public static final int IDLE = 0, WALK = 1, ATTACK = 10, ATTACK2 = 11, HURT = 20, DIE = 21;

    /**
     * 快捷键1、3、7、9
     */
    private static final int[] SHORTCUT_KEYS = { 4096, 8192, 16384, 32768 };

    /**
     * 小地图一格对应的地图像素
     */
    private static final int MINIMAP_CELL = 80;

    /**
     * The player actor. It is set whenever a HERO record is reset, and enemies, exits and scripts
     * read it.
     */
    public static Actor hero;
    /**
     * The actor that most recently started an interaction or a script.
     */
    public static Actor current;
    /**
     * Counts hits on non-zero teams. It drops back to 0 in updateHero once comboFrames passes 40.
     */
    public static int comboCount;
    public static int comboFrames;
    public static int flashTimer;
    public static int chargeLevel;
    public static int[] chargeSlots;
    public static boolean guideRunning;
    public static String notice;
    /**
     * -2 means no guide step is active. Exits and script command 10 put it back to -2.
     */
    public static int guideStepType = -2;
    public static int guideAction = -1;
    public static int guideAwaited = -2;
    public static boolean pendingChange;
    public static boolean guideHold;
    /**
     * runScript holds a guide step until this becomes non-zero and guideHold is false, then clears
     * it.
     */
    public static int guideStepDone;
    /**
     * Bits ORed into inputFlags. walk turns them back into a direction.
     */
    public static int flagLeft = 1;
    public static int flagRight = 2;
    public static int flagUp = 4;
    public static int flagDown = 8;
    public static boolean showing;

    /**
     * -1 means the actor has no scene record, so reset only clears it.
     */
    public int slot = -1;
    /**
     * While positive, update and draw skip the actor and timer does not advance.
     */
    public int delay;
    public Actor owner;
    /**
     * 1 for enemies and 0 otherwise. Only hits on a non-zero team add to the combo.
     */
    public int team;
    public Animation animation;
    public int animationId = -1;
    public Image[] frames;
    public int x;
    public int y;
    public int z;
    public int timer;
    public int sortWeight = 1;
    public int cameraOffsetX;
    public int cameraSpeedX;
    public int cameraOffsetY;
    public int cameraSpeedY;
    public int inputFlags;
    public boolean hurtOrDead;
    /**
     * Current state and also the action that plays. reset sets it to -1 so that the first setState
     * always takes effect.
     */
    public int phase;
    public boolean flashing;
    public boolean hitFlashing;
    public int hp;
    public int maxHp = 1;
    public int level = 1;
    public int exp;
    public int gold;
    public int energy;
    public int maxEnergy;
    public int attack;
    public int defense;
    public int equipAttack;
    public int equipDefense;
    public int bonusAttack;
    public int bonusDefense;
    public int bonusLevel;
    public int skillRate = 100;
    public short strength;
    public short agility;
    public short intellect;
    public short vitality;
    public int points;
    public short[] eventTable = new short[0];

    private int kind = EFFECT;
    private int flags;
    private int action;
    /**
     * Offset into the current action's short array. It steps by Animation.FRAME_SIZE: entry 0 is
     * the image index, 1-2 the source x/y, 3-4 the size, 5-6 the draw offset and 7 the duration in
     * ticks.
     */
    private int frame;
    private int frameTime;
    private boolean actionEnded;
    /**
     * 1 faces right and -1 faces left. It mirrors drawing and sets the side on which attacks and
     * effects land.
     */
    private int facing = 1;
    private int width;
    private int height;
    private int baseHp;
    private int baseAttack;
    private int baseDefense;
    /**
     * Read from the record. For enemies it is the exp reward, for exits the target level, and for
     * merchants the number of goods.
     */
    private int reward;
    private int goldReward;
    private int dropId;
    private int dropChance;
    private int bank = -1;
    /**
     * Byte offset of this actor's record in mapData. Merchant goods are read after it.
     */
    private int record;
    private int cooldown;
    /**
     * Set to non-zero on the tick the hero reaches an exit. Only reset clears it.
     */
    private int leaving;
    /**
     * Last minimap cell revealed, so a cell is revealed only once per entry.
     */
    private int cellX = -1;
    private int cellY = -1;
    private byte[] script;
    private int pc;
    private boolean waiting;

    public static int slotFrame(int code) {
        return code;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    /**
     * 重新建立角色：有场景记录时按记录，否则清空
     */
    public void reset() {
        // The actor is cleared before the slot check, so effects and out-of-range slots start from
        // a blank EFFECT with no animation.
        flags = 0;
        delay = 0;
        owner = null;
        z = 0;
        inputFlags = 0;
        hurtOrDead = false;
        facing = 1;
        script = null;
        waiting = false;
        leaving = 0;
        cooldown = 0;
        kind = EFFECT;
        setAnimation(-1);
        if (slot < 0 || slot >= GameCanvas.actorCount || GameCanvas.spriteStarts == null) {
            return;
        }
        byte[] data = GameCanvas.mapData;
        record = GameCanvas.spriteStarts[slot];
        // Record layout: byte 2 is kind, byte 3 the first state, 4-5 the animation, 6 the script
        // bank, 8/10/12 hp, attack and defense, 22 reward, 24 gold, 26 drop id, 28 drop chance.
        kind = data[record + 2];
        setAnimation(GameCanvas.readUnsigned(data, record + 4, 2));
        bank = GameCanvas.readShort(data, record + 6);
        baseHp = hp = maxHp = GameCanvas.readShort(data, record + 8);
        baseAttack = attack = GameCanvas.readShort(data, record + 10);
        baseDefense = defense = GameCanvas.readShort(data, record + 12);
        // Position and touch size come from spriteRects, four ints per slot.
        x = GameCanvas.spriteRects[slot * 4];
        y = GameCanvas.spriteRects[slot * 4 + 1];
        width = GameCanvas.spriteRects[slot * 4 + 2];
        height = GameCanvas.spriteRects[slot * 4 + 3];
        reward = GameCanvas.readShort(data, record + 22);
        goldReward = GameCanvas.readShort(data, record + 24);
        dropId = GameCanvas.readShort(data, record + 26);
        dropChance = GameCanvas.readShort(data, record + 28);
        team = kind == ENEMY ? 1 : 0;
        phase = -1;
        setState(data[record + 3]);
        // This runs last because enterScene overwrites the stats just read from the record.
        if (kind == HERO) {
            enterScene();
        }
    }

    /**
     * 主角进入场景：新游戏、读档或换地图时带上原来的主角属性
     */
    private void enterScene() {
        // The old hero is kept before the new one replaces it. A new game comes first, then a
        // saved game, then the previous hero's stats.
        Actor previous = hero;
        hero = this;
        current = this;
        guideRunning = false;
        GameCanvas game = GameCanvas.getInstance();
        if (game.newGameRequested) {
            startNewGame();
        } else if (game.loadRequested) {
            level = GameCanvas.savedLevel;
            exp = GameCanvas.savedExp;
            gold = GameCanvas.savedGold;
            hp = GameCanvas.savedHp;
            energy = GameCanvas.savedEnergy;
            strength = GameCanvas.savedStrength;
            agility = GameCanvas.savedAgility;
            intellect = GameCanvas.savedIntellect;
            vitality = GameCanvas.savedVitality;
            points = GameCanvas.savedPoints;
            // -1 means no saved position, so the hero keeps the position from its record.
            if (GameCanvas.savedHeroX != -1 && GameCanvas.savedHeroY != -1) {
                x = GameCanvas.savedHeroX;
                y = GameCanvas.savedHeroY;
            }
        } else if (previous != null) {
            level = previous.level;
            exp = previous.exp;
            gold = previous.gold;
            hp = previous.hp;
            energy = previous.energy;
            bonusAttack = previous.bonusAttack;
            bonusDefense = previous.bonusDefense;
            bonusLevel = previous.bonusLevel;
            strength = previous.strength;
            agility = previous.agility;
            intellect = previous.intellect;
            vitality = previous.vitality;
            points = previous.points;
        }
        // Stats are recomputed from this record's base values, using the level plus any bonus
        // levels.
        refreshStats(level + bonusLevel);
        // A hero who arrives dead, or starts a new game, is refilled to full.
        if (hp <= 0 || game.newGameRequested) {
            hp = maxHp;
            energy = maxEnergy;
        }
        GameCanvas.startFade(0);
        byte[] minimap = GameCanvas.tileData;
        if (minimap.length >= 2) {
            GameCanvas.loadTileMap(minimap[0], minimap[1]);
        }
    }

    /**
     * 新游戏：清空背包、装备、技能与快捷栏，带上随身物品与第一个技能
     */
    private void startNewGame() {
        level = 1;
        exp = 0;
        gold = 300;
        bonusAttack = 0;
        bonusDefense = 0;
        bonusLevel = 0;
        GameCanvas.bagSlots.clear();
        for (int i = 0; i < GameCanvas.equipList.count; i++) {
            GameCanvas.equipList.set(new CardInfo(), i);
        }
        GameCanvas.skills.clear();
        GameCanvas.skills.add(new InventoryItem(0));
        GameCanvas.shortcutSlots.clear();
        // Eight shortcut slots make two pages of four keys. updateHero reads index slotPage*4+key.
        GameCanvas.shortcutSlots.setSize(8);
        GameCanvas.bagSlots.add(0);
        GameCanvas.bagSlots.add(1);
        for (int i = 0; i < 3; i++) {
            GameCanvas.bagSlots.add(8);
        }
    }

    /**
     * Clearing the slot first makes reset leave an empty effect.
     */
    public void init() {
        slot = -1;
        reset();
    }

    /**
     * 产生的特效：动画animId的第action个动作
     */
    public Actor init(int poolIndex, int animId, int action) {
        // reset runs first and treats poolIndex as the slot. The requested animation and action
        // are then set on top.
        slot = poolIndex;
        reset();
        setAnimation(animId);
        sortWeight = 2;
        playAction(action, true);
        return this;
    }

    /**
     * The animation restarts and timer returns to 0. State timers such as "timer > 8" count from
     * here.
     */
    public void start() {
        timer = 0;
        frame = 0;
        frameTime = 0;
        actionEnded = false;
    }

    /**
     * 特效出现在主人（没有主人时是主角）的位置，会伤人的特效出现在主人前方
     */
    public void activate() {
        Actor from = owner != null ? owner : hero;
        if (from == null) {
            return;
        }
        facing = from.facing;
        // An effect that hurts is placed 32 pixels ahead. For example, an owner at x=100 facing -1
        // puts it at x=68.
        x = from.x + (hurts() ? facing * 32 : 0);
        y = from.y;
    }

    public void update() {
        // An actor with either bit of mask 12 set does nothing this tick.
        if (hasFlag(12)) {
            return;
        }
        if (delay > 0) {
            delay--;
            return;
        }
        // timer advances only after delay is used up, so for SCRIPT timer==1 is the first active
        // tick and its bank starts once.
        timer++;
        animate();
        switch (kind) {
            case HERO:
                updateHero();
                break;
            case ENEMY:
                updateEnemy();
                break;
            case EXIT:
                updateExit();
                break;
            case TOMBSTONE:
            case MERCHANT:
            case TEACHER:
            case TALKER:
                // Key bit 32 is the 5 key or the fire key. Clearing the keys stops the same press
                // from also reaching other handlers this tick.
                if (hero != null && hero.hp > 0 && near(hero) && BaseCanvas.isKeyPressed(32)) {
                    BaseCanvas.clearKeys();
                    current = this;
                    interact();
                }
                // This is called every tick so that a paused script can resume.
                runScript();
                break;
            case SCRIPT:
                if (timer == 1) {
                    runBank(bank);
                }
                runScript();
                break;
            default:
                updateEffect();
                break;
        }
    }

    private void updateHero() {
        if (phase == DIE) {
            // Game over comes 40 ticks after the death state began, because setState restarts
            // timer.
            if (timer == 40) {
                GameCanvas.getInstance().gameOver = true;
            }
            return;
        }
        if (comboCount > 0 && comboFrames > 40) {
            comboCount = 0;
        }
        inputFlags = 0;
        // Each direction takes both the game-action bit and the number-key bit. For example 1|512
        // is left or key 4.
        if (BaseCanvas.isKeyDown(1 | 512)) {
            inputFlags |= flagLeft;
        }
        if (BaseCanvas.isKeyDown(2 | 1024)) {
            inputFlags |= flagRight;
        }
        if (BaseCanvas.isKeyDown(4 | 256)) {
            inputFlags |= flagUp;
        }
        if (BaseCanvas.isKeyDown(8 | 2048)) {
            inputFlags |= flagDown;
        }
        for (int i = 0; i < SHORTCUT_KEYS.length; i++) {
            if (BaseCanvas.isKeyPressed(SHORTCUT_KEYS[i])) {
                useShortcut(GameCanvas.slotPage * 4 + i);
            }
        }
        // The star and pound keys choose shortcut page 0 or 1.
        if (BaseCanvas.isKeyPressed(524288)) {
            GameCanvas.slotPage = 0;
        } else if (BaseCanvas.isKeyPressed(1048576)) {
            GameCanvas.slotPage = 1;
        }
        switch (phase) {
            case ATTACK:
            case ATTACK2:
                // Damage is dealt on exactly one tick of the swing, and the hero returns to idle
                // after 8 ticks.
                if (timer == 2) {
                    hitEnemies();
                }
                if (timer > 8) {
                    setState(IDLE);
                }
                break;
            case HURT:
                if (timer > 8) {
                    setState(IDLE);
                }
                break;
            default:
                if (inputFlags != 0) {
                    // Phase 18 walks at 5 pixels a tick; every other phase walks at 3.
                    walk(phase == 18 ? 5 : 3);
                    if (phase == IDLE) {
                        setState(WALK);
                    }
                } else if (phase != IDLE) {
                    setState(IDLE);
                }
                break;
        }
        // Example: x=250 gives cell 3. A cell is revealed only when the hero enters a new one
        // inside the map bounds.
        int cx = x / MINIMAP_CELL;
        int cy = y / MINIMAP_CELL;
        if (GameCanvas.minimapId != -1 && (cx != cellX || cy != cellY) && cy < GameCanvas.mapHeight
                && cx < GameCanvas.mapWidth) {
            cellX = cx;
            cellY = cy;
            GameCanvas.revealTile(GameCanvas.minimapId, cy, cx);
        }
    }

    private void walk(int speed) {
        // Opposite keys cancel. A diagonal moves the full speed on both axes, for example (3, 3).
        int dx = ((inputFlags & flagRight) != 0 ? 1 : 0) - ((inputFlags & flagLeft) != 0 ? 1 : 0);
        int dy = ((inputFlags & flagDown) != 0 ? 1 : 0) - ((inputFlags & flagUp) != 0 ? 1 : 0);
        move(dx * speed, dy * speed);
    }

    private void move(int dx, int dy) {
        // Facing turns even when the step is blocked. x and y are tested one at a time, so the
        // actor slides along walls.
        if (dx != 0) {
            facing = dx > 0 ? 1 : -1;
            if (!blocked(x + dx, y)) {
                x += dx;
            }
        }
        if (dy != 0 && !blocked(x, y + dy)) {
            y += dy;
        }
    }

    /**
     * 碰撞层中值为0的格子与地图外不能走
     */
    static boolean blocked(int px, int py) {
        // Layer 2 is the collision layer; a negative result means the cell cannot be entered.
        return GameCanvas.getTileAt(px, py, 2, false, false) < 0;
    }

    private void useShortcut(int index) {
        Object slotItem = GameCanvas.shortcutSlots.get(index);
        if (slotItem instanceof CardInfo) {
            CardInfo card = (CardInfo) slotItem;
            GameCanvas.applyItem(card);
            // Using the item may remove it from the bag. When the bag lookup for its id returns
            // null, the shortcut is emptied.
            if (GameCanvas.bagSlots.get(card.id) == null) {
                GameCanvas.shortcutSlots.set(null, index);
            }
        } else if (slotItem instanceof InventoryItem) {
            GameCanvas.useSkill((InventoryItem) slotItem);
        }
    }

    private void hitEnemies() {
        for (int i = 0; i < GameCanvas.activeCount; i++) {
            Actor target = GameCanvas.actors[i];
            // Distance is measured in the facing direction: a target up to 44 ahead or 8 behind,
            // within 16 vertically, is hit. Facing -1 with a target 30 to the left gives dx=30, a
            // hit.
            int dx = (target.x - x) * facing;
            if (target.kind == ENEMY && target.hp > 0 && !target.hasFlag(12) && dx >= -8 && dx <= 44
                    && Math.abs(target.y - y) <= 16) {
                hit(target, attack);
            }
        }
    }

    /**
     * 伤害：攻击减去一半防御，另加0到2点
     */
    static int damage(int power, int defense) {
        // Example: power 20 against defense 9 gives 20-4 plus the random part. Power 5 against
        // defense 20 is negative, so it falls to the floor of 1.
        return Math.max(1, power - defense / 2 + RandomUtil.nextInt(0, 2));
    }

    private void hit(Actor target, int power) {
        target.hp -= damage(power, target.defense);
        // A damage-number effect is attached to the target.
        Actor number = GameCanvas.createSprite(22, 0);
        number.owner = target;
        number.activate();
        if (target.team != 0) {
            comboCount++;
            comboFrames = 0;
        }
        if (target.hp > 0) {
            target.setState(HURT);
            // A target that survives is pushed 6 pixels in the attacker's facing direction, unless
            // that spot is blocked.
            target.x += blocked(target.x + facing * 6, target.y) ? 0 : facing * 6;
            return;
        }
        target.hp = 0;
        target.setState(DIE);
        if (target.kind == ENEMY) {
            Actor blood = GameCanvas.createSprite(31, 0);
            blood.owner = target;
            blood.activate();
            hero.gold += target.goldReward;
            // The drop roll passes when a number from 1 to 100 is at most dropChance, which is a
            // percentage.
            if (target.dropId >= 0 && RandomUtil.nextInt(1, 100) <= target.dropChance) {
                GameCanvas.bagSlots.add(target.dropId);
                notice = "得到" + GameCanvas.itemTypes[target.dropId].name;
                GameCanvas.noticeActive = true;
                // The scrolling notice starts at x=240.
                GameCanvas.scrollTextX = 240;
            }
            hero.gainExp(target.reward);
        }
    }

    /**
     * 经验满了升级：每级需要等级乘30点
     */
    void gainExp(int amount) {
        exp += amount;
        // The loop allows several level-ups from one gain. Example: level 2 with 50 exp gains 30,
        // making 80. That is at least 60, so 20 remain at level 3, which is below 90, so the loop
        // stops. Each level refills hp and energy.
        while (exp >= level * 30) {
            exp -= level * 30;
            level++;
            refreshStats(level + bonusLevel);
            hp = maxHp;
            energy = maxEnergy;
            GameCanvas.createSprite(23, 0).activate();
        }
    }

    /**
     * 敌人走向主角、出手，新手引导进行时不动
     */
    private void updateEnemy() {
        if (phase == DIE) {
            // Bit 64 is set on every tick after the 20th tick of dying.
            if (timer > 20) {
                setFlag(64, true);
            }
            return;
        }
        if (phase == HURT) {
            if (timer > 6) {
                setState(IDLE);
            }
            return;
        }
        // Enemies stand still while the hero is dead or a guide banner is showing.
        if (hero == null || hero.hp <= 0 || GameCanvas.bannerActive) {
            return;
        }
        int dx = hero.x - x;
        int dy = hero.y - y;
        // Reach is under 30 pixels across and under 14 pixels up or down.
        boolean inReach = Math.abs(dx) < 30 && Math.abs(dy) < 14;
        if (phase == ATTACK) {
            // The hit lands on tick 6 only if the hero is still within reach. Afterwards a 30-tick
            // cooldown follows.
            if (timer == 6 && inReach && hero.phase != DIE) {
                hit(hero, attack);
            }
            if (timer > 12) {
                setState(IDLE);
                cooldown = 30;
            }
            return;
        }
        // The cooldown ticks down only outside an attack, and a new attack starts only at 0.
        if (cooldown > 0) {
            cooldown--;
        }
        if (inReach) {
            facing = dx >= 0 ? 1 : -1;
            if (cooldown == 0) {
                setState(ATTACK);
            }
        } else if (Math.abs(dx) < 200) {
            move(Integer.signum(dx) * 2, Integer.signum(dy));
            if (phase != WALK) {
                setState(WALK);
            }
        } else if (phase != IDLE) {
            setState(IDLE);
        }
    }

    /**
     * 出口：主角走进来时渐暗，然后进入记录中的地图
     */
    private void updateExit() {
        // The level switch happens on the tick after the hero touches the exit. reward is used as
        // the next level, and clearing the saved position makes the new hero keep the position
        // from its record.
        if (leaving > 0) {
            GameCanvas.clearBanner();
            guideStepType = -2;
            GameCanvas.currentLevel = reward;
            GameCanvas.savedHeroX = -1;
            GameCanvas.savedHeroY = -1;
            GameCanvas.getInstance().enterState(10, 15, null);
        } else if (hero != null && hero.hp > 0 && near(hero)) {
            leaving = 1;
            GameCanvas.startFade(1);
        }
    }

    private boolean near(Actor other) {
        // width and height from the record act as half-extents of the touch box around this actor.
        return Math.abs(other.x - x) <= width && Math.abs(other.y - y) <= height;
    }

    private void interact() {
        GameCanvas game = GameCanvas.getInstance();
        switch (kind) {
            case TOMBSTONE:
                game.setConfirmSave(true);
                break;
            case MERCHANT:
                GameCanvas.forge.clear();
                // Every item type whose name matches a recipe result is added. A name that matches
                // more than once is added more than once.
                for (int i = 0; i < GameCanvas.recipeList.length; i++) {
                    for (int j = 0; j < GameCanvas.itemTypes.length; j++) {
                        if (GameCanvas.itemTypes[j].name.equals(GameCanvas.recipeList[i].result)) {
                            GameCanvas.forge.add(GameCanvas.itemTypes[j]);
                        }
                    }
                }
                ItemList goods = new ItemList();
                // The goods are reward two-byte ids from record+30. For example reward 3 reads
                // offsets 30, 32 and 34.
                for (int i = 0; i < reward; i++) {
                    goods.add(GameCanvas.readShort(GameCanvas.mapData, record + 30 + i * 2));
                }
                game.openShop(goods);
                break;
            case TEACHER:
                // The teacher offers one entry for each skill type, and the list cursor and scroll
                // are reset.
                GameCanvas.teacherSkills = new InventoryItem[GameCanvas.skillTypes.length];
                for (int i = 0; i < GameCanvas.teacherSkills.length; i++) {
                    GameCanvas.teacherSkills[i] = new InventoryItem(i);
                }
                GameCanvas.itemIndex = 0;
                GameCanvas.scrollOffset = 0;
                game.enterState(36, 4, null);
                break;
            default:
                runBank(bank);
                break;
        }
    }

    private void updateEffect() {
        // A hurting effect deals damage once, on tick 3, at twice its owner's attack, to every
        // enemy of another team within 40 by 24 pixels.
        if (hurts() && owner != null && timer == 3) {
            for (int i = 0; i < GameCanvas.activeCount; i++) {
                Actor target = GameCanvas.actors[i];
                if (target.kind == ENEMY && target.team != team && target.hp > 0 && !target.hasFlag(12)
                        && Math.abs(target.x - x) <= 40 && Math.abs(target.y - y) <= 24) {
                    owner.hit(target, owner.attack * 2);
                }
            }
        }
        // When the action ends, or there is no animation, the effect sets bit 64.
        if (actionEnded || animation == null) {
            setFlag(64, true);
        }
    }

    /**
     * 动画第2位：会伤人的特效
     */
    private boolean hurts() {
        return animation != null && (animation.flags & 2) != 0;
    }

    // ------------------------------------------------------------------ 剧情脚本

    /**
     * 从场景的分组数据中找到编号为id的脚本，运行第一个条件成立的段落：
     * 段落的条件是全局计数器的编号，计数器为0时运行，-1为总是运行
     */
    private void runBank(int id) {
        // Banks with the same id are tried in order. A later bank is reached only if no entry of
        // an earlier one passed. If nothing passes, the running script is left as it is.
        for (int j = 0; j < GameCanvas.bankCount; j++) {
            if (GameCanvas.bankIds[j] != id) {
                continue;
            }
            for (int e = 0; e < GameCanvas.bankSizes[j]; e++) {
                int guard = GameCanvas.bankFrames[j][e];
                if (guard < 0 || GameCanvas.counters[guard] == 0) {
                    // The script restarts from its first command with no pending wait.
                    script = GameCanvas.bankData[j][e];
                    pc = 0;
                    waiting = false;
                    current = this;
                    return;
                }
            }
        }
    }

    /**
     * 每条命令10字节：命令、四个参数（各2字节）、备用1字节
     */
    private void runScript() {
        // Instant commands all run within the same tick. A command that waits returns with pc
        // unchanged, and on the next tick the same command checks whether its wait is over.
        while (script != null && pc * 10 < script.length) {
            int o = pc * 10;
            int a = GameCanvas.readShort(script, o + 1);
            int b = GameCanvas.readShort(script, o + 3);
            int c = GameCanvas.readShort(script, o + 5);
            int d = GameCanvas.readShort(script, o + 7);
            switch (script[o]) {
                case 1: // 对话：头像位置、标题、内容
                    if (!waiting) {
                        GameCanvas.showDialog(a, GameCanvas.readString(b), GameCanvas.readString(c));
                        waiting = true;
                        return;
                    }
                    if (!GameCanvas.dialogDone) {
                        return;
                    }
                    GameCanvas.resetDialog();
                    break;
                case 2: // 剧情文字：内容、能否跳过
                    if (!waiting) {
                        GameCanvas.startText(GameCanvas.readString(a), true, b == 1, null);
                        waiting = true;
                        return;
                    }
                    if (GameCanvas.messageActive) {
                        return;
                    }
                    break;
                case 3: // 淡入淡出
                    if (!waiting) {
                        GameCanvas.startFade(a);
                        waiting = true;
                        return;
                    }
                    if (GameCanvas.fadeRunning) {
                        return;
                    }
                    break;
                case 4: // 底部滚动公告
                    notice = GameCanvas.readString(a);
                    GameCanvas.noticeActive = true;
                    GameCanvas.scrollTextX = 240;
                    break;
                case 5: // 新手引导：提示、类型、等待的按键，d为1时引导中游戏继续
                    if (!waiting) {
                        GameCanvas.showBanner(GameCanvas.readString(a));
                        guideStepType = b;
                        guideAwaited = c;
                        guideStepDone = 0;
                        guideHold = false;
                        pendingChange = false;
                        guideRunning = true;
                        GameCanvas.idleTicks = 0;
                        GameCanvas.bannerDone = d == 1;
                        waiting = true;
                        return;
                    }
                    if (guideStepDone == 0 || guideHold) {
                        return;
                    }
                    guideStepDone = 0;
                    break;
                case 6: // 全局计数器
                    // The value is cut to a short before it is stored.
                    GameCanvas.counters[a] = (short) b;
                    break;
                case 7: // 声音
                    GameCanvas.playSound(a, b);
                    break;
                case 8: // 得到道具：编号、数量、放入的快捷栏（-1不放）
                    // Adds b copies of item a. When c is at least 0, the bag entry for a also goes
                    // into shortcut slot c.
                    for (int i = 0; i < b; i++) {
                        GameCanvas.bagSlots.add(a);
                    }
                    if (c >= 0) {
                        GameCanvas.shortcutSlots.set(GameCanvas.bagSlots.get(a), c);
                    }
                    break;
                case 10: // 引导结束
                    GameCanvas.clearBanner();
                    guideStepType = -2;
                    guideRunning = false;
                    break;
                default:
                    break;
            }
            // The wait flag is cleared after each finished command, so the next command starts
            // fresh. Unknown commands are simply skipped.
            waiting = false;
            pc++;
        }
        // Running past the last command ends the script.
        script = null;
    }

    public void triggerEvent(int entry) {
        // eventTable has six shorts per entry, and the first holds the bank id. For example entry
        // 2 reads index 12.
        runBank(eventTable[entry * 6]);
    }

    // ------------------------------------------------------------------ 状态与动画

    public boolean hasFlag(int mask) {
        return (flags & mask) != 0;
    }

    public void setFlag(int mask, boolean on) {
        flags = on ? flags | mask : flags & ~mask;
    }

    private void setAnimation(int id) {
        animationId = id;
        // frames maps the animation's own image indexes to the shared animationImages array.
        animation = id >= 0 && GameCanvas.animations != null ? GameCanvas.animations[id] : null;
        frames = null;
        if (animation != null) {
            frames = new Image[animation.imageIds.length];
            for (int i = 0; i < frames.length; i++) {
                frames[i] = GameCanvas.animationImages[animation.imageIds[i]];
            }
        }
    }

    /**
     * 播放动作，restart为true时从第一帧开始
     */
    public void playAction(int action, boolean restart) {
        // An action that is out of range falls back to action 0. With restart false, playing the
        // same action keeps its current frame.
        if (animation == null || action >= animation.actions.length) {
            action = 0;
        }
        if (restart || action != this.action) {
            this.action = action;
            start();
        }
    }

    /**
     * 进入状态，播放同编号的动作
     */
    public void setState(int state) {
        // The state number doubles as the action index. A state the animation has no action for
        // plays action 0.
        if (state != phase || animation == null) {
            phase = state;
            hurtOrDead = state == HURT || state == DIE;
            playAction(state, true);
        }
    }

    public int getPhase() {
        return phase;
    }

    public void clearInput() {
        inputFlags = 0;
    }

    public void refresh() {
        frame = 0;
        frameTime = 0;
    }

    private void animate() {
        if (animation == null) {
            return;
        }
        short[] frameList = animation.actions[action];
        if (frameList.length == 0) {
            actionEnded = true;
            return;
        }
        // Each frame lasts the number of ticks held in its entry 7. Wrapping back to frame 0 sets
        // actionEnded, but the action keeps looping; only start clears that flag.
        if (++frameTime >= frameList[frame + 7]) {
            frameTime = 0;
            frame += Animation.FRAME_SIZE;
            if (frame >= frameList.length) {
                frame = 0;
                actionEnded = true;
            }
        }
    }

    public void draw(ImageDrawer drawer, Graphics graphics) {
        if (delay > 0) {
            return;
        }
        // World coordinates minus the viewport give the screen position, and z lifts the sprite
        // upward.
        draw(drawer, x - GameCanvas.viewport.getX(), y - GameCanvas.viewport.getY() - z, facing < 0, true);
    }

    /**
     * 在屏幕位置画当前帧
     */
    public void draw(ImageDrawer drawer, int screenX, int screenY, boolean mirror, boolean world) {
        if (animation == null || frames == null) {
            return;
        }
        short[] f = animation.actions[action];
        if (f.length == 0) {
            return;
        }
        Image image = frames[f[frame]];
        int w = f[frame + 3];
        // Mirroring negates the offset and subtracts the width so the sprite flips around the
        // actor's x. For example offset 4 and width 20 give -24. Transform 2 is the MIDP mirror.
        int dx = mirror ? -f[frame + 5] - w : f[frame + 5];
        drawer.drawImage(image, f[frame + 1], f[frame + 2], w, f[frame + 4], mirror ? 2 : 0, screenX + dx,
                screenY + f[frame + 6], 0);
    }

    // ------------------------------------------------------------------ 属性

    /**
     * 按等级、装备与加成重算属性
     */
    public void refreshStats(int level) {
        equipAttack = 0;
        equipDefense = 0;
        int hpBonus = 0;
        ItemList worn = GameCanvas.equipList;
        // Besides attack and defense, each equipped item's level field adds to max hp.
        for (int i = 0; i < worn.count; i++) {
            if (worn.items[i].equipped) {
                equipAttack += worn.items[i].attack;
                equipDefense += worn.items[i].defense;
                hpBonus += worn.items[i].level;
            }
        }
        // Example: baseHp 100 at level 3 with an hp bonus of 5 gives 100+40+5=145. Current hp and
        // energy are then cut down to the new maximums.
        maxHp = baseHp + (level - 1) * 20 + hpBonus;
        attack = baseAttack + (level - 1) * 3 + equipAttack + bonusAttack;
        defense = baseDefense + (level - 1) + equipDefense + bonusDefense;
        maxEnergy = 50 + (level - 1) * 10;
        hp = Math.min(hp, maxHp);
        energy = Math.min(energy, maxEnergy);
    }

    public void addHp(int amount) {
        hp = Math.min(maxHp, hp + amount);
    }

    public void addEnergy(int amount) {
        energy = Math.min(maxEnergy, energy + amount);
    }
}
