/*
 * A FileApplier that only records each file it is given, in the caller-supplied collection.
 */
package norterex;

import java.io.File;
import java.util.Collection;

import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.treewalk.WorkingTreeOptions2;

class CollectingFileApplier
  implements FileApplier
{
  private final Collection<File> files;

  public CollectingFileApplier(final Collection<File> files)
  {
    this.files = files;
  }

  @Override
  public void applyTo(final Repository repository, final WorkingTreeOptions2 options, final RepoPolicy policy, final File file, final EolAttributeReader attributes, final CommitHash oid) {
    // Every argument except the file is ignored, so nothing on disk is touched.
    this.files.add(file);
  }
}
