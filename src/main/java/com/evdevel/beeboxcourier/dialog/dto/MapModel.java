/*
 * Holds a key and value set by the constructor, plus an icon id and parent that stay null until
 * assigned.
 */
package com.evdevel.beeboxcourier.dialog.dto;

/** 
 * 
 * 功能概要：弹出菜单按钮点中选项Model 
 *  
 */  
public class MapModel {  
  
    public MapModel(String key,String value){  
        this.key = key;  
        this.value = value;  
    }  

    public String value; 
    public String key;

    public Integer icon; //图标
    public String parent;
}
