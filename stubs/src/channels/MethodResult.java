// Stand-in for Flutter's Android embedding, which no registry here serves (see README).
package channels;

/**
 * The answer to one method call: exactly one of these is called.
 */
public interface MethodResult {
   void success(Object result);

   void error(String code, String message, Object details);

   void notImplemented();
}
