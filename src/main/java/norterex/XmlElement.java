package norterex;

/**
 * Xml element.
 */
public interface XmlElement {
}
