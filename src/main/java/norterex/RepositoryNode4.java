package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Base of repositories and groups; only the name is persisted here.
 */
public abstract class RepositoryNode4 implements Persistable {
  private String name;

  protected RepositoryNode4() {
  }

  public String getName() {
    return this.name;
  }

  public void setName(String name) {
    this.name = name;
  }

  @Override
  public void writeTo(@NotNull ValueWriter writer) throws DataException {
    writer.putString("name", this.name);
  }

  @Override
  public void readFrom(@NotNull ValueReader reader) throws DataException {
    this.name = reader.getString("name", (String)null);
  }
}
