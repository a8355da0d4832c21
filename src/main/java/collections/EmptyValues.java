/*
 * Holds one shared, raw-typed, immutable empty map for callers to reuse.
 */
package collections;

import java.util.Collections;
import java.util.Map;

public final class EmptyValues {
   public static final Map MAP = Collections.emptyMap();
}
