/*
 * Supplies the text of one table column: for each PushRefItem row it returns the id string of the
 * repository id, where ShortNameProvider uses the name instead.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Represents the full name of the repository in the table view.
 *
 */
class FullNameProvider extends TextColumn {
  final StashService parentSupport;

  FullNameProvider(StashService parentSupport, String name) {
    super( name );
    this.parentSupport = parentSupport;
  }

  public String getFullName( @NotNull PushRefItem item ) {
    if( item == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );
    } else {
      return item.getRef().getRepositoryId().getId();
    }
  }

  /**
   * Rows that are not PushRefItem raise ClassCastException at the cast.
   */
  @Override
  public String computeText( @NotNull Object o ) {
    if( o == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );
    } else {
      return getFullName( ( PushRefItem ) o );
    }
  }
}
