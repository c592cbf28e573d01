package norterex;

/**
 * Runs the follow-up once the certificate password is saved.
 */
class TokenSaveCallback extends CompletionCallback {

  final TokenCheckCallback parent;

  TokenSaveCallback(TokenCheckCallback parent) {
    super();
    this.parent = parent;
  }

  @Override
  public void onComplete() {
    super.onComplete();

    parent.parent.runnable.run();
  }
}
