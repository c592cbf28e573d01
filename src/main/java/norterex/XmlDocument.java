package norterex;

/**
 * Xml document.
 */
public interface XmlDocument {
}
