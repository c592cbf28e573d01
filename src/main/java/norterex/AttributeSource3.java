package norterex;

public interface AttributeSource3 {
  /**
   * The result holds the text setting, then the filter name, then whether conversion is needed.
   */
  AttributeResult getAttributes(UnixPath path);
}
