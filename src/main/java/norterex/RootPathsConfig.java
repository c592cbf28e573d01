package norterex;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * The settings of a project: the root directories of its repositories, stored as a list of paths.
 */
public class RootPathsConfig implements Persistable {

  private FileList2 rootPaths = new FileList2(new ArrayList());

  @NotNull
  public FileList2 getRootPaths() {
    return rootPaths;
  }

  @Override
  public void writeTo(@NotNull ValueWriter writer) throws DataException {
    FileList2.save(writer, "roots", rootPaths);
  }

  @Override
  public void readFrom(@NotNull ValueReader reader) throws DataException {
    rootPaths = FileList2.load(reader, "roots");
  }
}
