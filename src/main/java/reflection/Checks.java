/*
 * Each guard throws NullPointerException on null and returns quietly otherwise; paramNotNull and
 * expressionValue put the given name into the message.
 */
package reflection;

/**
 * Null checks that name what was null, and a null-safe equals.
 */
public final class Checks {
   public static void paramNotNull(Object value, String name) {
      if (value == null) {
         throw new NullPointerException("Parameter specified as non-null is null: " + name);
      }
   }

   public static void expressionValue(Object value, String expression) {
      if (value == null) {
         throw new NullPointerException(expression + " must not be null");
      }
   }

   public static void notNull(Object value) {
      if (value == null) {
         throw new NullPointerException();
      }
   }

   public static boolean equal(Object first, Object second) {
      // Two nulls are equal, null and non-null are not, otherwise first's equals decides:
      // equal(null, null) is true.
      return first == null ? second == null : first.equals(second);
   }
}
