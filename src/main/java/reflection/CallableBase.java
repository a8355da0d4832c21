/*
 * Base for callable references that keep the receiver, owner class, name and signature they point
 * to. Subclasses supply computeReflected, whose result goes in the transient cachedReflection
 * field, so a deserialized copy starts with an empty cache and computes it again.
 */
package reflection;

import reflectable.Reflectable;

import java.io.Serializable;

public abstract class CallableBase implements Reflectable, Serializable {
   public final Object receiver;
   public final Class ownerClass;
   public final String name;
   public final String signature;
   public final boolean topLevel;
   public transient Reflectable cachedReflection;

   public CallableBase(Object receiver, Class ownerClass, String name, String signature, boolean topLevel) {
      this.receiver = receiver;
      this.ownerClass = ownerClass;
      this.name = name;
      this.signature = signature;
      this.topLevel = topLevel;
   }

   public abstract Reflectable computeReflected();

   public final OwnerClass getOwnerKClass() {
      // Each call builds a new owner object for top-level callables; the subclasses compare owners
      // with equals.
      if (this.topLevel) {
         return new ClassOwnerImpl(this.ownerClass);
      } else {
         return ReflectionFactory.create(this.ownerClass);
      }
   }
}
