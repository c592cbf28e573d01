package norterex;

class PushDataFactory implements Factory {
  final Credentials config;
  final StashService support;

  PushDataFactory(StashService support, Credentials config) {
    this.support = support;
    this.config = config;
  }

  @Override
  public Settings2 create() {
    // Each call returns a new settings object bound to the same credentials.
    return new StashSettings(config );
  }
}
