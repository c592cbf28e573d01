/*
 * Holds three arrays and an enabled flag in final fields, keeping the caller's arrays without
 * copying them. Only the flag has a getter.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class LinesChangedEvent {

  private final String[] names;

  private final int[] codes;

  private final String[] keywords;

  private final boolean enabled;

  public LinesChangedEvent( @NotNull String[] names, @NotNull int[] codes, @NotNull String[] keywords,
                            boolean enabled ) {
    this.names = names;
    this.codes = codes;
    this.keywords = keywords;
    this.enabled = enabled;
  }

  public boolean isEnabled() {
    return enabled;
  }

}
