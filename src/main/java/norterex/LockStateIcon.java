package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Icons with variants for the lock states.
 */
public final class LockStateIcon implements IconSource {

  /**
   * Constructed during class initialization, so Icons.getTileSheet must already be usable then.
   */
  static public final LockStateIcon renamedShallowAdded = new LockStateIcon(IconIds.iconIdH);
  static public final LockStateIcon renamedShallow = new LockStateIcon(IconIds.iconIdC);
  static public final LockStateIcon renamedUntracked = new LockStateIcon(IconIds.iconIdA);
  static public final LockStateIcon renamedStaged = new LockStateIcon(IconIds.iconIdK);
  static public final LockStateIcon renamed = new LockStateIcon(IconIds.iconIdS);
  static public final LockStateIcon conflicted = new LockStateIcon(IconIds.iconIdU);
  static public final LockStateIcon modifiedIndexModified = new LockStateIcon(IconIds.iconIdI);
  static public final LockStateIcon modifiedIndexAdded = new LockStateIcon(IconIds.iconIdE);
  static public final LockStateIcon intentToAdd = new LockStateIcon(IconIds.iconIdF);
  static public final LockStateIcon modified = new LockStateIcon(IconIds.iconIdM);
  static public final LockStateIcon removed = new LockStateIcon(IconIds.iconIdL);
  static public final LockStateIcon untracked = new LockStateIcon(IconIds.iconIdJ);
  static public final LockStateIcon added = new LockStateIcon(IconIds.iconIdN);
  static public final LockStateIcon ignored = new LockStateIcon(IconIds.iconIdO);
  static public final LockStateIcon unchanged = new LockStateIcon(IconIds.iconIdP);
  static public final LockStateIcon deleted = new LockStateIcon(IconIds.iconIdQ);
  static public final LockStateIcon conflictedFile = new LockStateIcon(IconIds.iconIdR);
  static public final LockStateIcon clean = new LockStateIcon(IconIds.iconIdT);
  static public final LockStateIcon indexAdded = new LockStateIcon(IconIds.iconIdG);
  static public final LockStateIcon indexChanged = new LockStateIcon(IconIds.iconIdB);
  static public final LockStateIcon FILE = new LockStateIcon(IconIds.iconIdD);

  /** Plain image. */ private final Drawable icon;
  /** Variant for lockable. */ private final IconSource lockedIcon;
  /** Variant for self locked. */ private final IconSource selfLockedIcon;
  /** Variant for locked by others. */ private final IconSource othersLocksIcon;


  /**
   * Creates a new instance of LockStateIcon.
   * 
   * @param _index index
   */
  private LockStateIcon(int _index) {
    // Prepare
    super();

    // Load
    TileSheet tileSheet = Icons.getTileSheet();
    // Tile row 0 is the plain icon, and rows 1 to 3 are the variants for lockable, self-locked and
    // locked by others. The column is the icon id.
    icon            = tileSheet.getTile(0, _index);
    // The variants are fetched from the sheet each time they are asked for, not loaded here.
    lockedIcon      = () -> tileSheet.getTile(1, _index);
    selfLockedIcon  = () -> tileSheet.getTile(2, _index);
    othersLocksIcon = () -> tileSheet.getTile(3, _index);
  } // LockStateIcon(int)




  // Specified by: IconSource
  /** {@inheritDoc} */
  @Override
  public Drawable getIcon() {
  
    // That's it
    return icon;
  } // getIcon()




  // External methods


  /**
   * Returns the icon for the lock state.
   * 
   * @param _state  the lock state
   * 
   * @return the icon
   */
  public IconSource getIconFor(@NotNull LockMode _state) {

    // Forward
    if (_state == LockMode.none) {

      // That's it
      return this;
    } // if
    if (_state == LockMode.lockable) {

      // That's it
      return lockedIcon;
    } // if
    if (_state == LockMode.selfLocked) {

      // That's it
      return selfLockedIcon;
    } // if
    if (_state == LockMode.othersLocks) {

      // That's it
      return othersLocksIcon;
    } // if

    // Unknown state
    throw new RegistrationException();
  } // getIconFor(LockMode)

} // LockStateIcon
