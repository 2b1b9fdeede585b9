/*
 * Enums the movie player uses to tell its listener which kind of failure happened and whether a
 * tap counts as a click.
 */
package com.movieplayer.view;

public class PlayerEvents {
    /** DATA_SOURCE_ERROR: the movie could not be opened; PLAYER_ERROR: the player failed while playing. */
    public enum ErrorType {
        DATA_SOURCE_ERROR,
        PLAYER_ERROR
    }

    /** A tap on the movie while it plays is a CLICKABLE_EVENT; a tap at any other time is not. */
    public enum ClickType {
        CLICKABLE_EVENT,
        NON_CLICKABLE_EVENT
    }
}
