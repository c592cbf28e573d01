package norterex;

/**
 * A checked exception that cancel checks throw to abort long-running work.
 */
public class CancelledException4 extends Exception {  }
