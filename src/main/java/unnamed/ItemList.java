/*
 * Keeps an ordered array of CardInfo entries, with a cursor and a scrolled window of visibleRows
 * rows for menus. Entries 0 to count-1 are in use. add stacks a card onto the entry with the same
 * id by raising its count, and remove lowers that count until the entry leaves. getList and getAll
 * build views that hold the same CardInfo objects as this list, so a count or flag changed through
 * a view shows here too. Removing from a view drops the entry at once and leaves its count alone.
 */
package unnamed;

/**
 * 道具列表（背包、装备、商店货物），自带上下选择
 */
public final class ItemList {

    public CardInfo[] items;

    public int count;

    public int cursor;

    public int firstVisible;

    public int visibleRows;

    /**
     * 列表是否有焦点
     */
    public boolean enabled;

    /**
     * 别的列表的一部分：移除时只从本列表拿掉，不减少数量
     */
    private boolean view;

    public ItemList() {
        items = new CardInfo[10];
    }

    /**
     * 装备栏：slots个空位
     */
    public ItemList(int slots) {
        // Every slot holds a blank CardInfo and count equals slots, so the list is never empty and
        // set replaces a slot instead of appending.
        items = new CardInfo[slots];
        for (int i = 0; i < slots; i++) {
            items[i] = new CardInfo();
        }
        count = slots;
    }

    public void init(int start, int rows, int rowHeight) {
        cursor = start;
        firstVisible = start;
        visibleRows = rows;
    }

    /**
     * 处理上下键，按了上或下时返回true
     */
    public boolean handleUpDown() {
        // At either end the key still counts as handled: the cursor stays put and true is
        // returned. An empty list ignores both keys.
        if (count > 0 && BaseCanvas.isKeyPressed(4)) {
            if (cursor > 0) {
                setFocus(cursor - 1);
            }
            return true;
        }
        if (count > 0 && BaseCanvas.isKeyPressed(8)) {
            if (cursor < count - 1) {
                setFocus(cursor + 1);
            }
            return true;
        }
        return false;
    }

    /**
     * Scrolls the window just enough to show the cursor. Example: with firstVisible 0 and
     * visibleRows 5, setFocus(5) makes firstVisible 1, and setFocus(0) sets it back to 0.
     */
    public void setFocus(int index) {
        cursor = index;
        if (cursor < firstVisible) {
            firstVisible = cursor;
        } else if (cursor >= firstVisible + visibleRows) {
            firstVisible = cursor - visibleRows + 1;
        }
    }

    public CardInfo current() {
        return cursor < count ? items[cursor] : null;
    }

    public int selectedType() {
        return current().type;
    }

    public boolean isEmpty() {
        return count == 0;
    }

    /**
     * 加入一件，同类叠加
     */
    public void add(CardInfo card) {
        CardInfo entry = get(card.id);
        if (entry != null) {
            entry.count++;
            return;
        }
        // The stored entry is a copy, so the caller's card keeps its own count.
        entry = card.copy();
        entry.count = 1;
        set(entry, count);
    }

    public void add(int id) {
        add(new CardInfo(id));
    }

    /**
     * 移除一件，数量为零时移出列表；别的列表的一部分则直接拿掉
     */
    public void remove(CardInfo card) {
        if (card == null) {
            return;
        }
        int index = indexOf(card.id);
        if (index == -1) {
            return;
        }
        // In an owning list the entry stays while its count is above zero. A view skips the
        // decrement and removes the entry.
        if (!view && --items[index].count > 0) {
            return;
        }
        System.arraycopy(items, index + 1, items, index, count - index - 1);
        items[--count] = null;
        // Keeps the cursor on a valid row: with count 3 and cursor 2, removing index 2 leaves
        // count 2 and moves focus to 1.
        if (cursor >= count && cursor > 0) {
            setFocus(count - 1);
        }
    }

    public int countOf(CardInfo card) {
        CardInfo entry = get(card.id);
        return entry == null ? 0 : entry.count;
    }

    public int indexOf(int id) {
        for (int i = 0; i < count; i++) {
            if (items[i].id == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 列表里有这一件时返回它的编号，否则-1
     */
    public int idIfPresent(CardInfo card) {
        return indexOf(card.id) == -1 ? -1 : card.id;
    }

    public CardInfo get(int id) {
        int index = indexOf(id);
        return index == -1 ? null : items[index];
    }

    public void set(CardInfo card, int index) {
        if (index < 0) {
            return;
        }
        if (index >= items.length) {
            // Grows to at least double: length 10 with index 10 gives 20, and index 30 gives 31.
            // Only the first count entries are copied.
            CardInfo[] grown = new CardInfo[Math.max(index + 1, items.length * 2)];
            System.arraycopy(items, 0, grown, 0, count);
            items = grown;
        }
        items[index] = card;
        if (index >= count) {
            count = index + 1;
        }
    }

    public void clear() {
        for (int i = 0; i < count; i++) {
            items[i] = null;
        }
        count = 0;
        cursor = 0;
        firstVisible = 0;
    }

    /**
     * 退回背包的旧装备解除锁定
     */
    public void unequip(CardInfo card) {
        CardInfo entry = get(card.id);
        if (entry != null) {
            entry.equipped = false;
        }
    }

    public ItemList getList(int type) {
        return getList(type, type);
    }

    public ItemList getList(int type, int otherType) {
        ItemList list = new ItemList();
        list.view = true;
        for (int i = 0; i < count; i++) {
            if (items[i].type == type || items[i].type == otherType) {
                list.set(items[i], list.count);
            }
        }
        return list;
    }

    public ItemList getAll() {
        ItemList list = new ItemList();
        list.view = true;
        for (int i = 0; i < count; i++) {
            list.set(items[i], i);
        }
        return list;
    }
}
