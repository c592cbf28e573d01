/*
 * Holds the fixed settings of a named remote: its location, an optional owner location, parent and
 * extra lists, a pruned flag and an optional source name. As a RemoteEntry2 it reports itself
 * inactive, returns itself as its settings and has no target, so getTarget always throws. The
 * lists are kept as passed in and exposed only through unmodifiable views, so later changes to the
 * caller's lists still show through those views.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RemoteRef extends RemoteEntry2 implements Describable2 {
  @Override
  public boolean isActive() {
    return false;
  }

  @Override
  public RemoteRef getSettings() {
    return this;
  }

  @Override
  public SvnRemoteEntry getTarget() {
    // A settings-only remote has no target, so every call raises RegistrationException.
    throw new RegistrationException();
  }

  private final RemoteLocation owner;
  private final List parents;
  private final List extras;
  private final boolean pruned;
  private final String sourceName;

  public RemoteRef(@NotNull String name, @NotNull RemoteLocation url, @Nullable RemoteLocation owner, @NotNull List parents, @NotNull List extras, boolean pruned, @Nullable String sourceName) {
    // The superclass receives name and url before the null checks below run, so a null value
    // reaches it first.
    super(name, url);
    if (name == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    if (url == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
    // owner (argument 2) and sourceName are nullable and so go unchecked.
    if (parents == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
    }
    if (extras == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
    }
    this.owner = owner;
    this.parents = parents;
    this.extras = extras;
    this.pruned = pruned;
    this.sourceName = sourceName;
  }

  /**
   * Returns the name of this remote.
   */
  @Override
  @NotNull
  public String getDescription() {
    String name = getName();
    if (name == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    return name;
  }

  @Nullable
  public RemoteLocation getOwner() {
    return owner;
  }

  /**
   * Returns an unmodifiable view of the parents.
   */
  @NotNull
  public List getParents() {
    List list = Collections.unmodifiableList(parents);
    if (list == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    return list;
  }

  /**
   * Returns an unmodifiable view of the extras.
   */
  @NotNull
  public List<CgRefSpec> getExtras() {
    List<CgRefSpec> list = Collections.unmodifiableList(extras);
    if (list == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    return list;
  }

  /**
   * Is this the conventional "origin" remote?
   */
  public boolean isOrigin() {
    // Exact, case-sensitive match on the name, so a remote named "Origin" does not count.
    return "origin".equals(getName());
  }

  /**
   * Is this one with pruned branches?
   */
  public boolean isPruned() {
    return pruned;
  }

  @Nullable
  String getSourceName() {
    return sourceName;
  }
}
