/*
 * An empty marker interface that extends Reflectable and adds nothing to it.
 */
package reflectable;

public interface ReflectableProperty extends Reflectable {
}
