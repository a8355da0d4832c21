package functions;

/**
 * Work that gives a value, run by RunnableTask.
 */
public interface Callback {
   Object call();
}
