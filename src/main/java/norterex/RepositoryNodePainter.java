/*
 * Renders repository tree rows: resolveStyle picks the row icon, paintNode writes the label, and
 * paintTooltip fills the hover text. The payload is the node's getRepository value. When it is
 * present, the subclass hooks styleFor, hasDetails and paintDetails take part and can override the
 * status-based default rendering. resolveStyle returns one reusable LayerGroup and mutates it on
 * each call. Repository status is looked up in statusSource by the repository's absolute
 * directory, and settings and icons are loaded once in the static initializer.
 */
package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RepositoryNodePainter<T> {
  /**
   * Setting values are read once when the class loads, so later changes to the properties are not
   * seen by painters.
   */
  private static final String favoriteSuffix;
  private static final boolean showPath;
  private static final PathPrefixMap pathFormatter;
  private static final Drawable plainStyle;
  private static final Drawable dimStyle;
  private static final Drawable changedStyle;
  private static final Drawable incomingStyle;
  private static final Drawable outgoingStyle;
  private static final Drawable bothStyle;
  /**
   * Composite with plainStyle as its base, mutated and returned by resolveStyle, so callers always
   * receive this same object. labelCell holds the main icon and boldCell the ahead/behind overlay.
   */
  private final LayerGroup rowCell;
  private final Slot labelCell;
  private final Slot boldCell;
  protected final FileStatusSource statusSource;

  protected abstract Drawable styleFor(T o, @Nullable Repository repository, @NotNull RepositoryTreeNode node, NodeCommand command);

  protected abstract boolean hasDetails(T o, NodeCommand command, @Nullable Repository repository, TextAttributes c);

  protected abstract void paintDetails(T o, @Nullable Repository repository, TextAttributes c);

  protected RepositoryNodePainter(@NotNull final FileStatusSource t) {
    super();
    if (t == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    this.statusSource = t;
    this.rowCell = LayerGroup.create(RepositoryNodePainter.plainStyle, 0, 0);
    this.labelCell = this.rowCell.addSlot();
    this.boldCell = this.rowCell.addSlot();
  }

  @Nullable
  public final Drawable resolveStyle(final RepositoryTreeNode node, final NodeCommand command) {
    final Repository fileResource = node.asRepository();
    boolean value = false;
    if (fileResource != null) {
      value = this.statusSource.isTracked(fileResource.getAbsoluteDirectory());
    }
    // While statusSource tracks the repository's directory, the refreshing icon wins over any
    // payload style, with the overlay hidden and full opacity.
    if (value) {
      this.labelCell.setElement(new ImageDrawable(IconRegistry.getRefreshing13Icon()));
      this.boldCell.setVisible(false);
      this.rowCell.setAlpha(255);
      return this.rowCell;
    }
    final T payload = (T) this.getPayload(node);
    // A non-null payload style is returned as is. A null style falls through to the status-based
    // icon.
    if (payload != null) {
      final Drawable styleFor = this.styleFor(payload, fileResource, node, command);
      if (styleFor != null) {
        return styleFor;
      }
    }
    if (fileResource != null) {
      final FileStatus4 statusFor = this.statusSource.getStatus(fileResource.getAbsoluteDirectory(), false);
      // Modified repositories get changedStyle. Otherwise visible repositories get plainStyle and
      // hidden ones get dimStyle.
      this.labelCell.setElement((statusFor != null && statusFor.isModified()) ? RepositoryNodePainter.changedStyle : (fileResource.isVisible() ? RepositoryNodePainter.plainStyle : RepositoryNodePainter.dimStyle));
      // Ahead commits mean outgoing, while behind commits or a staged status mean incoming.
      this.applyCountStyle(statusFor != null && statusFor.getAheadCount() > 0, statusFor != null && (statusFor.getBehindCount() > 0 || statusFor.isStaged()), this.boldCell);
      // Hidden repositories are drawn at half opacity (128 of 255).
      this.rowCell.setAlpha(fileResource.isVisible() ? 255 : 128);
      return this.rowCell;
    }
    // Group nodes and all other nodes without a repository get no icon.
    if (node.asGroup() != null) {
      return null;
    }
    return null;
  }

  /**
   * For repository nodes, a non-null map entry selects the first label branch. If the payload's
   * hasDetails then reports true, the path is appended and the method returns, skipping the status
   * text and the final hasDetails call. The parameter b is compared with isGit, so the VCS kind is
   * written only when it differs from b.
   */
  public final void paintNode(final RepositoryTreeNode node, final NodeCommand command, final TextAttributes c, final Map map, final boolean b) {
    final String name = node.getName();
    final T payload = (T) this.getPayload(node);
    final RepositoryNode4 resource = node.getResource();
    if (resource instanceof Repository) {
      final Repository repository = (Repository) resource;
      if (map.get(repository) != null) {
        if (this.isVisible(node, true)) {
          c.setText(name);
        } else {
          c.setLinkData(name);
        }
        this.paintFavorite(repository, c);
        if (payload != null && this.hasDetails(payload, command, repository, c)) {
          this.paintPath(c, repository);
          return;
        }
      } else {
        if (repository.isVisible()) {
          c.setTooltip(name);
        } else {
          c.setLinkData(name);
        }
        this.paintFavorite(repository, c);
      }
      c.setForeground(Themes.info);
      c.setLinkData(" ");
      final FileStatus4 statusFor = this.statusSource.getStatus(repository.getAbsoluteDirectory(), false);
      // A conflicted status shows "<bare>". Otherwise a non-null error message appears in
      // parentheses, and an empty one shows as "(?)".
      final boolean b2 = statusFor != null && statusFor.isConflicted();
      final String errorMessage = (statusFor != null) ? statusFor.getErrorMessage() : null;
      if (b2) {
        c.setLinkData("<bare>");
      } else if (errorMessage != null) {
        c.setLinkData("(");
        if (errorMessage.length() > 0) {
          c.setLinkData(errorMessage);
        } else {
          c.setLinkData("?");
        }
        c.setLinkData(")");
      }
      // With b true, a Git repository adds nothing and an Hg repository adds " Hg".
      if (repository.isGit() != b) {
        c.setLinkData(repository.isGit() ? " Git" : " Hg");
      }
      this.paintPath(c, repository);
    } else {
      this.paintLabel(name, payload, this.isVisible(node, false), c);
    }
    // The return value is ignored here. A repository node whose first hasDetails call returned
    // false gets a second call at this point.
    if (payload != null) {
      this.hasDetails(payload, command, (Repository) null, c);
    }
  }

  /**
   * b chooses setText over setLinkData. The parameter o is not used in this implementation.
   */
  protected void paintLabel(final String linkData, final Object o, final boolean b, final TextAttributes c) {
    if (b) {
      c.setText(linkData);
    } else {
      c.setLinkData(linkData);
    }
  }

  /**
   * A payload hands the whole tooltip to paintDetails. Otherwise only repository nodes get one: a
   * local-changes notice when modified, the VCS type and tilde-shortened path, the status error
   * message under a Branch key, and the incoming and outgoing commit counts.
   */
  public final void paintTooltip(final RepositoryTreeNode node, final TextAttributes c) {
    final T payload = (T) this.getPayload(node);
    final Repository fileResource = node.asRepository();
    if (payload != null) {
      this.paintDetails(payload, fileResource, c);
      return;
    }
    if (fileResource == null) {
      return;
    }
    final FileStatus4 statusFor = this.statusSource.getStatus(fileResource.getAbsoluteDirectory(), false);
    if (statusFor != null && statusFor.isModified()) {
      c.setText("Changed locally");
      c.setLinkData(", open repository for details");
      c.ensureTrailingNewlines(1);
    }
    MultiLineTooltip.writeKey(fileResource.isGit() ? "Git Repository" : "Hg Repository", c);
    c.setLinkData(PathPrefixMap.withTilde().toLocalPath(fileResource.getAbsoluteDirectory().getAbsolutePath()));
    if (statusFor != null) {
      final String errorMessage = statusFor.getErrorMessage();
      if (errorMessage != null) {
        c.ensureTrailingNewlines(1);
        MultiLineTooltip.writeKey("Branch", c);
        c.setLinkData(errorMessage);
      }
      final int behindCount = statusFor.getBehindCount();
      if (behindCount > 0) {
        c.ensureTrailingNewlines(1);
        MultiLineTooltip.writeKey("Incoming Changes", c);
        c.setLinkData(behindCount + " commit");
        // The plural suffix is added only above one: 1 gives "1 commit" and 3 gives "3 commits".
        if (behindCount > 1) {
          c.setLinkData("s");
        }
        c.setLinkData(" to merge/rebase");
      } else if (statusFor.isStaged()) {
        c.ensureTrailingNewlines(1);
        c.setLinkData("The remote repository contains new commits.");
      }
      final int aheadCount = statusFor.getAheadCount();
      if (aheadCount > 0) {
        c.ensureTrailingNewlines(1);
        MultiLineTooltip.writeKey("Outgoing Changes", c);
        c.setLinkData(aheadCount + " commit");
        if (aheadCount > 1) {
          c.setLinkData("s");
        }
        c.setLinkData(" to push");
      }
    }
  }

  /**
   * b means outgoing and b2 incoming. When neither is set, the slot keeps its previous element but
   * is hidden.
   */
  protected final void applyCountStyle(final boolean b, final boolean b2, final Slot slot) {
    if (b && b2) {
      slot.setElement(RepositoryNodePainter.bothStyle);
    } else if (b) {
      slot.setElement(RepositoryNodePainter.outgoingStyle);
    } else if (b2) {
      slot.setElement(RepositoryNodePainter.incomingStyle);
    }
    slot.setVisible(b2 || b);
  }

  /**
   * The default just returns b. Subclasses can override it to choose per node between setText and
   * setLinkData.
   */
  protected boolean isVisible(final RepositoryTreeNode node, final boolean b) {
    return b;
  }

  /**
   * The result is cast to T unchecked at each call site.
   */
  private Object getPayload(final RepositoryTreeNode node) {
    return node.getRepository();
  }

  /**
   * Appends the tilde-shortened path only when the showPath setting was true at class load.
   */
  private void paintPath(final TextAttributes c, final Repository repository) {
    if (RepositoryNodePainter.showPath) {
      c.setLinkData(" ");
      c.setLinkData(RepositoryNodePainter.pathFormatter.toLocalPath(repository.getAbsoluteDirectory().getAbsolutePath()));
    }
  }

  private void paintFavorite(final Repository repository, final TextAttributes c) {
    if (repository.isFavorite()) {
      c.appendColored(RepositoryNodePainter.favoriteSuffix, Themes.favorite);
    }
  }

  static {
    favoriteSuffix = new FavoriteSuffixProperty().getValue();
    showPath = new ShowPathProperty().getValue();
    pathFormatter = PathPrefixMap.withTilde();
    plainStyle = IconRegistry.getDirectoryType().getTile(2, 0);
    dimStyle = IconRegistry.getDirectoryType().getTile(2, 3);
    changedStyle = IconRegistry.getDirectoryType().getTile(2, 7);
    incomingStyle = IconRegistry.getDirectoryChangesType().getTile(0, 0);
    outgoingStyle = IconRegistry.getDirectoryChangesType().getTile(0, 1);
    bothStyle = IconRegistry.getDirectoryChangesType().getTile(0, 2);
  }
}
