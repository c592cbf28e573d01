package norterex;

/**
 * A contributor that adds items to a sub menu.
 *
 */
public interface MenuContributor {
  /**
   * Contributes items for the given id.
   *
   * @param id The id.
   * @param subBuilder The sub menu builder to receive the created items.
   */
  void contribute(final String id, final SubMenuBuilder subBuilder);
}
