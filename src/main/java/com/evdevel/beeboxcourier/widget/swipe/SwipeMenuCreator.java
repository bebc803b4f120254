/*
 * Single callback, create, which receives a SwipeMenu to act on.
 */
package com.evdevel.beeboxcourier.widget.swipe;

public interface SwipeMenuCreator {

    public void create(SwipeMenu menu);

}
