/*
 * Pages through sent documents by department, newest first. Filter fields are bound to columns
 * through the Like, Contains, Lower and Upper annotations. createListView builds the search form,
 * the table columns, and the query and xls export buttons. When exporting with a content keyword,
 * an extra column calls getText(Send) for each row to show snippets of textContent around the
 * keywords.
 */
package com.jalderia.ods.exchange;

import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.DeptOwnedQuery;
import com.jalderia.platform.commons.crud.PageTableView;

import java.sql.Date;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.StringUtils;
import net.cyan.crud.OrderType;
import net.cyan.crud.annotation.Contains;
import net.cyan.crud.annotation.Like;
import net.cyan.crud.annotation.Lower;
import net.cyan.crud.annotation.Upper;
import net.cyan.crud.exporters.ExportParameters;
import net.cyan.crud.view.Align;
import net.cyan.crud.view.FieldCell;
import net.cyan.crud.view.HrefCell;
import net.cyan.crud.view.components.CImage;
import net.cyan.crud.view.components.Component;
import net.cyan.nest.annotation.Inject;

/**
 * 已发文件的查询
 *
 */
@Service(url = "/ods/sendlist1")
public class SendQuery1 extends DeptOwnedQuery<Send, Long>
{
    @Inject
    private ExchangeSendService service;

    @Like("title")
    private String title;

    @Like("sendNumberString")
    private String sendNumber;

    @Contains
    private String mainSend;

    /**
     * Lower and upper bounds on sendTime; the form shows them as one date range.
     */
    @Lower(column = "sendTime")
    private Date date_start;

    @Upper(column = "sendTime")
    private Date date_end;

    /**
     * Matched against textContent; it also supplies the keywords for export snippets.
     */
    @Contains("textContent")
    private String text;

    private SendState state;

    @Like("creatorName")
    private String userName;

    /**
     * Force-loading document and its receiverList lets the view read document.* fields without
     * further loading.
     */
    public SendQuery1()
    {
        addOrderBy("sendTime", OrderType.desc);
        addForceLoad("document");
        addForceLoad("document.receiverList");
        // New queries start with state set to sended.
        state = SendState.sended;
    }

    public String getMainSend()
    {
        return mainSend;
    }

    public void setMainSend(String mainSend)
    {
        this.mainSend = mainSend;
    }

    @NotSerialized
    public Integer getUserId()
    {
        return userOnlineInfo.getUserId();
    }

    public Date getDate_start()
    {
        return date_start;
    }

    public void setDate_start(Date date_start)
    {
        this.date_start = date_start;
    }

    public Date getDate_end()
    {
        return date_end;
    }

