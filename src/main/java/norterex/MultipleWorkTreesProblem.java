package norterex;

/**
 * GMDOC MultipleWorkTreesProblem.
 */
public class MultipleWorkTreesProblem {
}
