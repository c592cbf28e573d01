/*
 * Wraps another throwable as its cause through WrappedException.
 */
package norterex;

public class ModelException extends WrappedException {
   public ModelException(Throwable cause) {
      super(cause);
   }
}
