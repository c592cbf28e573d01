package norterex;

/**
 * Model of refs selection.
 */
public class RefsSelectionModel {
}
