package com.velritia.eraser.tool.base;

/**
 * Fragment transitions of MainActivity.createTransition: ADD pushes on the back stack, REPLACE
 * swaps without it, POP drops the top entry and POP_OFF clears the whole stack.
 */
public enum TransitionMode {
    ADD,
    REPLACE,
    POP,
    POP_OFF
}
