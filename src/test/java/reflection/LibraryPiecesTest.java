/*
 * Exercises the reference and lambda base classes through small test subclasses, checking
 * equality, hash codes, arity and the text that toString gives without Kotlin reflection, then a
 * view model's cleanup and BiometricResults' result check.
 */
package reflection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import kotlin.jvm.functions.Function1;

import org.junit.Test;

import viewmodel.MapViewModel;

import vpn.BiometricResults;

/**
 * The library pieces that a caller subclasses or calls.
 */
public class LibraryPiecesTest {
   static final class Reference extends FunctionReference {
      Reference(int arity, Object receiver, String name) {
         // The owner is String, the signature is the name plus ()V and the last two arguments are
         // 0, so instances vary only in arity, receiver and name.
         super(arity, receiver, String.class, name, name + "()V", 0, 0);
      }
   }

   static final class Property extends PropertyReference {
      Property(Object receiver, String name) {
         // The owner is String and the signature get plus the name plus ()I, so only the receiver
         // and name vary.
         super(receiver, String.class, name, "get" + name + "()I");
      }

      @Override
      public Property computeReflected() {
         return this;
      }
   }

   static final class Length extends LambdaImpl implements Function1<String, Integer> {
      Length() {
         // Arity 1 matches Function1's single argument.
         super(1);
      }

      @Override
      public Integer invoke(String value) {
         return value.length();
      }
   }

   @Test
   public void functionReferencesAreEqualByOwnerNameSignatureArityAndReceiver() {
      Reference reference = new Reference(1, "a", "trim");
      // References built from equal arguments are equal and hash alike.
      assertEquals(reference, new Reference(1, "a", "trim"));
      assertEquals(reference.hashCode(), new Reference(1, "a", "trim").hashCode());
      // A different receiver, arity or owner class each breaks equality.
      assertNotEquals(reference, new Reference(1, "b", "trim"));
      assertNotEquals(reference, new Reference(2, "a", "trim"));
      assertNotEquals(reference, new FunctionReference(1, "a", Integer.class, "trim", "trim()V", 0, 0) { });
      assertEquals(2, new Reference(2, "a", "trim").getArity());
      assertEquals("function trim (Kotlin reflection is not available)", reference.toString());
      // A reference named <init> prints as constructor, without a name.
      assertEquals("constructor (Kotlin reflection is not available)", new Reference(0, "a", "<init>").toString());
   }

   @Test
   public void propertyReferencesAreEqualByOwnerNameSignatureAndReceiver() {
      Property property = new Property("a", "length");
      assertEquals(property, new Property("a", "length"));
      // The receiver doesn't enter the hash: receivers a and b hash alike yet the references are
      // unequal.
      assertEquals(property.hashCode(), new Property("b", "length").hashCode());
      assertNotEquals(property, new Property("b", "length"));
      assertNotEquals(property, new Property("a", "size"));
      assertEquals("property length (Kotlin reflection is not available)", property.toString());
   }

   @Test
   public void lambdasPrintTheirFunctionType() {
      // toString spells out the function type with fully qualified argument and result types.
      assertEquals("Function1<java.lang.String, java.lang.Integer>", new Length().toString());
      assertEquals(1, new Length().getArity());
   }

   @Test
   public void viewModelAndBiometricResults() {
      MapViewModel model = (MapViewModel) MapViewModel.DEFAULT_SPEC.create();
      // After onCleared the model's store has size 0 and its first slot is null.
      model.onCleared();
      assertEquals(0, model.values.size);
      assertTrue(model.values.slots[0] == null);
      // consumeResult accepts null but throws ClassCastException for a String.
      BiometricResults.consumeResult(null);
      assertThrows(ClassCastException.class, () -> BiometricResults.consumeResult("result"));
   }
}
