/*
 * Hunk that grants nothing: both access requests flush their callback at once, and password
 * changes are ignored.
 */
package norterex;

final class NoOpPasswordOperations implements Hunk {
  NoOpPasswordOperations() {
  }

  @Override
  public void ensureAccess(PasswordStore store, FlushingConsumer callback) {
    callback.flush();
  }

  @Override
  public void requestAccess(PasswordStore store, FlushingConsumer callback) {
    callback.flush();
  }

  @Override
  public void onPasswordChanged(String oldPassword, String newPassword, String seed) {
  }
}
