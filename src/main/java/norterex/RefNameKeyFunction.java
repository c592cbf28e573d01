package norterex;

/**
 * Orders refs by the string from getName. Used as REF_NAME_COMPARATOR in the details view.
 */
final class RefNameKeyFunction extends Converter<String, Lane> {
  @Override
  protected String keyOf(Lane branch) {
    return branch.getName();
  }
}
