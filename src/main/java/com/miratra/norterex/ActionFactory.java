package com.miratra.norterex;

import norterex.ActionSet;

/**
 * The OK / Cancel / Help action set UpdateManager hands out.
 */
public class ActionFactory implements ActionSet {
}
