package reflection;

/**
 * The class that owns a callable reference.
 */
public interface OwnerClass {
}
