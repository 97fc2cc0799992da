/*
 * Extends a step query row with its document flow instance, loaded through INSTANCEID. From the
 * two it derives the list's title, flow tag, type label and elapsed working days. None of these
 * derived values is serialized, and the getters built on od return null when no instance is
 * loaded.
 */
package com.jalderia.ods.flow;

import com.jalderia.ods.document.OfficeDocument;

import java.util.Calendar;
import java.util.Date;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 个人工作列表中的一项：一个步骤的查询行及其公文流程实例
 */
@Entity(table = "ODFLOWSTEPQ", keys = "stepId")
public class OdWorkSheetItem extends OdFlowStepQ
{
    @ToOne("INSTANCEID")
    @NotSerialized
    private OdFlowInstance od;

    public OdFlowInstance getOd()
    {
        return od;
    }

    public void setOd(OdFlowInstance od)
    {
        this.od = od;
    }

    /**
     * The title shown: the document's title text, else the instance's title; a receive flow's
     * own title, its registration, before the received document's.
     */
    @NotSerialized
    public String getTitleText()
    {
        if (od == null)
            return null;

        // A set receiveId marks a receive flow; its document is skipped, so the instance's own
        // title is used.
        OfficeDocument document = od.getReceiveId() == null ? od.getDocument() : null;
        if (document != null && document.getTitleText() != null)
            return document.getTitleText();
        if (document != null && document.getTitle() != null)
            return document.getTitle();

        return od.getTitle();
    }

    /**
     * 流程类型
     */
    @NotSerialized
    public String getFlowTag()
    {
        return od == null ? null : od.getType();
    }

    @NotSerialized
    public String getTypeName()
    {
        String type = getFlowTag();
        if ("send".equals(type))
            return "发文";
        if ("receive".equals(type))
            return "收文";
        if ("collect".equals(type))
            return "征求意见";
        if ("inner".equals(type))
            return "内部";

        // Unknown tags come back unchanged, and null stays null.
        return type;
    }

    /**
     * The working days since the step was received, Saturdays and Sundays not counted.
     */
    @NotSerialized
    public int getWorkday()
    {
        Date receiveTime = getReceiveTime();
        if (receiveTime == null)
            return 0;

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(receiveTime);
        // An open step counts up to now, and Calendar uses the default time zone. Example:
        // received Friday 10:00 and disposed Tuesday 09:00, Saturday and Sunday are skipped,
        // Monday 10:00 counts, and Tuesday 10:00 is after the end, so the result is 1.
        Date end = getDisposeTime() == null ? new Date() : getDisposeTime();
        int days = 0;
        while (calendar.getTime().before(end))
        {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            int day = calendar.get(Calendar.DAY_OF_WEEK);
            if (day != Calendar.SATURDAY && day != Calendar.SUNDAY && !calendar.getTime().after(end))
                days++;
        }

        return days;
    }
}
