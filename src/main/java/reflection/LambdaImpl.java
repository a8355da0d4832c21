/*
 * Base for lambda objects with a fixed arity. toString prints the first generic interface,
 * dropping the 21-character "kotlin.jvm.functions." prefix, so
 * "kotlin.jvm.functions.Function1<...>" becomes "Function1<...>".
 */
package reflection;

import java.io.Serializable;

public abstract class LambdaImpl implements Arity, Serializable {
   public final int arity;

   public LambdaImpl(int arity) {
      this.arity = arity;
   }

   public final int getArity() {
      return this.arity;
   }

   public final String toString() {
      String rendered = this.getClass().getGenericInterfaces()[0].toString();
      String result = rendered;
      if (rendered.startsWith("kotlin.jvm.functions.")) {
         result = rendered.substring(21);
      }

      Checks.expressionValue(result, "renderLambdaToString(...)");
      return result;
   }
}
