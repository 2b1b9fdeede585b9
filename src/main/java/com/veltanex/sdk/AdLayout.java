/*
 * Holds the two placement enums an AdItem is built with.
 */
package com.veltanex.sdk;

/** Where an overlay sits: by its position in portrait, by its alignment in landscape. */
public class AdLayout {
    public enum Position {
        TOP,
        MIDDLE,
        BOTTOM
    }

    public enum Alignment {
        LEFT,
        MIDDLE,
        RIGHT
    }
}
