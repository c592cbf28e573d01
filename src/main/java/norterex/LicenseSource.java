/*
 * Holds the location, name, cache and required flags that loadFromSources passes on for one
 * source.
 */
package norterex;

public final class LicenseSource {

  final String location;
  final String name;
  final boolean useCache;
  final boolean required;

  public LicenseSource(String location, String name, boolean useCache, boolean required) {
    this.location = location;
    this.name = name;
    this.useCache = useCache;
    this.required = required;
  }
}
