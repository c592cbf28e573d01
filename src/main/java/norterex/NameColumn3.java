/*
 * Renders the name column of a file table: the name text, the status icon and the lock details
 * written to a TextAttributes writer. nameOf, isValid and the Object paintCell cast their untyped
 * rows to ProjectFlagged and delegate to formatName, iconFor and the typed paintCell. Icon choice
 * runs through pickStateKind. Items with a submodule status get a BranchIcon from
 * pickKindByAction. All other items get a LockStateIcon from pickIconKind, and pickStatusKind then
 * swaps in a lock variant according to the LFS lock state.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NameColumn3 extends AbstractNameColumn {
  /**
   * Date formats used to print the lock time in paintCell; assigned once in the constructor.
   */
  @NotNull
  private final DateFormats2 formats;

  /**
   * Chooses the icon source for an item. A non-null submodule status takes precedence: only the
   * index status and the submodule status then matter, and file status, lock state and rename
   * source are ignored. Without a submodule status the file path is taken, including the lock
   * overlay. The lock state is still required in both cases.
   */
  public static IconSource pickStateKind(@Nullable IndexStatusType kind, @Nullable FileStatusType status, @Nullable SubmoduleStatusType detail, @NotNull LfsLockState lockable, @Nullable RefKey key) {
    if (lockable == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
    }
    if (detail != null) {
      return pickKindByAction(kind, detail);
    } else {
      return pickStatusKind(kind, status, lockable, key);
    }
  }

  /**
   * Writes the lock sentence only when the lock state is owned or carries a lock. A present lock
   * is checked first, so it wins over the owned flag. With a lock, the owner is "yourself" for a
   * local lock and the owner's name otherwise, followed by the lock time in the date-time format,
   * e.g. "File is locked (using Git-LFS) by yourself since <time>." The owner goes through
   * setText, while the surrounding words go through setLinkData. Owned without a lock gives the
   * single lockable sentence.
   */
  public static void appendLockTooltip(@Nullable EntryInfo metaData, @Nullable StatusFlags file, @NotNull LfsLockState usePreceding, @Nullable RefKey key, @NotNull TextAttributes writer, @NotNull DateFormats2 formats) {
    if (usePreceding == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    }
    if (writer == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
    }
    if (formats == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
    }
    boolean claim = usePreceding.isOwned();
    LfsLock allocation = usePreceding.getLock();
    if (((claim) || (allocation != null))) {
      if ((allocation != null)) {
        writer.setLinkData("File is locked (using Git-LFS) by ");
        if ((allocation.isLocal())) {
          writer.setText("yourself");
        } else {
          writer.setText(allocation.getOwnerName());
        }
        writer.setLinkData(" since ");
        writer.setLinkData(formats.getDateTimeFormat().format(allocation.getLockedAt()));
        writer.setLinkData(".");
      } else {
        writer.setLinkData("File can be locked by Git-LFS.");
      }
    }
  }

  /**
   * Builds the column with the title "Name". Subclasses reach the protected constructor with their
   * own title, as RelativePathColumn2 does with "Relative Path".
   */
  public static TableModel createNameColumn(@NotNull DateFormats2 formats) {
    if (formats == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    return new NameColumn3("Name", formats);
  }

  /**
   * key is the column title handed to the superclass; tail becomes the date formats used for lock
   * times.
   */
  protected NameColumn3(@NotNull String key, @NotNull DateFormats2 tail) {
    super(key);
    if (key == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    if (tail == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
    formats = tail;
  }

  /**
   * Builds the display text from the status name plus an optional note in parentheses. The note
   * holds the project name when it differs from the item's name, and "duplicate!" when the item is
   * flagged, joined by ", ". For example, status name "a.txt", item name "core", project name
   * "app" and the flag set give "a.txt (app, duplicate!)". A matching project name and no flag
   * give "a.txt" alone.
   */
  @NotNull
  protected String formatName(@NotNull ProjectFlagged flagged) {
    if (flagged == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    String s = flagged.getStatus().getName();
    String eventSource = flagged.getName();
    StringBuilder stringBuilder = new StringBuilder();
    String right = flagged.getProjectInfo().getName();
    // equals is called on the item's name, so getName() must not return null here.
    if (!(eventSource.equals(right))) {
      stringBuilder.append(right);
    }
    if ((flagged.isFlagged())) {
      if ((stringBuilder.length() > 0)) {
        stringBuilder.append(", ");
      }
      stringBuilder.append("duplicate!");
    }
    String string;
    // An empty note means no parentheses at all, so the bare status name is returned.
    if ((stringBuilder.toString().equals(""))) {
      string = s;
      if (string == null) {
        throw new IllegalStateException(String.format("@NotNull method must not return null"));
      }
      return string;
    }
    string = s + " (" + stringBuilder.toString() + ")";
    if (string == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    return string;
  }

  /**
   * Gathers the index status, file status, submodule status and rename source of the item,
   * resolves them through pickStateKind, and returns the drawable of the chosen source, which may
   * be null as declared.
   */
  @Nullable
  public final Drawable iconFor(@NotNull ProjectFlagged flagged) {
    if (flagged == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    IndexStatusType kind = flagged.getKey();
    FileStatusType status = flagged.getFileStatusType();
    SubmoduleStatusType detail = flagged.getDetail();
    RefKey key = flagged.getSource();
    // The lock state comes from getLockState(); the icon source returned must not be null.
    IconSource icon = pickStateKind(kind, status, detail, flagged.getLockState(), key);
    return icon.getIcon();
  }

  /**
   * Painting adds only the lock details, using this column's date formats; the name and icon come
   * from nameOf and isValid.
   */
  public void paintCell(@NotNull ProjectFlagged flagged, int row, @NotNull TextAttributes writer) {
    if (flagged == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    if (writer == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    }

    appendLockTooltip(flagged.getMode(), flagged.getKind(), flagged.getLockState(), flagged.getSource(), writer, this.formats);
  }

  /**
   * Takes the base icon for the file state and asks it for a lock variant. A local lock gives
   * selfLocked, a lock held by someone else gives othersLocks, and an owned state without a lock
   * gives lockable. With neither, the base icon is returned as it is. The lock is checked before
   * the owned flag, so a present lock overrides it.
   */
  private static IconSource pickStatusKind(@Nullable IndexStatusType kind, @Nullable FileStatusType state, @NotNull LfsLockState settings2, @Nullable RefKey key) {
    if (settings2 == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    }
    LockStateIcon disconnectedIcon = pickIconKind(kind, state, key);
    LfsLock info = settings2.getLock();
    if ((info != null)) {
      if ((info.isLocal())) {
        return disconnectedIcon.getIconFor(LockMode.selfLocked);
      }
      return disconnectedIcon.getIconFor(LockMode.othersLocks);
    }
    if ((settings2.isOwned())) {
      return disconnectedIcon.getIconFor(LockMode.lockable);
    }
    return disconnectedIcon;
  }

  /**
   * Branch order sets the priority. A rename source outranks everything, then a CONFLICTED index
   * status, then the file-status groups. The index status only refines the modified and the
   * unchanged groups. For example, a renamed untracked file gets renamedUntracked even if its
   * index status is CONFLICTED, and a modified file staged as ADDED gets modifiedIndexAdded.
   */
  @NotNull
  private static LockStateIcon pickIconKind(@Nullable IndexStatusType kind, @Nullable FileStatusType status, @Nullable RefKey key) {
    LockStateIcon iconKind;
    if (key != null) {
      // A shallow rename is tested before the file status, so only ADDED has its own shallow icon
      // and every other status shares renamedShallow.
      if (key.isShallow()) {
        iconKind = (status == FileStatusType.ADDED) ? LockStateIcon.renamedShallowAdded : LockStateIcon.renamedShallow;
        if (iconKind == null) {
          throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return iconKind;
      } else if (status == FileStatusType.UNTRACKED) {
        iconKind = LockStateIcon.renamedUntracked;
        if (iconKind == null) {
          throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return iconKind;
      } else if ((status == FileStatusType.STAGED_ADDED) || (status == FileStatusType.STAGED_MODIFIED)) {
        iconKind = LockStateIcon.renamedStaged;
        if (iconKind == null) {
          throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return iconKind;
      } else {
        iconKind = LockStateIcon.renamed;
        if (iconKind == null) {
          throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return iconKind;
      }
    } else if (kind == IndexStatusType.CONFLICTED) {
      iconKind = LockStateIcon.conflicted;
      if (iconKind == null) {
        throw new IllegalStateException(String.format("@NotNull method must not return null"));
      }
      return iconKind;
    } else if ((FileStatusType.isModifiedKind(status))) {
      if (kind == IndexStatusType.MODIFIED) {
        iconKind = LockStateIcon.modifiedIndexModified;
        if (iconKind == null) {
          throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return iconKind;
      } else if (kind == IndexStatusType.ADDED) {
        iconKind = LockStateIcon.modifiedIndexAdded;
        if (iconKind == null) {
          throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return iconKind;
      } else if (kind == IndexStatusType.INTENT_TO_ADD) {
        iconKind = LockStateIcon.intentToAdd;
        if (iconKind == null) {
          throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return iconKind;
      } else {
        iconKind = LockStateIcon.modified;
        if (iconKind == null) {
          throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return iconKind;
      }
    } else if (kind == IndexStatusType.REMOVED) {
      iconKind = LockStateIcon.removed;
      if (iconKind == null) {
        throw new IllegalStateException(String.format("@NotNull method must not return null"));
      }
      return iconKind;
    } else if (status == FileStatusType.UNTRACKED) {
      iconKind = LockStateIcon.untracked;
      if (iconKind == null) {
        throw new IllegalStateException(String.format("@NotNull method must not return null"));
      }
      return iconKind;
    } else if (status == FileStatusType.ADDED) {
      iconKind = LockStateIcon.added;
      if (iconKind == null) {
        throw new IllegalStateException(String.format("@NotNull method must not return null"));
      }
      return iconKind;
    } else if (status == FileStatusType.IGNORED) {
      iconKind = LockStateIcon.ignored;
      if (iconKind == null) {
        throw new IllegalStateException(String.format("@NotNull method must not return null"));
      }
      return iconKind;
    } else if (status == FileStatusType.ASSUME_UNCHANGED) {
      iconKind = LockStateIcon.unchanged;
      if (iconKind == null) {
        throw new IllegalStateException(String.format("@NotNull method must not return null"));
      }
      return iconKind;
    } else if ((status == FileStatusType.DELETED) || (status == FileStatusType.MISSING)) {
      iconKind = LockStateIcon.deleted;
      if (iconKind == null) {
        throw new IllegalStateException(String.format("@NotNull method must not return null"));
      }
      return iconKind;
    } else if ((status == FileStatusType.CONFLICTED_STAGED) || (status == FileStatusType.CONFLICTED_FILE)) {
      iconKind = LockStateIcon.conflictedFile;
      if (iconKind == null) {
        throw new IllegalStateException(String.format("@NotNull method must not return null"));
      }
      return iconKind;
    } else {
      // Every file status not claimed above must be an unchanged kind; Assertions.check states
      // that precondition before the index status picks the icon.
      Assertions.check(FileStatusType.isUnchangedKind(status));
      // Any index status other than UNCHANGED, ADDED or INTENT_TO_ADD, null included, ends at
      // indexChanged.
      if (kind == IndexStatusType.UNCHANGED) {
        iconKind = LockStateIcon.clean;
        if (iconKind == null) {
          throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return iconKind;
      } else if (kind == IndexStatusType.ADDED) {
        iconKind = LockStateIcon.indexAdded;
        if (iconKind == null) {
          throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return iconKind;
      } else if (kind == IndexStatusType.INTENT_TO_ADD) {
        iconKind = LockStateIcon.intentToAdd;
        if (iconKind == null) {
          throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return iconKind;
      } else {
        iconKind = LockStateIcon.indexChanged;
        if (iconKind == null) {
          throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return iconKind;
      }
    }
  }

  /**
   * Maps a submodule status, refined by the index status, to a BranchIcon. A CONFLICTED index
   * status outranks every submodule status. An ADDED submodule picks its icon from the index
   * status before REMOVED is checked, so an added submodule whose index status is REMOVED shows
   * the plain added icon. The two ignored statuses share one icon, MODIFIED shares one with the
   * differing states, and DELETED shares one with MISSING.
   */
  private static IconSource pickKindByAction(@Nullable IndexStatusType kind, @Nullable SubmoduleStatusType detail) {
    if (kind == IndexStatusType.CONFLICTED) {
      return BranchIcon.conflicted;
    } else if ((detail == SubmoduleStatusType.ADDED)) {
      if (kind == IndexStatusType.MODIFIED) {
        return BranchIcon.addedIndexModified;
      } else if (kind == IndexStatusType.ADDED) {
        return BranchIcon.addedIndexAdded;
      } else if (kind == IndexStatusType.INTENT_TO_ADD) {
        return BranchIcon.intentToAdd;
      } else {
        return BranchIcon.added;
      }
    } else if (kind == IndexStatusType.REMOVED) {
      return BranchIcon.removed;
    } else if (detail == SubmoduleStatusType.MODIFIED) {
      return BranchIcon.modified;
    } else if (detail == SubmoduleStatusType.LOCKED) {
      return BranchIcon.locked;
    } else if (detail == SubmoduleStatusType.CLEAN) {
      return BranchIcon.clean;
    } else if ((detail == SubmoduleStatusType.SUBMODULE_B) || (detail == SubmoduleStatusType.SUBMODULE_A)) {
      return BranchIcon.submodule;
    } else if (detail == SubmoduleStatusType.IGNORED_ROOT) {
      return BranchIcon.ignored;
    } else if (detail == SubmoduleStatusType.IGNORED) {
      return BranchIcon.ignored;
    } else if (detail == SubmoduleStatusType.STAGED) {
      return BranchIcon.staged;
    } else if (detail == SubmoduleStatusType.DELETED) {
      return BranchIcon.deleted;
    } else if (detail == SubmoduleStatusType.RENAMED) {
      return BranchIcon.renamed;
    } else if (detail == SubmoduleStatusType.DIRTY || detail != SubmoduleStatusType.UNCHANGED && SubmoduleStatusType.isModifiedOrMismatch(detail)) {
      // The scanner's states of a submodule whose commit or working tree differs.
      return BranchIcon.modified;
    } else if (detail == SubmoduleStatusType.MISSING) {
      return BranchIcon.deleted;
    } else {
      // NONE and the scanner's other states (as recorded, not initialized, inactive, ...): both a
      // null kind and UNCHANGED map to the unchanged icon.
      if (kind == null) {
        return BranchIcon.unchanged;
      } else if (kind == IndexStatusType.UNCHANGED) {
        return BranchIcon.unchanged;
      } else if (kind == IndexStatusType.ADDED) {
        return BranchIcon.indexAdded;
      } else if (kind == IndexStatusType.INTENT_TO_ADD) {
        return BranchIcon.intentToAdd;
      } else {
        return BranchIcon.indexChanged;
      }
    }
  }

  /**
   * Superclass hook for the name text; rows must be ProjectFlagged, or the cast throws
   * ClassCastException.
   */
  @Override
  @NotNull
  protected String nameOf(@NotNull Object rec) {
    if (rec == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    String rawString = formatName(((ProjectFlagged) (rec)));
    if (rawString == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    return rawString;
  }

  /**
   * Supplies the row's icon through iconFor; the row must be ProjectFlagged.
   */
  @Override
  @Nullable
  public Drawable isValid(@NotNull Object obj) {
    if (obj == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    return iconFor(((ProjectFlagged) (obj)));
  }

  /**
   * Casts and forwards to the typed overload; the cast is what keeps this call from resolving to
   * itself.
   */
  @Override
  public void paintCell(@NotNull Object obj, int index, @NotNull TextAttributes writer) {
    if (obj == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    if (writer == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    }

    paintCell(((ProjectFlagged) (obj)), index, writer);
  }
}
