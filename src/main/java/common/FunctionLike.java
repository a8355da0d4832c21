/*
 * Declares an empty marker interface; implementing it adds no methods.
 */
package common;

public interface FunctionLike {
}
