/*
 * Adds hashOf to Equivalence; keys that areEqual must share a hashOf value for StrategyHashMap to
 * find them.
 */
package norterex;

public interface HashStrategy extends Equivalence {
  HashStrategy IDENTITY_STRATEGY = new IdentityStrategy();
  HashStrategy EQUALS_STRATEGY = new EqualsStrategy();

  int hashOf(Object object);

}
