package com.miratra.norterex;

/**
 * The registry of projects.
 */
public class ProjectRegistry {
}
