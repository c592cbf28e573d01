package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Category keys whose equality and hash code depend only on the url; the name is a display label.
 */
public class RefCategory3 implements NodeKey
{
  public static final RefCategory3 COMMITS             = new RefCategory3("Commits", "commits://", false);
  public static final RefCategory3 FEATURES            = new RefCategory3("Features", "flow-features://", false);
  public static final RefCategory3 HOTFIXES            = new RefCategory3("Hotfixes", "flow-hotfixes://", false);
  public static final RefCategory3 RELEASES            = new RefCategory3("Releases", "flow-releases://", false);
  public static final RefCategory3 SUPPORTS            = new RefCategory3("Supports", "flow-supports://", false);
  public static final RefCategory3 INSIGNIFICANT_MERGES = new RefCategory3("Insignificant Merges", "insignificant-merges://", false);
  public static final RefCategory3 LOCAL_BRANCHES      = new RefCategory3("Local Branches", "local-branches://", false);
  /**
   * The url prefix differs from the constant name. Equality uses the url, so keep the two in step
   * when persisting.
   */
  public static final RefCategory3 RECYCLABLE_COMMITS  = new RefCategory3("Recyclable Commits", "lost-heads://", false);
  public static final RefCategory3 META_REFS           = new RefCategory3("Meta Refs", "meta-refs://", false);
  public static final RefCategory3 OTHER_REFS          = new RefCategory3("Other Refs", "others://", false);

  /**
   * STASHES is the only built-in category marked stash-only, which puts it in the extended roots
   * in applyRefs.
   */
  public static final RefCategory3 STASHES             = new RefCategory3("Stashes", "stashes://", true);

  public static final RefCategory3 LOCAL_TAGS          = new RefCategory3("Local Tags", "local-tags://", false);

  public static  RefCategory3 create(@NotNull String name, @NotNull String url, boolean stashOnly)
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
     return new RefCategory3(name, url, stashOnly);
  }

  private final String name;
  private final String url;
  private final boolean stashOnly;

  private RefCategory3(@NotNull String name, @NotNull String url, boolean stashOnly)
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
     // Requires an exact class match, so a subclass instance never equals a base instance even
     // when the urls match.
     if (obj != null && obj.getClass() == this.getClass())
     {
        RefCategory3 rkey = (RefCategory3)obj;
        return Objects.equals(this.url, rkey.url);
     }
     return false;
  }

  public boolean isStashOnly()
  {
     return stashOnly;
  }
}
