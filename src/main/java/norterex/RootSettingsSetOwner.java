/*
 * Lets code obtain the RootSettingsSet that an object holds.
 */
package norterex;

public interface RootSettingsSetOwner {

  RootSettingsSet getRootSettingsSet();

}
