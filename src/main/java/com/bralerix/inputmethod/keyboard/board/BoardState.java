/*
 * The two states a BaseBoard moves between in open and close.
 */
package com.bralerix.inputmethod.keyboard.board;

/**
 * Where a board shown through GestureState is in its life: open over the keys, or closed.
 */
public enum BoardState {
    OPENED,
    CLOSED
}
