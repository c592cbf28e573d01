package norterex;

/**
 * GMDOC LayoutModel.
 */
public class LayoutModel {
}
