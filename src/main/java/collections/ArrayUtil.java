/*
 * Wraps an array as a fixed-size list view backed by that array.
 */
package collections;

import java.util.Arrays;
import java.util.List;

public final class ArrayUtil {
   public static <T> List<T> toList(T[] values) {
      return Arrays.asList(values);
   }
}
