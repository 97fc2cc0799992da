package com.jalderia.platform.form3;

/**
 * TODO
 */
public abstract class FormItem<P>
{
}
