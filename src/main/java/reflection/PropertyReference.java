/*
 * Represents a reference to a property, always built as top level, so its owner is a
 * ClassOwnerImpl of the owner class. getReflected fills cachedReflection from computeReflected on
 * first use; equals and toString rely on it, while hashCode uses only owner, name and signature.
 */
package reflection;

import reflectable.Reflectable;

import reflectable.ReflectableProperty;

public abstract class PropertyReference extends CallableBase implements ReflectableProperty {
   public final boolean noReflection;

   public PropertyReference(Object receiver, Class ownerClass, String name, String signature) {
      super(receiver, ownerClass, name, signature, true);
      // noReflection is always false here, so getReflected always goes through the cache instead
      // of returning this.
      this.noReflection = false;
   }

   public final boolean equals(Object other) {
      if (other == this) {
         return true;
      } else if (other instanceof PropertyReference) {
         PropertyReference reference = (PropertyReference)other;
         if (this.getOwnerKClass().equals(reference.getOwnerKClass()) && this.name.equals(reference.name) && this.signature.equals(reference.signature) && Checks.equal(this.receiver, reference.receiver)) {
            return true;
         } else {
            return false;
         }
      } else if (other instanceof ReflectableProperty) {
         // A property that is not a PropertyReference is compared against the reflected form,
         // letting that object's equals decide.
         return other.equals(this.getReflected());
      } else {
         return false;
      }
   }

   public final Reflectable getReflected() {
      if (this.noReflection) {
         return this;
      } else {
         Object cached = this.cachedReflection;
         Object reflected = cached;
         if (cached == null) {
            reflected = this.computeReflected();
            this.cachedReflection = (Reflectable)reflected;
         }

         return (Reflectable)reflected;
      }
   }

   public final int hashCode() {
      return (this.getOwnerKClass().hashCode() * 31 + this.name.hashCode()) * 31 + this.signature.hashCode();
   }

   public final String toString() {
      Reflectable reflected = this.getReflected();
      // When the reflected form is this, a property named size prints as "property size (Kotlin
      // reflection is not available)".
      return reflected != this ? reflected.toString() : "property " + this.name + " (Kotlin reflection is not available)";
   }
}
