/*
 * ChangeSink wrapper for StoredPassphrase.requestPassword. Success marks the passphrase as stored
 * before notifying the wrapped callback; failure is passed on unchanged.
 */
package norterex;

class StoreCallbackStored extends ChangeSink
{
  final ChangeSink callback;
  final StoredPassphrase passphrase;

  StoreCallbackStored(StoredPassphrase passphrase, ChangeSink callback)
  {
    this.passphrase = passphrase;
    this.callback = callback;
  }

  @Override
  public void onSuccess()
  {
    this.passphrase.stored = true;
    this.callback.onSuccess();
  }

  @Override
  public void onFailure()
  {
    this.callback.onFailure();
  }
}
