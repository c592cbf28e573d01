package com.miratra.norterex;

/**
 * Creates default file instances.
 */
public class DefaultFileFactory {
}
