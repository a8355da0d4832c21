package store;

/**
 * The values of a view model: the first size slots are in use.
 */
public final class ValueStore {
    public Object[] slots = new Object[16];
    public int size;
}
