/*
 * getServer and getLabel forward to the wrapped location and throw IllegalStateException instead
 * of passing on a null result.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Wraps a repository location together with its nesting level in the repository list.
 *
 */
class PushRefItem implements Row2 {
  private final RepositoryLocation ref;
  /**
   * Nesting level; the levels CommitListLoader hands to wrapRows are 0 for the user's repositories
   * and 1 for project repositories.
   */
  private final int index;

  /**
   * Only ref is checked; any int index is accepted, including a negative one.
   */
  PushRefItem( @NotNull RepositoryLocation ref, int index ) {
    if( ref == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );
    } else {
      this.ref = ref;
      this.index = index;
    }
  }

  @Override
  @NotNull
  public RemoteLocation getServer() {
    RemoteLocation server = ref.getServer();
    if( server == null ) {
      throw new IllegalStateException( String.format( "@NotNull method must not return null" ) );
    } else {
      return server;
    }
  }

  @Override
  @NotNull
  public String getLabel() {
    String label = ref.getLabel();
    if( label == null ) {
      throw new IllegalStateException( String.format( "@NotNull method must not return null" ) );
    } else {
      return label;
    }
  }

  public RepositoryLocation getRef() {
    return ref;
  }

  public int getIndex() {
    return index;
  }
}
