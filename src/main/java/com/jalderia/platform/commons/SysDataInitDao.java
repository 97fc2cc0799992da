/*
 * Runs the statements of WEB-INF/config/sysdata.sql once. init checks the SYSDATA_INITED row,
 * executes each statement parse produces in file order, then saves that row as true so later calls
 * return early.
 */
package com.jalderia.platform.commons;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.cyan.commons.transaction.Transactional;
import net.cyan.thunwind.dao.GeneralDao;

/**
 * 系统数据初始化：第一次运行时执行配置目录中sysdata.sql的语句（如根部门、管理员），
 * 执行后在配置参数SYSDATA_INITED中记下，以后不再执行
 */
public abstract class SysDataInitDao extends GeneralDao
{
    /**
     * 记录初始化已完成的配置参数名
     */
    private static final String INITED = "SYSDATA_INITED";

    /**
     * 初始化数据文件，在配置目录中
     */
    private static final String DATA_FILE = "sysdata.sql";

    /**
     * 执行初始化，已初始化过或没有数据文件时不做任何事
     *
     * @throws Exception 读文件或执行语句失败
     */
    @Transactional
    public void init() throws Exception
    {
        Config inited = (Config) load(Config.class, INITED);
        // Only the exact value true counts. Any other value, or no row at all, lets the file run
        // again.
        if (inited != null && "true".equals(inited.getConfigValue()))
            return;

        File file = new File(Tools.getConfigPath(DATA_FILE));
        if (!file.isFile())
        {
            Tools.log("system data file not found:" + file.getPath());
            return;
        }

        for (String sql : parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)))
        {
            executeSql(sql);
        }

        Config config = new Config();
        config.setConfigName(INITED);
        config.setConfigValue("true");
        // The marker is saved after the last statement. If any statement throws, init ends before
        // this point, and the file is attempted again the next time.
        save(config);

        Tools.log("system data initialized from " + file.getPath());
    }

    /**
     * 把文件内容拆分为语句：语句以行末的分号结束，以--开头的行是注释
     */
    private static List<String> parse(String text)
    {
        List<String> list = new ArrayList<String>();
        StringBuilder builder = new StringBuilder();
        for (String line : text.split("\\r?\\n"))
        {
            String s = line.trim();
            // Blank lines and lines starting with -- after trimming are dropped, including blank
            // lines inside a statement.
            if (s.isEmpty() || s.startsWith("--"))
                continue;

            if (builder.length() > 0)
                builder.append('\n');

            // A statement ends only where a trimmed line ends with a semicolon, and that semicolon
            // is removed. For example, lines "insert into T values (1," and "2);" become one
            // statement: the two lines joined by a newline, without the final semicolon.
            if (s.endsWith(";"))
            {
                builder.append(s, 0, s.length() - 1);
                list.add(builder.toString());
                builder.setLength(0);
            }
            else
            {
                builder.append(s);
            }
        }

        // Text left after the last semicolon still becomes a final statement as it stands.
        if (builder.toString().trim().length() > 0)
            list.add(builder.toString());

        return list;
    }
}
