/*
 * Immutable holder for one page position, passed as an event.
 */
package com.dorvalia.main;

public class PageSelectedEvent {
    public int getPosition() {
        return position;
    }

    private int position = -1;
    public PageSelectedEvent (int pos) {
        position = pos;
    }
}
