package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The id that NorteRex stores for a remote in the Git config (remote.NAME.norterexID); it names
 * the remote's review refs.
 */
public final class NorteRexId {

  private final String id;

  public NorteRexId(@NotNull String id) {
    this.id = id;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof NorteRexId && id.equals(((NorteRexId) o).id);
  }

  @Override
  public int hashCode() {
    return id.hashCode();
  }

  @Override
  public String toString() {
    return id;
  }
}
