/*
 * Service point stored in a favorite, with a converter that copies each field into ServiceDto, _id
 * becoming id.
 */
package com.evdevel.beeboxcourier.dto;

import com.evdevel.beeboxcourier.dto.beebox.ServiceDto;

public class FavServiceDto {
    public String _id;
    public String name;
    public String address;
    public String phone;
    public String state;
    public Double[] position;

    public ServiceDto toServiceDto() {
        ServiceDto dto = new ServiceDto();
        dto.id = _id;
        dto.state = state;
        dto.name = name;
        dto.phone = phone;
        dto.address = address;
        // The position array is shared, so changes through either object show in both.
        dto.position = position;
        return dto;
    }
}
