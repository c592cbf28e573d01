/*
 * Holds the view's filter flags and display style, exposes them through the Options getters, and
 * saves them through Persistable under fixed keys. The style is 0 for automatic, 1 for tree and 2
 * for flat, and the tree and flat checks read it directly. copyFrom and copyTo move the same
 * stored fields between instances but treat the show-staged flag differently.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ViewOptions implements Persistable, Options
{
  private boolean recursive = true;
  private boolean fromSubmodules = true;
  private boolean ignoredFiles;
  private boolean renameSources;
  private boolean skipped;
  /**
   * Starts true in each new instance; writeTo and readFrom leave it out, so only the setter and
   * copyFrom change it.
   */
  private boolean unchangedAssumedFlag = true;
  private boolean unversionedFiles = true;
  private boolean unchangedFiles;
  private boolean unchangedAssumed;
  /**
   * The setters only ever store 0, 1 or 2, but readFrom can load any int that was stored.
   */
  private int style = 0;

  public ViewOptions()
  {
  }

  public boolean isRecursive()
  {
    return recursive;
  }

  public void setRecursive( boolean recursive )
  {
    this.recursive = recursive;
  }

  public boolean isFromSubmodules()
  {
    return fromSubmodules;
  }

  public void setFromSubmodules( boolean fromSubmodules )
  {
    this.fromSubmodules = fromSubmodules;
  }

  @Override
  public boolean isShowIgnored()
  {
    return ignoredFiles;
  }

  public void setIgnoredFiles( boolean ignoredFiles )
  {
    this.ignoredFiles = ignoredFiles;
  }

  @Override
  public boolean isShowRenameSources()
  {
    return renameSources;
  }

  public void setRenameSources( boolean renameSources )
  {
    this.renameSources = renameSources;
  }

  @Override
  public boolean isShowSkipped()
  {
    return skipped;
  }

  public void setSkipped( boolean skipped )
  {
    this.skipped = skipped;
  }

  /**
   * The flag that is never stored: it serves the filter as the show-staged option.
   */
  @Override
  public boolean isShowStaged()
  {
    return unchangedAssumedFlag;
  }

  public void setShowStaged( boolean unchangedAssumedFlag )
  {
    this.unchangedAssumedFlag = unchangedAssumedFlag;
  }

  @Override
  public boolean isShowUnversioned()
  {
    return unversionedFiles;
  }

  public void setUnversionedFiles( boolean unversionedFiles )
  {
    this.unversionedFiles = unversionedFiles;
  }

  @Override
  public boolean isShowUnchanged()
  {
    return unchangedFiles;
  }

  public void setUnchangedFiles( boolean unchangedFiles )
  {
    this.unchangedFiles = unchangedFiles;
  }

  @Override
  public boolean isShowUnchangedAssumed()
  {
    return unchangedAssumed;
  }

  /**
   * Sets unchangedAssumed, which isShowUnchangedAssumed returns.
   */
  public void setShowUnchangedAssumed( boolean unchangedAssumed )
  {
    this.unchangedAssumed = unchangedAssumed;
  }

  public void copyFrom( @NotNull ViewOptions options )
  {
    recursive = options.recursive;
    fromSubmodules = options.fromSubmodules;
    ignoredFiles = options.ignoredFiles;
    renameSources = options.renameSources;
    skipped = options.skipped;
    // Set to true instead of copied, so the source's show-staged setting does not carry over.
    unchangedAssumedFlag = true;
    unversionedFiles = options.unversionedFiles;
    unchangedFiles = options.unchangedFiles;
    unchangedAssumed = options.unchangedAssumed;
    style = options.style;
  }

  public void copyTo( @NotNull ViewOptions options )
  {
    // Copies every stored field to the target; the target's show-staged flag keeps its own value.
    options.recursive = recursive;
    options.fromSubmodules = fromSubmodules;
    options.ignoredFiles = ignoredFiles;
    options.renameSources = renameSources;
    options.skipped = skipped;
    options.unversionedFiles = unversionedFiles;
    options.unchangedFiles = unchangedFiles;
    options.unchangedAssumed = unchangedAssumed;
    options.style = style;
  }

  public int getStyle()
  {
    return style;
  }

  public boolean isStyleAuto()
  {
    // Any value other than 1 or 2 counts as automatic, so a stored 3 behaves like 0 here while
    // getStyle still returns 3.
    return style != 1 && style != 2;
  }

  /**
   * Tree style (index versus HEAD): only changes are shown and the show options do not apply.
   */
  @Override
  public boolean isIndexAnchor()
  {
    return style == 1;
  }

  /**
   * Flat style (working tree versus index): changes that stand only in the index are hidden.
   */
  @Override
  public boolean isIndexOnlyNodeHidden()
  {
    return style == 2;
  }

  public void resetStyle()
  {
    // Returns to automatic, the same style a fresh instance has.
    this.style = 0;
  }

  public void setStyleTree()
  {
    style = 1;
  }

  public void setStyleFlat()
  {
    style = 2;
  }

  @Override
  public void writeTo( @NotNull ValueWriter writer )
  {
    // Every key but style starts with "view"; readFrom must use the same keys to get the values
    // back.
    writer.putBoolean( "viewRecursive", recursive );
    writer.putBoolean( "viewFromSubmodules", fromSubmodules );
    writer.putBoolean( "viewIgnoredFiles", ignoredFiles );
    writer.putBoolean( "viewRenameSources", renameSources );
    writer.putBoolean( "viewSkipped", skipped );
    writer.putBoolean( "viewUnversionedFiles", unversionedFiles );
    writer.putBoolean( "viewUnchangedFiles", unchangedFiles );
    writer.putBoolean( "viewUnchangedAssumed", unchangedAssumed );
    // Written as the raw int, so 1 and 2 bring back tree and flat on reading.
    writer.putInt( "style", style );
  }

  @Override
  public void readFrom( @NotNull ValueReader reader ) throws DataException
  {
    // Each current value serves as the default, so a key missing from storage leaves its field
    // unchanged; for example, a fresh instance keeps recursive true.
    recursive = reader.getBoolean( "viewRecursive", recursive );
    fromSubmodules = reader.getBoolean( "viewFromSubmodules", fromSubmodules );
    ignoredFiles = reader.getBoolean( "viewIgnoredFiles", ignoredFiles );
    renameSources = reader.getBoolean( "viewRenameSources", renameSources );
    skipped = reader.getBoolean( "viewSkipped", skipped );
    unversionedFiles = reader.getBoolean( "viewUnversionedFiles", unversionedFiles );
    unchangedFiles = reader.getBoolean( "viewUnchangedFiles", unchangedFiles );
    unchangedAssumed = reader.getBoolean( "viewUnchangedAssumed", unchangedAssumed );
    style = reader.getInt( "style", style );
  }
}
