/*
 * One refund request entry with fee, creation time, status, refund amount and per-box details in
 * TrailDetailDto.
 */
package com.evdevel.beeboxcourier.dto;

import java.util.List;

public class TrailListDto {
    public int payFee; /**金额**/
    public String createTime; /**创建时间**/
    public String status; /**状态**/
    public int refundPrice; /**退款金额**/
    public List<TrailDetailDto> trailDetailList;
}
