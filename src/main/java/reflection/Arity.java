/*
 * Marks a function-like object that reports how many parameters it takes.
 */
package reflection;

import common.FunctionLike;

public interface Arity extends FunctionLike {
   int getArity();
}
