package com.evdevel.beeboxcourier.dto;

/**
 * number is a running sequence value; type 1 is a notice and type 2 is a service item.
 */
public class Issue {

    public String id;       /**id***/
    public String updatestatus;  /**跟新issue状态***/
    public String description; /**描述**/
    public long time;       /**时间**/
    public int type;        /**1 通告，2 服务***/
    public int number;		/**连续数字**/
    public String version;  /**版本号**/
    public String link;     /**跳转链接**/

}
