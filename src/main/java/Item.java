/**
 * An item the player holds. values[2] is the amount; the other values tell what kind it is.
 */
public final class Item {
    private final int id;
    public short[] values;

    public Item(int id, short[] values) {
        this.id = id;
        this.values = values;
    }

    public int getId() {
        return id;
    }

    /** Same kind of item: the same id and the same values, the amount aside. */
    public static boolean same(Item a, Item b) {
        if (a.id != b.id || a.values.length != b.values.length) {
            return false;
        }
        for (int i = 0; i < a.values.length; i++) {
            if (i != 2 && a.values[i] != b.values[i]) {
                return false;
            }
        }
        return true;
    }
}
