/*
 * Persisted record of one freed register number held for reuse, keyed by the pair of type and
 * number. equals and hashCode use exactly that pair, so two instances with the same type and
 * number count as the same entry in sets and maps.
 */
package com.jalderia.ods.query;

import java.util.Objects;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;

/**
 * 登文编号回收站，删除的或改了类型的登记的编号放在这里，生成编号时优先使用其中最小的
 */
@Entity(table = "ODREGISTERNUMBER", keys = {"type", "number"})
public class RegisterNumber
{
    /**
     * 类型，1为发文，2为办文
     */
    private Integer type;

    /**
     * 登文编号
     */
    @ColumnDescription(type = "varchar(50)")
    private String number;

    public Integer getType()
    {
        return type;
    }

    public void setType(Integer type)
    {
        this.type = type;
    }

    public String getNumber()
    {
        return number;
    }

    public void setNumber(String number)
    {
        this.number = number;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (!(o instanceof RegisterNumber))
            return false;

        RegisterNumber that = (RegisterNumber) o;
        // Objects.equals treats two null fields as equal, so two blank instances compare equal.
        return Objects.equals(type, that.type) && Objects.equals(number, that.number);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(type, number);
    }
}
