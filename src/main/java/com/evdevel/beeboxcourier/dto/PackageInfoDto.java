/*
 * Serializable package record with state, parties, service point, timestamps and events;
 * FavPackageInfoDto.toPackageInfoDto fills most fields but not dto, submitTime, time or flag.
 */
package com.evdevel.beeboxcourier.dto;

import com.evdevel.beeboxcourier.dto.beebox.ServiceDto;
import com.evdevel.beeboxcourier.dto.index.SenderDto;

import java.io.Serializable;
import java.util.List;

public class PackageInfoDto implements Serializable {

    public String id;
    public String state;
    public String name;
    public String note;
    public SenderDto sender;
    public SenderDto recipient;
    public ServiceDto dto;
    public String submitTime;
    public String updateTime;
    public String postTime;
    public String time;
    public List<EventsDto> events;
    public boolean flag = false;
}
