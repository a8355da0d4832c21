/*
 * An empty marker interface; it declares no methods for implementers.
 */
package reflectable;

public interface Reflectable {
}
