package norterex;

/**
 * Base class of base unstage stringss; extended by UnstageStrings.
 */
public abstract class BaseUnstageStrings {
}
