package norterex;

/**
 * Base class of action bases; extended by ReferenceUpdateHandler, RemoteTagHandler and TagDisplayHandler.
 */
public abstract class ActionBase2 {
}
