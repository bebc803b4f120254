/*
 * Package record held in FavPostDto.object, with _id, sender and recipient, times and events, plus
 * a converter to PackageInfoDto.
 */
package com.evdevel.beeboxcourier.dto;

import com.evdevel.beeboxcourier.dto.index.SenderDto;

import java.io.Serializable;
import java.util.List;

public class FavPackageInfoDto implements Serializable {

    public String _id;
    public String state;
    public String name;
    public String note;
    public SenderDto sender;
    public SenderDto recipient;
    public String updateTime;
    public String postTime;
    public String time;
    public List<EventsDto> events;

    /**
     * Copies fields into a new PackageInfoDto, with _id becoming id; time is not copied, and
     * submitTime, dto and flag keep their defaults.
     */
    public PackageInfoDto toPackageInfoDto() {
        PackageInfoDto dto = new PackageInfoDto();
        dto.id = _id;
        dto.state = state;
        dto.name = name;
        dto.note = note;
        // A null sender or recipient is replaced by an empty SenderDto on this object as well, so
        // source and result share one instance and neither holds null; the events list is shared
        // too.
        if(sender == null) {
            sender = new SenderDto();
        }
        dto.sender = sender;
        if (recipient == null) {
            recipient = new SenderDto();
        }
        dto.recipient = recipient;
        dto.postTime = postTime;
        dto.updateTime = updateTime;
        dto.events = events;
        return dto;
    }
}
