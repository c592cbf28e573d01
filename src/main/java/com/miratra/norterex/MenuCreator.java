package com.miratra.norterex;

/**
 * Creates the menus of the application window.
 */
public class MenuCreator {
}
