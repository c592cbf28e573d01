package norterex;

/**
 * Xml node.
 */
public interface XmlNode {
}
