package norterex;

/**
 * A checked failure of a wait; its message becomes the reason text shown when a comment cannot be
 * revealed.
 */
final class WaitFailedException extends Exception {
   WaitFailedException(String message) {
      super(message);
   }
}
