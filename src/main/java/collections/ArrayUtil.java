package collections;

import java.util.Arrays;
import java.util.List;

public final class ArrayUtil {
   public static List toList(Object[] values) {
      return Arrays.asList(values);
   }
}
