/*
 * Returns the attribute triple that FileBlobSource reads its filter settings from.
 */
package norterex;

public interface PathAttributesSource {
  AttributeResult getAttributes(UnixPath path);
}
