/*
 * List cell that renders a PartyFile's full name, name plus dot and extension, as HTML-escaped
 * text; a null name counts as empty.
 */
package com.jalderia.oa.partyfileshare;

import net.cyan.crud.view.BaseSimpleCell;

/**
 * 共享文件列表的文件名称列：文件名加扩展名，按纯文本输出
 */
public class PartyFileNameCell extends BaseSimpleCell
{
    @Override
    public Object getValue(Object record) throws Exception
    {
        PartyFile file = (PartyFile) record;
        String name = file.getFileName() == null ? "" : file.getFileName();
        if (file.getFileType() != null && !file.getFileType().isEmpty())
            name = name + "." + file.getFileType();

        // The ampersand is replaced first so the entities added after it are not escaped again;
        // for example a<b&c becomes a&lt;b&amp;c.
        return name.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
