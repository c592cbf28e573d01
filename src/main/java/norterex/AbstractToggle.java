package norterex;

/**
 * An abstract toggle, as used by FilesViewModel.
 */
public class AbstractToggle {
}
