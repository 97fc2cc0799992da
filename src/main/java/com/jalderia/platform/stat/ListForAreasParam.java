/*
 * Parameter type for StatService.listDataForAreas, adding nothing to StatParam but a distinct type
 * for that call.
 */
package com.jalderia.platform.stat;

/**
 * @see StatService#listDataForAreas
 *
 */
public class ListForAreasParam extends StatParam
{
    private static final long serialVersionUID = 1714903947786822644L;
}
