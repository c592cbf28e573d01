package com.miratra.norterex;

/**
 * Workspace.
 */
public class Workspace {
}
