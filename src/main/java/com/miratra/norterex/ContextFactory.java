package com.miratra.norterex;

/**
 * Creates context instances.
 */
public class ContextFactory {
}
