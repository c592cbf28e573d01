/*
 * Builds, from a JGit repository, a spec resolver context and, for a non-bare repository, a
 * wrapped git-svn repository that close releases.
 */
package norterex;

import lombok.SneakyThrows;
import org.eclipse.jgit.lib.Repository;

class RepositoryAccessImpl implements RepositoryAccess3 {

  private final GitSvnMetadataCodec resolverContext;
  private final GitSvnRepository git;

  @SneakyThrows
  public RepositoryAccessImpl(
    Repository gitDir,
    GitConfigReader configReader
  ) {
    RepoPaths customPaths = RepoPaths.forWorkTree(gitDir.getDirectory().getParentFile());
    // The parent of the repository directory is treated as the work tree, and without its svn
    // directory the context is null, which resolve passes on as is.
    resolverContext = customPaths.getSvnDir().isDirectory() ? new GitSvnMetadataCodec() : null;
    try {
      // A bare repository gets no GitSvnRepository, and close then has nothing to release.
      git = !gitDir.isBare()
          ? GitSvnRepository.wrap(gitDir, RemoteSessionHandler.DEFAULT, new FileSystemProbe(configReader))
          : null;
    } catch (Exception e) {
      // Any failure while wrapping is rethrown as NorteRexException, which SneakyThrows lets
      // escape the constructor unchecked.
      throw new NorteRexException(e);
    }
  }

  @Override
  public BlockSplit resolve(String spec) {
    return ObjectResolver.splitMessage(spec, resolverContext);
  }

  @Override
  public void close() {
    if (git != null) {
      git.close();
    }
  }
}
