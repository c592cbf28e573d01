/*
 * Operations that grant access to a PasswordStore and report back through a FlushingConsumer;
 * NO_OP just flushes each callback.
 */
package norterex;

public interface Hunk {
  Hunk NO_OP = new NoOpPasswordOperations();

  void ensureAccess(PasswordStore store, FlushingConsumer callback);

  void requestAccess(PasswordStore store, FlushingConsumer callback);

  void onPasswordChanged(String oldPassword, String newPassword, String seed);
}
