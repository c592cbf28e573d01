package norterex;

/**
 * Source of an icon.
 */
public interface IconSource {

  /**
   * Returns the icon.
   * 
   * @return the icon
   */
  public Drawable getIcon();

} // IconSource
