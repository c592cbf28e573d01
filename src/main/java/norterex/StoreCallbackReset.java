package norterex;

/**
 * Used when clearing: on success the stored flag is dropped before success is passed on.
 */
class StoreCallbackReset extends ChangeSink
{
  final ChangeSink callback;
  final StoredPassphrase passphrase;

  StoreCallbackReset(StoredPassphrase passphrase, ChangeSink callback)
  {
    this.passphrase = passphrase;
    this.callback = callback;
  }

  @Override
  public void onSuccess()
  {
    this.passphrase.stored = false;
    this.callback.onSuccess();
  }

  @Override
  public void onFailure()
  {
    this.callback.onFailure();
  }
}
