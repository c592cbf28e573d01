package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class LogRefCategory implements NodeKey
{
  public static final LogRefCategory COMMITS             = new LogRefCategory("Commits", "commits://", false);
  public static final LogRefCategory FEATURES            = new LogRefCategory("Features", "flow-features://", false);
  public static final LogRefCategory HOTFIXES            = new LogRefCategory("Hotfixes", "flow-hotfixes://", false);
  public static final LogRefCategory RELEASES            = new LogRefCategory("Releases", "flow-releases://", false);
  public static final LogRefCategory SUPPORTS            = new LogRefCategory("Supports", "flow-supports://", false);
  public static final LogRefCategory INSIGNIFICANT_MERGES = new LogRefCategory("Insignificant Merges", "insignificant-merges://", false);
  public static final LogRefCategory LOCAL_BRANCHES      = new LogRefCategory("Local Branches", "local-branches://", false);
  public static final LogRefCategory RECYCLABLE_COMMITS  = new LogRefCategory("Recyclable Commits", "lost-heads://", false);
  public static final LogRefCategory META_REFS           = new LogRefCategory("Meta Refs", "meta-refs://", false);
  public static final LogRefCategory OTHER_REFS          = new LogRefCategory("Other Refs", "others://", false);

  public static final LogRefCategory STASHES             = new LogRefCategory("Stashes", "stashes://", true);

  public static final LogRefCategory LOCAL_TAGS          = new LogRefCategory("Local Tags", "local-tags://", false);

  /**
   * Each call makes a new instance; one with the URL of a constant equals that constant, but code
   * comparing by reference, as LogRefs does for several constants, still tells them apart.
   */
  public static  LogRefCategory create(@NotNull String name, @NotNull String url, boolean stashOnly)
  {
     //noinspection ConstantConditions
     if (name == null)
     {
        throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
     }
     //noinspection ConstantConditions
     if (url == null)
     {
        throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
     }
     return new LogRefCategory(name, url, stashOnly);
  }

  private final String name;
  private final String url;
  private final boolean stashOnly;

  private LogRefCategory(@NotNull String name, @NotNull String url, boolean stashOnly)
  {
     //noinspection ConstantConditions
     if (name == null)
     {
        throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
     }
     //noinspection ConstantConditions
     if (url == null)
     {
        throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
     }
     this.name = name;
     this.url = url;
     this.stashOnly = stashOnly;
  }

  @Override
  public String getName()
  {
     return this.name;
  }

  @Override
  public String getUri()
  {
     return this.url;
  }

  @Override
  public final String toString()
  {
     return this.getUri();
  }

  @Override
  public final int hashCode()
  {
     return this.url.hashCode();
  }

  @Override
  public final boolean equals(Object obj)
  {
     // The exact runtime class must match, not just a common supertype.
     if (obj != null && obj.getClass() == this.getClass())
     {
        LogRefCategory rkey = (LogRefCategory)obj;
        return Objects.equals(this.url, rkey.url);
     }
     return false;
  }

  public boolean isStashOnly()
  {
     return stashOnly;
  }
}
