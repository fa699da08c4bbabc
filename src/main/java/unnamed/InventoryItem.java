package unnamed;

/**
 * 技能，来自/magic.bin
 */
public final class InventoryItem {

    public int id;

    public String name;

    public String description;

    public byte type;

    /**
     * 购买或升级的价格
     */
    public short cost;

    public short power;

    /**
     * 技能等级，最高9级
     */
    public short level;

    /**
     * 恢复的血量
     */
    public short hp;

    public short attack;

    public short defense;

    public short speed;

    public short rarity;

    /**
     * 施放时产生的特效数量
     */
    public short range;

    /**
     * 消耗的气力
     */
    public short energyCost;

    /**
     * 恢复的气力
     */
    public short mana;

    public short damage;

    public short armor;

    public short luck;

    public short cooldown;

    /**
     * 特效动画编号
     */
    public short groupId;

    /**
     * 特效动画的动作
     */
    public short slot;

    /**
     * 需要的角色等级
     */
    public short requiredLevel;

    public short upgradeId;

    public InventoryItem() {
    }

    public InventoryItem(int id) {
        InventoryItem t = GameCanvas.skillTypes[id];
        this.id = t.id;
        this.name = t.name;
        this.description = t.description;
        this.type = t.type;
        this.cost = t.cost;
        this.power = t.power;
        this.level = t.level;
        this.hp = t.hp;
        this.attack = t.attack;
        this.defense = t.defense;
        this.speed = t.speed;
        this.rarity = t.rarity;
        this.range = t.range;
        this.energyCost = t.energyCost;
        this.mana = t.mana;
        this.damage = t.damage;
        this.armor = t.armor;
        this.luck = t.luck;
        this.cooldown = t.cooldown;
        this.groupId = t.groupId;
        this.slot = t.slot;
        this.requiredLevel = t.requiredLevel;
        this.upgradeId = t.upgradeId;
    }

    public void upgrade() {
        level++;
    }

    public void draw(ImageDrawer drawer, int x, int y) {
        drawer.drawFrame(id, GameCanvas.loadImage(52), x, y, 0, 0, 26, 26);
    }
}
