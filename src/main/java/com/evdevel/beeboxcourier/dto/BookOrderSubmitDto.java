/*
 * Request body for booking boxes at one terminal: user, fee, date range, day count and box list.
 */
package com.evdevel.beeboxcourier.dto;

import java.util.List;

public class BookOrderSubmitDto {
    public String loginId;
    public String terminalNo;
    public int payFee;
    public String startDate;
    public String endDate;
    public int rentDay;
    public List<BoxDto2> boxList;
}
