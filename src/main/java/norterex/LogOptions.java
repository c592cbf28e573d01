/*
 * Holds the Log's display flags for local branches, remote branches and stashes, plus an optional
 * commit filter, all fixed at construction. The meta-refs flag is class-wide instead. It is read
 * from ShowMetaRefsProp once when the class loads, so every instance reports the same value and
 * later property changes are not seen.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

import org.jetbrains.annotations.Nullable;

public class LogOptions
{
  public static final boolean showMetaRefs;

  static
  {
    showMetaRefs = new @QPropDescB( key = "log.showMetaRefs", def = false,
             desc = "Usually you don't want to see meta refs \\(.git\\/refs\\/meta\\) in the Log as they " +
                 "are only internally used by Git tools, like NorteRex. Set to `true` to display them anyway." ) ShowMetaRefsProp().getValue();
  }

  private final boolean showRemote;
  private final boolean showLocal;
  private final boolean showStashes;
  private final CommitPredicate filter;

  public LogOptions(boolean showLocal, boolean showRemote, boolean showStashes,
	 @Nullable
	 CommitPredicate filter)
  {
    this.showLocal = showLocal;
    this.showRemote = showRemote;
    this.showStashes = showStashes;
    this.filter = filter;
  }

  public boolean isShowRemote()
  {
    return showRemote;
  }

  public boolean isShowLocal()
  {
    return showLocal;
  }

  public boolean isShowStashes()
  {
    return showStashes;
  }

  public boolean isShowMetaRefs()
  {
    return showMetaRefs;
  }

  @Nullable
  public CommitPredicate getFilter()
  {
    return filter;
  }
}
