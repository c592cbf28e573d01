package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Represents the short version of the repository name in the table view.
 *
 */
class ShortNameProvider extends TextColumn {
  /**
   * Held only so the column can be built with its service, and never read by the column itself.
   */
  final StashService service;

  ShortNameProvider(StashService service, String name) {
    super( name );
    this.service = service;
  }

  public String getShortName( @NotNull PushRefItem item ) {
    if( item == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );
    } else {
      // The value is the short repository id, not the full one.
      return item.getRef().getRepositoryId().getName();
    }
  }

  @Override
  public String computeText( @NotNull Object o ) {
    if( o == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );
    } else {
      // Any non-PushRefItem row fails here with a ClassCastException.
      return getShortName( ( PushRefItem ) o );
    }
  }
}
