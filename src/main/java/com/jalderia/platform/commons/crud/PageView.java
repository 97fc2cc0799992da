/*
 * View whose content is rendered from a template page named by getPage.
 */
package com.jalderia.platform.commons.crud;

import net.cyan.crud.view.CrudView;

/**
 * 基于模板页面的显示
 *
 */
public interface PageView extends CrudView
{
    String getPage();
}
