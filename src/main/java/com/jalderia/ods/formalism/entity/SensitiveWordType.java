/*
 * Defines the kinds of sensitive word; the only constant is persisted as "0" and prints as its
 * Chinese label.
 */
package com.jalderia.ods.formalism.entity;

import net.cyan.thunwind.annotation.EnumValue;

public enum SensitiveWordType {

    @EnumValue("0")
    Sensitive("敏感词");

    private final String linkName;

    private SensitiveWordType(String linkName) {
        this.linkName = linkName;
    }

    @Override
    public String toString() {
        return linkName;
    }
}
