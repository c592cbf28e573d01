package norterex;

/**
 * GMDOC LogViewModel.
 */
public class LogViewModel {
}
