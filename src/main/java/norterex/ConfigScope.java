/*
 * Selects which config NorteRexConfig reads or writes: merged, repository, or global.
 */
package norterex;

public enum ConfigScope {
  EFFECTIVE,
  LOCAL,
  GLOBAL
}
