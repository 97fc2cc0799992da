/*
 * Replaces each [face]name[/face] marker in chat text with an img tag pointing to
 * /im/images/faces/name.gif.
 */
package com.jalderia.im;

/**
 * im工具类
 *
 */

public final class ImUtils
{
    private ImUtils()
    {
    }

    /**
     * 解码特殊内容，以便进行特殊处理
     *
     * @param content 源内容
     * @return 解码之后的内容
     */
    public static String decodeContent(String content) throws Exception
    {
        int index = 0;
        int index2;
        String type;

        // 6 and 7 are the marker lengths; hi[face]1[/face] gives index 2, index2 9 and type 1.
        while ((index = content.indexOf("[face]")) >= 0 && (index2 = content.indexOf("[/face]", index + 6)) >= 0)
        {
            type = content.substring(index + 6, index2);
            content = content.substring(0, index) + "<img src='/im/images/faces/" + type +
                    ".gif'>" + content.substring(index2 + 7);
        }

        return content;
    }
}
