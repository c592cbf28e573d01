/*
 * Creator returning a new LogRootSettings whose root fields are both unset.
 */
package norterex;

final class LogRootSettingsFactory implements Creator {
  @Override
  public Persistable create() {
    return new LogRootSettings();
  }
}