    public void setDate_end(Date date_end)
    {
        this.date_end = date_end;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getSendNumber()
    {
        return sendNumber;
    }

    public void setSendNumber(String sendNumber)
    {
        this.sendNumber = sendNumber;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public SendState getState()
    {
        return state;
    }

    public void setState(SendState state)
    {
        this.state = state;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    /**
     * Returns null when no keyword was entered, which leaves the export cell empty.
     */
    public String getText(Send send) throws Exception
    {
        if (StringUtils.isEmpty(text))
            return null;
        else
            return getText(text, send.getTextContent());
    }

    private static String getText(String text, String textContent)
    {
        // Splits on any single whitespace or '|' character, so "a|b c" gives [a, b, c]; adjacent
        // separators leave empty tokens.
        String[] ss = text.split("[\\s|]");

        StringBuilder builder = new StringBuilder();
        while (true)
        {
            // Each pass finds the earliest position of any keyword in the remaining content. On a
            // tie, the token listed first is kept, because the comparison is strict.
            int start = -1, len = -1;
            for (String s : ss)
            {
                // An empty token matches at index 0, so the empty string left by splitting "a  b"
                // is skipped.
                int start1 = textContent.indexOf(s);

                if (start1 >= 0 && s.length() > 0)
                {
                    if (start < 0 || start1 < start)
                    {
                        start = start1;
                        len = s.length();
                    }
                }
            }

            if (start >= 0)
            {
                // The window starts 10 characters before the match, clamped to 0, and spans 20
                // plus the keyword length, clamped to the end. A 2-character match at 25 gives
                // substring 15..37, with 10 characters on each side.
                start -= 10;
                if (start < 0)
                    start = 0;

                int end = start + 20 + len;
                if (end > textContent.length())
                    end = textContent.length();

                String t = textContent.substring(start, end);
                // Snippets are separated by a blank line.
                if (builder.length() > 0)
                    builder.append("\r\n\r\n");

                builder.append(t);
                // Everything up to the window end is dropped, so each match is consumed and the
                // loop always ends. A keyword cut off at the window's tail is not found again.
                textContent = textContent.substring(end);

                // The check comes after appending, so output can pass 1000 characters by up to one
                // window plus its separator.
                if (builder.length() > 1000)
                    break;
            }
            else
                break;
        }

        return builder.toString();
    }

    protected Object createListView() throws Exception
    {
        PageTableView view = new PageTableView(false);

        view.addComponent("文件名", "title");
        view.addComponent("主送单位", "mainSend");
        view.addComponent("发文字号", "sendNumber");
        view.addComponent("文件内容", "text");
        view.addMoreComponent("发文时间", "date_start", "date_end");

        // The attachment icon links to the document's attachment URL in a new window, and its
        // display follows ${document.attachment}.
        view.addColumn("附件",
                new CImage(Tools.getCommonIcon("attachment")).setHref("/ods/document/${encodedDocumentId}/attachment").setTarget("_blank")
                        .setProperty("style", "cursor:pointer").setPrompt("点击下载附件")
        ).setDisplay("${document.attachment}").setLocked(true).setWidth("27")
                .setHeader(new CImage(Tools.getCommonIcon("attachment")).setPrompt("附件"));

        // Clicking the title calls showSend with the row's sendId; showSend comes from the send.js
        // imported below.
        view.addColumn("文件名称", new HrefCell("document.title").setAction("showSend(${sendId})"))
                .setOrderFiled("title").setWrap(true);

        view.addColumn("发文字号", "document.sendNumber").setWidth("95").setOrderFiled("sendNumberString").setWrap(true);
        view.addColumn("发文单位", "dept.deptName").setWidth("120");
        view.addColumn("主送单位", new FieldCell("shortMainReceivers").setOrderable(false)).setWidth("250");
        view.addColumn("发文时间", new FieldCell("sendTime").setFormat("yyyy-MM-dd HH:mm")).setWidth("130").setAlign(Align.center);
        view.addColumn("拟稿科室", new FieldCell("createDept.deptName").setOrderable(false)).setWidth("120").setWrap(true);
        view.addColumn("拟稿人", "creatorString").setWidth("70").setOrderFiled("creatorName").setWrap(true);

        //导出时加上文件内容中查询关键字前后的片段
        if ("exp".equals(getAction()))
        {
            if (!StringUtils.isEmpty(text))
                view.addColumn("文件内容", "crud$.getText(this)");
        }

        view.addButton(Buttons.query());
        view.addButton(Buttons.export("xls"));

        view.importJs("/ods/exchange/send.js");

        return view;
    }

    protected ExportParameters getExportParameters() throws Exception
    {
        // Names the exported sheet.
        return new ExportParameters("发文列表");
    }

    /**
     * Prints getText for a sample content and three pipe-separated keywords, showing the joined
     * snippets.
     */
    public static void main(String[] args)
    {
        String content = "\u4e3a\u4ec0\u4e48\u4e3a\u4ec0\u4e48\u4e3a\u4ec0\u4e48\u4e3a\u4ec0\u4e48\u4e3a\u4ec0\u4e48\u4e3a\u4ec0\u4e48\u4e3a\u4ec0\u4e48\u4e3a\u4ec0\u4e48\u4e3a\u4ec0\u4e48\u4e3a\u4ec0\u4e48\u4e3a\u4ec0\u4e48\u4e3a\u4ec0\u4e48\u4e3a\u4ec0\u4e48\u4e3a\u4ec0\u4e48\u4e3a\u4ec0\u4e48\u4e3a\u4ec0\u4e48\u4e3a\u4ec0\u4e48\u4e3a\u4ec0\u4e48 \u554a\u54c8\u54c8\u54c8\u554a\u54c8\u54c8 \u7edd\u5bc6 \u4e3a\u4ec0\u4e48\u4e3a\u4ec0\u4e48\u4e3a\u4ec0\u4e48 \u4e3a\u4ec0\u4e48\u4e3a\u4ec0\u4e48\u4e3a\u4ec0\u4e48\u4e3a\u4ec0\u4e48\u4e3a\u4ec0\u4e48\u4e3a\u4ec0\u4e48\u4e3a\u4ec0\u4e48\u4e3a\u4ec0\u4e48\u4e3a\u4ec0\u4e48\u4e3a\u4ec0\u4e48\u4e3a\u4ec0\u4e48\u4e3a\u4ec0\u4e48\u4e3a\u4ec0\u4e48\u4e3a\u4ec0\u4e48\u4e3a\u4ec0\u4e48\u4e3a\u4ec0\u4e48\u4e3a\u4ec0\u4e48\u79d8\u5bc6 \u4e3a\u4ec0\u4e48\u4e3a\u4ec0\u4e48\u4e3a\u4ec0\u4e48\u4e3a\u4ec0\u4e48\u4e3a\u4ec0\u4e48\u4e3a\u4ec0\u4e48\u4e3a\u4ec0\u4e48";
        System.out.println(getText("秘密|机密|绝密", content));
    }
}
