/*
 * Holds the result of address parsing: the deepest matched administrative division, marked
 * NotSerialized, and the leftover address text. The division ID, name and code getters read from
 * that division and return null when nothing matched.
 */
package com.jalderia.platform.addivision;

import java.util.ArrayList;
import java.util.List;

import net.cyan.arachne.annotation.NotSerialized;

/**
 * 返回地址解析结果
 *
 */
public class AdDivisionAndAddress
{
    @NotSerialized
    private AdDivision adDivision;

    private String address;

    public AdDivisionAndAddress(AdDivision adDivision, String address)
    {
        this.adDivision = adDivision;
        this.address = address;
    }

    public AdDivision getAdDivision()
    {
        return adDivision;
    }

    public String getAddress()
    {
        return address;
    }

    public Integer getDivisionId()
    {
        return adDivision != null ? adDivision.getDivisionId() : null;
    }

    public String getDivisionName()
    {
        return adDivision != null ? adDivision.getDivisionName() : null;
    }

    public String getDivisionCode()
    {
        return adDivision != null ? adDivision.getDivisionCode() : null;
    }

    /**
     * Walks up from the matched division through its parents until it reaches a division whose ID
     * is 0, which is left out. Each name is inserted at the front, so county, city, province
     * yields [province, city, county]. Returns null when no division matched.
     */
    public List<String> getDivisionNames()
    {
        if (adDivision != null)
        {
            List<String> names = new ArrayList<String>();
            AdDivision division = adDivision;
            while (division.getDivisionId() != 0)
            {
                names.add(0, division.getDivisionName());
                division = division.getParent();
            }
            return names;
        }

        return null;
    }
}
