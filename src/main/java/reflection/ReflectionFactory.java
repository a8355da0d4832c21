/*
 * Creates the class-based OwnerClass, a ClassOwnerImpl wrapping the given class.
 */
package reflection;

public class ReflectionFactory {
   public static OwnerClass create(Class ownerClass) {
      return new ClassOwnerImpl(ownerClass);
   }
}
