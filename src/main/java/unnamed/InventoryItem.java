/*
 * Describes one skill: its price, level, energy cost, recovery amounts and effect numbers. The int
 * constructor copies every field from the template at GameCanvas.skillTypes[id], so a held skill
 * can be raised with upgrade without changing the shared template. The empty constructor leaves
 * every field zero or null for later assignment, and draw shows the skill by its id.
 */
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

    /**
     * Copies field by field instead of keeping a reference to the template. Every field is a
     * primitive or a String, so raising this copy's level leaves skillTypes untouched. The id
     * stored is the template's own, and an id outside skillTypes throws
     * ArrayIndexOutOfBoundsException.
     */
    public InventoryItem(int id) {
        InventoryItem template = GameCanvas.skillTypes[id];
        this.id = template.id;
        this.name = template.name;
        this.description = template.description;
        this.type = template.type;
        this.cost = template.cost;
        this.power = template.power;
        this.level = template.level;
        this.hp = template.hp;
        this.attack = template.attack;
        this.defense = template.defense;
        this.speed = template.speed;
        this.rarity = template.rarity;
        this.range = template.range;
        this.energyCost = template.energyCost;
        this.mana = template.mana;
        this.damage = template.damage;
        this.armor = template.armor;
        this.luck = template.luck;
        this.cooldown = template.cooldown;
        this.groupId = template.groupId;
        this.slot = template.slot;
        this.requiredLevel = template.requiredLevel;
        this.upgradeId = template.upgradeId;
    }

    /**
     * Only level changes; cost, energyCost and the other stats keep the values copied at
     * construction.
     */
    public void upgrade() {
        level++;
    }

    /**
     * The id is drawFrame's first argument, so the picture shown follows the id, while image 52
     * and the trailing numbers stay fixed.
     */
    public void draw(ImageDrawer drawer, int x, int y) {
        drawer.drawFrame(id, GameCanvas.loadImage(52), x, y, 0, 0, 26, 26);
    }
}
