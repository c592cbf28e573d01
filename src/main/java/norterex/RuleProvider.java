package norterex;

/**
 * Provides rules.
 */
public interface RuleProvider {
  /**
   * The attributes that apply to the path key.
   */
  AttributeResult getAttributes(UnixPath key);
}
