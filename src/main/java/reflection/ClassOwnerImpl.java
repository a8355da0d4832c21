/*
 * Wraps a Class so that two wrappers compare and hash by that Class alone.
 */
package reflection;

/**
 * Equal to another owner of the same class.
 */
public final class ClassOwnerImpl implements OwnerClass {
   public final Class jClass;

   public ClassOwnerImpl(Class jClass) {
      this.jClass = jClass;
   }

   public boolean equals(Object other) {
      // instanceof also rejects null, so equals(null) is false.
      return other instanceof ClassOwnerImpl && this.jClass.equals(((ClassOwnerImpl)other).jClass);
   }

   public int hashCode() {
      return this.jClass.hashCode();
   }
}
