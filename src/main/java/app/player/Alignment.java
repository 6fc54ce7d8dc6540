/*
 * Three alignment choices, LEFT, CENTER and RIGHT, with no further state.
 */
package app.player;

public enum Alignment {
    LEFT,
    CENTER,
    RIGHT
}
