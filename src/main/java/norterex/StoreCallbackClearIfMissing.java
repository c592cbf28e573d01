/*
 * ChangeSink wrapper for StoredPassphrase.storePassword. On success it first drops the stored flag
 * if no phrase text is loaded, then passes success on; failure passes straight through.
 */
package norterex;

class StoreCallbackClearIfMissing extends ChangeSink
{
  final ChangeSink callback;
  final StoredPassphrase passphrase;

  StoreCallbackClearIfMissing(StoredPassphrase passphrase, ChangeSink callback)
  {
    this.passphrase = passphrase;
    this.callback = callback;
  }

  @Override
  public void onSuccess()
  {
    this.passphrase.clearStoredIfPhraseMissing();
    this.callback.onSuccess();
  }

  @Override
  public void onFailure()
  {
    this.callback.onFailure();
  }
}
