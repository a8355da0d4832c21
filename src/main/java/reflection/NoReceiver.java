package reflection;

import java.io.Serializable;

/**
 * The receiver of references that are not bound to an object.
 */
public final class NoReceiver implements Serializable {
   public static final NoReceiver INSTANCE = new NoReceiver();
}
