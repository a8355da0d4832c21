package common;

/**
 * A key with its value, as handed to Maps.mapOf.
 */
public final class Entry {
   public final Object key;
   public final Object value;

   public Entry(Object key, Object value) {
      this.key = key;
      this.value = value;
   }
}
