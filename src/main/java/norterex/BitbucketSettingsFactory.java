/*
 * Factory registered by BitbucketHosting.onChange; each create call returns a new
 * BitbucketSettings bound to the stored dictionary.
 */
package norterex;

class BitbucketSettingsFactory implements Creator {
  final BitbucketHosting provider;
  final EncryptedDictionary settingsLocation;

  BitbucketSettingsFactory(final BitbucketHosting provider, final EncryptedDictionary settingsLocation) {
    this.provider = provider;
    this.settingsLocation = settingsLocation;
  }

  @Override
  public Persistable create() {
    return new BitbucketSettings(settingsLocation);
  }
}
