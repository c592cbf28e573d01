package norterex;

/**
 * Maps ids to the objects they were handed out for.
 */
public class IdMap {
}
