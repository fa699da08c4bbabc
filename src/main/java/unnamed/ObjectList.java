/*
 * A growable array list of non-null objects whose live entries sit in indexes 0 to size - 1.
 * Storage grows when needed and is cut back to 10 slots by clear.
 */
package unnamed;

public final class ObjectList
{
    public int         mark;
    private Object[]   elements; 
    public int    size;
    
    
    public ObjectList()
    {
        this(10);
    }
    
    
    /**
     * A negative init throws here; an init of 0 still works because ensureCapacity grows from 0
     * slots to 1.
     */
    public ObjectList(final int init)
    {
        mark = -1;
        elements = new Object[init];
    }
    
    
    /**
     * Null is silently ignored, so add never puts null in the list, though set can.
     */
    public final void add(final Object e) {
        if (e == null) {
            return;
        }
        ensureCapacity(size + 1);
        this.elements[this.size++] = e;
    }
    
    
    /**
     * Doubles the array or grows it to min, whichever is larger; with 10 slots, adding an 11th
     * element gives 20.
     */
    private void ensureCapacity(final int min) {
        final int n = this.elements.length;
        if (min > n) {
            final Object[] v = this.elements;
            int newCapacity = n * 2;
            if (newCapacity < min) {
                newCapacity = min;
            }
            this.elements = new Object[newCapacity];
            System.arraycopy(v, 0, this.elements, 0, this.size);
        }
    }
    
    
    /**
     * Only the upper bound is checked here; a negative p fails on the array access itself.
     */
    public final void set(final Object o, final int p) {
        if (p >= this.size) {
            throw new ArrayIndexOutOfBoundsException(new StringBuffer(String.valueOf(p)).append(" >= ").append(this.size).toString());
        }
        this.elements[p] = o;
    }
    
    
    public final void clear() {
        for (int i = 0; i < this.elements.length; i++) {
            this.elements[i] = null;
        }
        this.elements = new Object[ 10 ];
        System.gc();
        this.size = 0;
    }
    
    
    /**
     * An index out of range gives null instead of an exception.
     */
    public final Object get(final int p) {
        if (p < 0 || p >= this.size) {
            return null;
        }
        return this.elements[p];
    }
    
    
    public final int indexOf(final Object o) {
        for (int i = 0; i < this.size; i++) {
            if (o == null ? this.elements[i] == null : o.equals(this.elements[i])) {
                return i;
            }
        }
        return -1;
    }
    
    
    /**
     * The target array must hold at least size elements.
     */
    public final void toArray(final Object[] o) {
        System.arraycopy(this.elements, 0, o, 0, this.size);
    }
    
    
    /**
     * Shrinking nulls the dropped slots; growing leaves the new slots null.
     */
    public final void setSize(final int count) {
        if (count <= this.size) {
            for (int i = count; i < this.size; i++) {
                this.elements[i] = null;
            }
        }
        else {
            this.ensureCapacity(count);
        }
        this.size = count;
    }
    
    
    public final boolean isEmpty() {
        return this.size == 0;
    }
}
