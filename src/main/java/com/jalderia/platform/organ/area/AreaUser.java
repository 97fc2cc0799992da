/*
 * Maps users to PFUSER and tightens User validation. A phone number is required and must be 11
 * digits starting with 1. An id card number is required and is stored encrypted. Each field
 * validator returns the conflicting user or value, or null when there is nothing to report.
 */
package com.jalderia.platform.organ.area;

import com.jalderia.platform.commons.IdCardType;
import com.jalderia.platform.organ.OrganDao;
import com.jalderia.platform.organ.User;

import net.cyan.commons.util.StringUtils;
import net.cyan.commons.validate.annotation.FieldValidator;
import net.cyan.commons.validate.annotation.Pattern;
import net.cyan.commons.validate.annotation.Require;
import net.cyan.commons.validate.annotation.Warning;
import net.cyan.thunwind.annotation.Encrypt;
import net.cyan.thunwind.annotation.Entity;

@Entity(table = "PFUSER", keys = "userId")
public class AreaUser extends User {
    @Require
    @Pattern("^1[0-9]{10}$")
    @Override
    public String getPhone() {
        return super.getPhone();
    }

    @Require
    @Encrypt
    @Override
    public String getIdCardNo() {
        return super.getIdCardNo();
    }

    @FieldValidator("phone")
    @Warning("user.phone_exists")
    public User checkPhone() throws Exception {

        return StringUtils.isNotEmpty(getPhone()) ?
                ((OrganDao) daoProvider.get()).getUserByPhone(getPhone(), getUserId(), getType()) : null;
    }

    @FieldValidator("idCardNo")
    @Warning("cyan.validation.pattern")
    public String checkIdCardNoPattern() throws Exception {

        // Applies only to IDENTIFICATION cards: 18 characters made of a nonzero digit, five
        // digits, a year from 1800 to 2099, month, day, three digits and a final digit or X.
        return IdCardType.IDENTIFICATION.equals(getIdCardType())
                && !java.util.regex.Pattern.compile("^[1-9]\\d{5}(18|19|20)\\d{2}((0[1-9])|(1[0-2]))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9X]$")
                .matcher(getIdCardNo()).matches() ? getIdCardNo() : null;
    }

    @FieldValidator("idCardNo")
    @Warning("user.idCardNo_exists")
    public User checkIdCardNo() throws Exception {

        // Duplicate lookup runs when the type is unset or IDENTIFICATION, excluding this user's
        // own id and searching within the same user type.
        return StringUtils.isNotEmpty(getIdCardNo())
                && (getIdCardType() == null || IdCardType.IDENTIFICATION.equals(getIdCardType())) ?
                ((OrganDao) daoProvider.get()).getUserByIdCardNo(getIdCardNo(), getUserId(), getType()) : null;
    }

}
