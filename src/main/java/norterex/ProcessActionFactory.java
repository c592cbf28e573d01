package norterex;

/**
 * Creates process actions.
 */
public class ProcessActionFactory {
}
