package norterex;

import java.io.File;

/**
 * Checks whether a watch change spans a given file according to its depth.
 */
public class TouchChecker {
  public static boolean spans( FileChangeEvent change, File path ) {
    File changeFile = change.getFile();
    DepthLevel depth = change.getDepth();

    // EMPTY matches only the exact file, and IMMEDIATES also the file's direct parent. INFINITY
    // matches anything relativize can reach from the change; any other depth throws.
    if( depth == DepthLevel.EMPTY ) {
      return changeFile.equals( path );
    } else if( depth == DepthLevel.IMMEDIATES ) {
      return changeFile.equals( path )
          || changeFile.equals( path.getParentFile() );
    } else if( depth == DepthLevel.INFINITY ) {
      return PathUtils2.relativize( changeFile, path ) != null;
    } else {
      throw new RegistrationException();
    }
  }
}
