/*
 * Ends the certificate-only branch by running the action wrapped in the originating
 * ConnectionCheckRunnable.
 */
package norterex;

class TokenSaveCallback extends ChangeSink {

  final TokenCheckCallback parent;

  TokenSaveCallback(TokenCheckCallback parent) {
    super();
    this.parent = parent;
  }

  @Override
  public void onSuccess() {
    super.onSuccess();

    parent.parent.runnable.run();
  }
}
