/*
 * Declares an empty settings class with no fields or methods.
 */
package com.jalderia.platform.form3;

public class ApiSetting
{

}
