package com.miratra.norterex;

/**
 * An executable file supplier.
 */
public class ExecutableFileSupplier {
}
