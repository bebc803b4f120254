package com.evdevel.beeboxcourier.dto;

import java.io.Serializable;

public class EventsDto implements Serializable, Comparable<EventsDto> {
    public String description;
    public String time;
    public boolean theNews = false;

    /**
     * Sorts newest first by comparing the time strings as longs. Both times must be numeric
     * strings or Long.valueOf throws NumberFormatException. The long difference is cast to int, so
     * the sign is kept only while the gap fits in an int.
     */
    @Override
    public int compareTo(EventsDto another) {
        return (int) (Long.valueOf(another.time) - Long.valueOf(this.time));
    }
}
