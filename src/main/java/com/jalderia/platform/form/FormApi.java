package com.jalderia.platform.form;

/**
 * TODO
 */
public class FormApi
{
}
