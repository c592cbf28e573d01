/*
 * Each create call returns a new StashSettings built on the EncryptedDictionary given at
 * construction, so all instances share that dictionary.
 */
package norterex;

class PushDataFactory implements Creator {
  final EncryptedDictionary config;
  final StashService support;

  PushDataFactory(StashService support, EncryptedDictionary config) {
    this.support = support;
    this.config = config;
  }

  @Override
  public Persistable create() {
    return new StashSettings(config );
  }
}
