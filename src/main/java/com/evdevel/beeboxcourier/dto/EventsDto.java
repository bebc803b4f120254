package com.evdevel.beeboxcourier.dto;

import java.io.Serializable;

public class EventsDto implements Serializable, Comparable<EventsDto> {
    public String description;
    public String time;
    public boolean theNews = false;

    /**
     * Sorts newest first by comparing the time strings as longs. Both times must be numeric
     * strings or Long.valueOf throws NumberFormatException.
     */
    @Override
    public int compareTo(EventsDto another) {
        return Long.valueOf(another.time).compareTo(Long.valueOf(this.time));
    }
}
