/*
 * Represents a reference to a function or constructor, adding its arity to the CallableBase data.
 * computeReflected returns the object itself, so the reflection cache always ends up holding this
 * and toString always gives the fallback text. equals and hashCode build on getOwnerKClass, name
 * and signature.
 */
package reflection;

import reflectable.Reflectable;

import common.FunctionLike;

import text.Strings;

public abstract class FunctionReference extends CallableBase implements Arity, Reflectable, FunctionLike {
   public final int arity;
   public final int flags;

   public FunctionReference(int arity, Object receiver, Class ownerClass, String name, String signature, int options, int unused) {
      // Bit 0 of options sets topLevel; flags is always 0, so the flags comparison in equals never
      // separates two references.
      super(receiver, ownerClass, name, signature, (options & 1) == 1);
      this.arity = arity;
      this.flags = 0;
   }

   public FunctionReference(int arity, Class ownerClass, String name, String signature, int options) {
      this(arity, NoReceiver.INSTANCE, ownerClass, name, signature, options, 0);
   }

   public final int getArity() {
      return this.arity;
   }

   public final Reflectable computeReflected() {
      return this;
   }

   public final boolean equals(Object other) {
      if (other == this) {
         return true;
      } else if (other instanceof FunctionReference) {
         FunctionReference reference = (FunctionReference)other;
         // Two references are equal when name, signature, flags, arity, receiver and owner all
         // match; hashCode uses only owner, name and signature, which equal references always
         // share.
         if (this.name.equals(reference.name) && this.signature.equals(reference.signature) && this.flags == reference.flags && this.arity == reference.arity && Checks.equal(this.receiver, reference.receiver) && this.getOwnerKClass().equals(reference.getOwnerKClass())) {
            return true;
         } else {
            return false;
         }
      } else if (other instanceof Reflectable) {
         // For any other Reflectable the cached reflection, which is this, is passed to
         // other.equals, so the other object's equals decides.
         Object cached = this.cachedReflection;
         Object reflected = cached;
         if (cached == null) {
            reflected = this.computeReflected();
            this.cachedReflection = (Reflectable)reflected;
         }

         return other.equals(reflected);
      } else {
         return false;
      }
   }

   public final int hashCode() {
      this.getOwnerKClass();
      return (this.getOwnerKClass().hashCode() * 31 + this.name.hashCode()) * 31 + this.signature.hashCode();
   }

   public final String toString() {
      Object cached = this.cachedReflection;
      Object reflected = cached;
      if (cached == null) {
         reflected = this.computeReflected();
         this.cachedReflection = (Reflectable)reflected;
      }

      // The name "<init>" marks a constructor; a method named foo renders as "function foo (Kotlin
      // reflection is not available)".
      return reflected != this ? reflected.toString() : ("<init>".equals(this.name) ? "constructor (Kotlin reflection is not available)" : Strings.concat("function ", this.name, " (Kotlin reflection is not available)"));
   }
}
