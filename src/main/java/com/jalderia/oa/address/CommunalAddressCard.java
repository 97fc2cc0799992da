/*
 * A contact card in a unit's shared address book. It holds enterprise, person, phone, email and a
 * free-text type, belongs to one unit by deptId, and may sit in one of that unit's groups. The
 * group name read from an import sheet is carried in a transient field, and the photo bytes are
 * excluded from serialized output.
 */
package com.jalderia.oa.address;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;

/**
 * 单位通讯录的联系人名片，属于一个单位，可归入该单位的一个分组
 */
@Entity(table = "OACOMMUNALADDRESSCARD", keys = "cardId")
public class CommunalAddressCard
{
    /**
     * The key is generated on save.
     */
    @Generatable(length = 9)
    private Integer cardId;

    /**
     * 企业名称
     */
    @ColumnDescription(type = "varchar(250)")
    private String enterpriseName;

    /**
     * 姓名
     */
    @ColumnDescription(type = "varchar(50)")
    private String name;

    /**
     * 性别
     */
    @ColumnDescription(type = "varchar(10)")
    private String sex;

    /**
     * 联系电话
     */
    @ColumnDescription(type = "varchar(50)")
    private String phone;

    /**
     * 邮箱
     */
    @ColumnDescription(type = "varchar(100)")
    private String email;

    /**
     * 所属类型，按导入表格里的文字保存
     */
    @ColumnDescription(type = "varchar(50)")
    private String type;

    /**
     * 备注
     */
    @ColumnDescription(type = "varchar(500)")
    private String remark;

    /**
     * 所属单位id
     */
    private Integer deptId;

    /**
     * 所属分组id，未分组时为空
     */
    private Integer groupId;

    /**
     * 导入时表格里的分组名，不保存
     */
    private transient String groupName;

    /**
     * 照片
     */
    @NotSerialized
    private byte[] photo;

    public Integer getCardId()
    {
        return cardId;
    }

    public void setCardId(Integer cardId)
    {
        this.cardId = cardId;
    }

    public String getEnterpriseName()
    {
        return enterpriseName;
    }

    public void setEnterpriseName(String enterpriseName)
    {
        this.enterpriseName = enterpriseName;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getSex()
    {
        return sex;
    }

    public void setSex(String sex)
    {
        this.sex = sex;
    }

    public String getPhone()
    {
        return phone;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    public String getEmail()
    {
        return email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    /**
     * Unlike AddressCard, the type is plain text taken as written in the import sheet, not an
     * enum, so values are not checked against any fixed set.
     */
    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getRemark()
    {
        return remark;
    }

    public void setRemark(String remark)
    {
        this.remark = remark;
    }

    /**
     * The owning unit; a card's group is expected to be a group of the same unit.
     */
    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    /**
     * A null value means the card is in no group.
     */
    public Integer getGroupId()
    {
        return groupId;
    }

    public void setGroupId(Integer groupId)
    {
        this.groupId = groupId;
    }

    /**
     * Filled only from an import sheet. Being transient, it is not stored, so a card loaded from
     * the database has no group name here, and groupId is the stored link.
     */
    public String getGroupName()
    {
        return groupName;
    }

    public void setGroupName(String groupName)
    {
        this.groupName = groupName;
    }

    public byte[] getPhoto()
    {
        return photo;
    }

    public void setPhoto(byte[] photo)
    {
        this.photo = photo;
    }
}
