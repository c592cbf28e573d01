package norterex;

/**
 * Provides access to a set of files.
 */
public interface FileSource extends Persistable {

  /**
   * Display name of this file source.
   */
  String getName();

  FileList2 getFiles();

  boolean isActive();

}
