package norterex;

/**
 * GMDOC MergeController.
 */
public class MergeController {
}
