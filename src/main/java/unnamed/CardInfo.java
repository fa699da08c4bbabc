/*
 * Holds the fields of one card or item: ids, type, slot, artwork frame, name, description and
 * combat numbers. An instance is built empty, filled from a template held in GameCanvas.itemTypes,
 * or cloned from another instance with copy. The type code selects the behaviour: canUse rejects
 * types 3 and 4, and draw picks a sprite image for types 0 to 4.
 */
package unnamed;

public final class CardInfo
{
    public int id;
    
    public byte type;
    
    public byte slot;
    
    public byte frame;
    
    public short rarity;
    
    public short level;
    
    public int power;
    
    public String name;
    
    public String description;
    
    public short attack;
    
    public short defense;
    
    public short hp;
    
    public short damage;
    
    public short range;
    
    public short luck;
    
    public short armor;
    
    public byte group;
    
    public short mana;
    
    public short cost;
    
    public short speed;
    
    public short count;
    
    public short cooldown;
    
    public byte requiredLevel;
    
    public short upgradeID;
    
    public boolean equipped;
    
    /**
     * Gives an empty card with id -1, count 1, upgradeID -1 and type -1; a type of -1 matches no
     * branch in draw, so nothing is drawn.
     */
    public CardInfo()
    {
        this.name = "";
        this.description = "";
        this.id = -1;
        this.count = 1;
        this.upgradeID = -1;
        this.id = -1;
        this.type =  -1;
    }
    
    /**
     * The argument is only an index into GameCanvas.itemTypes; every field, id included, is then
     * taken from that template, so the defaults set first are overwritten.
     */
    public CardInfo(final int id)
    {
        this.name = "";
        this.description = "";
        this.id = -1;
        this.count = 1;
        this.upgradeID = -1;
        final CardInfo template = GameCanvas.itemTypes[id];
        this.name = template.name;
        this.description = template.description;
        this.id = template.id;
        this.frame = template.frame;
        this.type = template.type;
        this.cost = template.cost;
        this.power = template.power;
        this.level = template.level;
        this.rarity = template.rarity;
        this.slot = template.slot;
        this.attack = template.attack;
        this.defense = template.defense;
        this.requiredLevel = template.requiredLevel;
        this.hp = template.hp;
        this.mana = template.mana;
        this.speed = template.speed;
        this.range = template.range;
        this.count = template.count;
        this.group = template.group;
        this.cooldown = template.cooldown;
        this.damage = template.damage;
        this.armor = template.armor;
        this.luck = template.luck;
        this.upgradeID = template.upgradeID;
        this.equipped = template.equipped;
    }
    
    /**
     * Field-by-field clone into a new card, so later edits to the copy's numbers leave this card
     * unchanged; the two String fields share the same immutable objects.
     */
    public final CardInfo copy() {
        final CardInfo dst = new CardInfo();
        dst.name = this.name;
        dst.description = this.description;
        dst.id = this.id;
        dst.frame = this.frame;
        dst.type = this.type;
        dst.cost = this.cost;
        dst.power = this.power;
        dst.level = this.level;
        dst.rarity = this.rarity;
        dst.slot = this.slot;
        dst.attack = this.attack;
        dst.defense = this.defense;
        dst.requiredLevel = this.requiredLevel;
        dst.hp = this.hp;
        dst.mana = this.mana;
        dst.speed = this.speed;
        dst.range = this.range;
        dst.count = this.count;
        dst.group = this.group;
        dst.cooldown = this.cooldown;
        dst.damage = this.damage;
        dst.armor = this.armor;
        dst.luck = this.luck;
        dst.upgradeID = this.upgradeID;
        dst.equipped = this.equipped;
        return dst;
    }
    
    @Override
	public final String toString() {
        return new StringBuffer().append(this.id).append("  ").append(this.name).append(" type ").append(this.type).append(" count ").append(this.count).append(" upgradeID ").append(this.upgradeID).toString();
    }
    
    /**
     * True for every type except 3 and 4, including the -1 of an empty card.
     */
    public final boolean canUse() {
        return this.type != 4 && this.type != 3;
    }
    

    /**
     * Draws a strip w pixels wide and 26 high at (x, y + 2), taking frame this.frame from one
     * image per type; type 4 always uses frame 0, and any other type value draws nothing.
     */
    public final void draw(final ImageDrawer paint, final int x, final int y, final int w) {
        if (this.type == 4) {
            paint.drawFrame(0, GameCanvas.loadImage(34), x, y + 2, 0, 0, w, 26);
        }
        else if (this.type == 0)
        {
            paint.drawFrame(this.frame, GameCanvas.loadImage(20), x, y + 2, 0, 0, w, 26);
        }
        else if (this.type == 2)
        {
            paint.drawFrame(this.frame, GameCanvas.loadImage(27), x, y + 2, 0, 0, w, 26);
        }
        else if (this.type == 1)
        {
            paint.drawFrame(this.frame, GameCanvas.loadImage(47), x, y + 2, 0, 0, w, 26);
        }
        else if (this.type == 3)
        {
            paint.drawFrame(this.frame, GameCanvas.loadImage(33), x, y + 2, 0, 0, w, 26);
        }
	}
    
}
