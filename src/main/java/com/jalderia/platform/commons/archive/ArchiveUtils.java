/*
 * Recognises archive file extensions by normalising the given name and looking it up in a fixed
 * lowercase set.
 */
package com.jalderia.platform.commons.archive;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 压缩包文件的工具
 */
public final class ArchiveUtils
{
    /**
     * 压缩包的扩展名
     */
    private static final Set<String> ARCHIVE_EXT_NAMES = new HashSet<String>(
            Arrays.asList("zip", "rar", "7z", "tar", "gz", "tgz", "bz2", "tbz2", "xz", "txz", "lz", "lzma", "z",
                    "cab", "arj", "jar", "war"));

    private ArchiveUtils()
    {
    }

    /**
     * 判断扩展名是否是压缩包，不区分大小写，可带或不带点
     */
    public static boolean isArchive(String extName)
    {
        if (extName == null)
            return false;

        // Trims, lowercases and drops one leading dot, so " .ZIP" and "zip" both match; null
        // returns false.
        String s = extName.trim().toLowerCase();
        if (s.startsWith("."))
            s = s.substring(1);

        return ARCHIVE_EXT_NAMES.contains(s);
    }
}
