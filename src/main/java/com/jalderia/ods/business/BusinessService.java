package com.jalderia.ods.business;

/**
 * TODO
 */
public class BusinessService
{
}
