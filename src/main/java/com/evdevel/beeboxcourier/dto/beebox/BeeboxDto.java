/*
 * Public fields holding a terminal number and the list of its boxes.
 */
package com.evdevel.beeboxcourier.dto.beebox;

import java.util.List;

public class BeeboxDto{
	public List<BoxDto> boxes;
	public String terminalNo;
}
