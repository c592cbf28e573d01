package norterex;

/**
 * Feature switch for "Push to Gerrit": offered unless the system property "gerrit.push.enabled"
 * is set to false.
 */
public class PushToGerritFeature {

  /** @return whether the Push to Gerrit action is offered */
  public boolean isEnabled() {
    return SystemProps.getBooleanProperty("gerrit.push.enabled", true);
  }
}
