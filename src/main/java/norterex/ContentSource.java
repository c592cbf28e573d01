/*
 * Supplies the repository, path and paired streams for one comparison.
 */
package norterex;

public interface ContentSource {

  RepositoryRoot getFile();

  UnixPath getCommit();

  FileStreams getStreams( RepositoryFileAccess mergeCommand ) throws NorteRexException;
}
