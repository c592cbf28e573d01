/*
 * Holds at most one SVNRepository session per instance. The session is created from the remote on
 * the first getRepository call and moved to each requested URL, so a shared holder always points
 * at the URL of its latest call. closeRepository ends the session if one was opened.
 */
package norterex;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.io.SVNRepository;

class RepositoryHolder {
   private final SvnRemote svnLocation;
   private SVNRepository repository;

   public RepositoryHolder(@NotNull SvnRemote svnLocation) {
      this.svnLocation = svnLocation;
   }

   @NotNull
   public SVNRepository getRepository(@NotNull SvnUrl url) {
      if(repository == null) {
         repository = createRepository();
      }

      setLocation(repository, url);
      return repository;
   }

   @SneakyThrows
   private static void setLocation(@NotNull SVNRepository repository, @NotNull SvnUrl url) {
      try {
         repository.setLocation(url.getSvnUrl(), false);
      } catch (SVNException e) {
         throw GitException.wrap(e);
      }
   }

   @NotNull
   private SVNRepository createRepository() {
      SVNRepository repo = svnLocation.getRepositoryUnchecked();
      return repo;
   }

   public void closeRepository() {
      if(repository != null) {
         repository.closeSession();
      }

   }
}
