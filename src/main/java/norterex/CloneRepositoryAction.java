package norterex;

/**
 * The clone repository action.
 */
public class CloneRepositoryAction {
}
