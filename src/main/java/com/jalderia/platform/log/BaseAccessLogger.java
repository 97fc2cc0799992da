/*
 * Writes each access record as one JSON line to a log file under path, named by date and server,
 * with a number suffix when fileSize is set. createLog looks at most once every five minutes for a
 * date change or an oversized file. When a new file is needed it closes the stream, queues the old
 * file on zipQueue and opens the new file in append mode. The zip job compresses the old file to
 * path/name.zip, deletes it and uploads the zip when a file service is configured. The server name
 * is taken from the first record that carries one.
 */
package com.jalderia.platform.log;

import com.jalderia.platform.commons.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.DateFormat;
import java.util.Date;

import net.cyan.commons.collections.JobQueue;
import net.cyan.commons.ext.CompressUtils;
import net.cyan.commons.file.CommonFileService;
import net.cyan.commons.util.DateUtils;
import net.cyan.commons.util.IOUtils;
import net.cyan.commons.util.Inputable;
import net.cyan.commons.util.StringUtils;
import net.cyan.commons.util.json.JsonSerializer;

/**
 * 基本的访问日志记录类
 */
public class BaseAccessLogger implements AccessLogger
{
    private final JobQueue<File> zipQueue = new JobQueue<File>()
    {
        // For "x.log" it writes path/x.zip. Delete and upload run only if compression succeeds,
        // and any error is logged rather than thrown.
        protected void run(File file)
        {
            String name = file.getName();
            int index = name.lastIndexOf('.');
            if(index > 0)
                name = name.substring(0, index);

            String zipPath = path + "/" + name + ".zip";

            try
            {
                //压缩
                CompressUtils.compress("zip", new File[]{file}, zipPath);

                //删除原来的文件
                file.delete();

                //上传到文件服务器
                if(zipCommonFileService != null)
                    zipCommonFileService.upload(name + ".zip", new Inputable.FileInput(zipPath));
            }
            catch (Throwable ex)
            {
                Tools.log(ex);
            }
        }
    };

    private static final DateFormat DATE_FORMAT = DateUtils.getDateFormat("yyyy-MM-dd");

    private String path = "/accesslog";

    private JsonSerializer serializer = new JsonSerializer();

    private File currentLogFile;

    /**
     * Time in milliseconds of the last rollover check. It starts at 0, so the first log call
     * always runs a check.
     */
    private long lastTime;

    private PrintStream printStream;

    /**
     * Path of file number 1 for the current date. A different value means the day has changed.
     */
    private String firstFilePath;

    /**
     * Size limit in bytes. At 0 or below, size rollover is off and file names carry no number.
     */
    private int fileSize = -1;

    /**
     * Next file number to use after the current file.
     */
    private int fileNo;

    private String server;

    private CommonFileService zipCommonFileService;

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public int getFileSize()
    {
        return fileSize;
    }

    public void setFileSize(int fileSize)
    {
        this.fileSize = fileSize;
    }

    public CommonFileService getZipCommonFileService()
    {
        return zipCommonFileService;
    }

    public void setZipCommonFileService(CommonFileService zipCommonFileService)
    {
        this.zipCommonFileService = zipCommonFileService;
    }

    public void log(AccessRecord record) throws Exception
    {
        // Set before createLog, because the server name is part of the file path.
        if(StringUtils.isEmpty(server))
            server = record.getServer();

        String jsonString = serializer.serialize(record).toString();

        // The serializer is one shared instance, cleared after each record.
        serializer.clear();
        
        createLog();

        printStream.println(jsonString);
    }

    public String getFilePath(Date date, int fileNo)
    {
        // For example, with path "/accesslog", server "s1", fileSize > 0 and fileNo 3, the result
        // is "/accesslog/<yyyy-MM-dd>_s1_3.log".
        String path = this.path + "/" + DATE_FORMAT.format(date) + "_" + server;

        if(fileSize > 0)
            path += "_" + fileNo;

        path += ".log";

        return path;
    }

    private synchronized void createLog() throws IOException
    {
        long l = System.currentTimeMillis();
        // Checks run only when more than 300000 ms have passed since the last one. A date change
        // or an oversized file can therefore go unnoticed for up to five minutes, and the file
        // keeps growing meanwhile.
        if(l - lastTime > 5 * 60 * 1000)
        {
            lastTime = l;

            Date date = new Date();

            if (currentLogFile == null)
            {
                String path = getFilePath(date, 1);

                //第一次运行，新建日志文件
                firstFilePath = path;

                try
                {
                    currentLogFile = IOUtils.getFileWithMkdirs(path);
                }
                finally
                {
                    //如果在创建文件时出错了，则确保currentLogFile构造正确
                    if(currentLogFile == null)
                        currentLogFile = new File(path);
                }

                //通过文件长度确定
                fileNo = 2;

                if (fileSize > 0)
                {
                    while (currentLogFile.length() > fileSize)
                    {
                        path = getFilePath(date, fileNo++);

                        currentLogFile = new File(path);
                    }
                }

                printStream = new PrintStream(new FileOutputStream(currentLogFile, true));
            }
            else
            {
                //判断是否需要另建一个新的日志文件
                String path = getFilePath(date, 1);

                // On a new date the file restarts at number 1, since path already holds the
                // number-1 name. On the same date an oversized file moves to the next number.
                // Otherwise the current stream is kept.
                if(!path.equals(firstFilePath))
                {
                    //文件名已经不同，需要新建文件
                    firstFilePath = path;
                    fileNo = 2;
                }
                else
                {
                    //判断文件是否过大
                    if (fileSize > 0 && currentLogFile.length() > fileSize)
                    {
                        path = getFilePath(date, fileNo++);
                    }
                    else
                    {
                        return;
                    }
                }

                //决定好需要生成新的日志文件
                try
                {
                    // The old stream is closed before its file is queued, so the zip job sees all
                    // written lines.
                    printStream.flush();
                    printStream.close();
                }
                catch (Throwable ex)
                {
                    //do nothing
                }

                //压缩前一个日志文件
                zipQueue.push(currentLogFile);

                //现在创建新文件
                currentLogFile = IOUtils.getFileWithMkdirs(path);

                printStream = new PrintStream(new FileOutputStream(currentLogFile, true));
            }
        }
    }
}
