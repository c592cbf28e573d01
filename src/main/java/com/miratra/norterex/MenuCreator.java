package com.miratra.norterex;

/**
 * GMDOC MenuCreator.
 */
public class MenuCreator {
}
