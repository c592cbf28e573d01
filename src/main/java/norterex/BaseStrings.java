package norterex;

/**
 * Base class of base stringss; extended by StageStrings.
 */
public abstract class BaseStrings {
}
