package norterex;

/**
 * Review identity.
 */
public interface ReviewIdentity {
}
