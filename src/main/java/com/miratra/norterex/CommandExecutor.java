package com.miratra.norterex;

/**
 * A command executor.
 */
public class CommandExecutor {
}
