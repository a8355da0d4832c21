package collections;

import common.Entry;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Maps {
   /**
    * The map keeps the order of the entries.
    */
   public static Map mapOf(Entry[] entries) {
      Map map = new LinkedHashMap();
      for (Entry entry : entries) {
         map.put(entry.key, entry.value);
      }
      return map;
   }
}
