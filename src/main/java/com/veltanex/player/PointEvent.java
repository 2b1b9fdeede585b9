/*
 * An immutable pair of a time and an event name; both are set once and returned as given.
 */
package com.veltanex.player;

/** An event to log once the movie has played for time ms. */
public class PointEvent {
    private final int time;
    private final String event;

    public PointEvent(int time, String event) {
        this.time = time;
        this.event = event;
    }

    public int getTime() {
        return time;
    }

    public String getEvent() {
        return event;
    }
}
