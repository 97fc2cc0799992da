// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.valmiki.form.components;

import java.util.Date;

/**
 * One opinion in a parallel text: its text, who wrote it, when, and where it came from.
 */
public class ParallelTextItem
{
    private String text;

    private boolean html;

    private String operator;

    private String operatorName;

    private Date time;

    private String source;

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public boolean isHtml()
    {
        return html;
    }

    public void setHtml(boolean html)
    {
        this.html = html;
    }

    public String getOperator()
    {
        return operator;
    }

    public void setOperator(String operator)
    {
        this.operator = operator;
    }

    public String getOperatorName()
    {
        return operatorName;
    }

    public void setOperatorName(String operatorName)
    {
        this.operatorName = operatorName;
    }

    public Date getTime()
    {
        return time;
    }

    public void setTime(Date time)
    {
        this.time = time;
    }

    public String getSource()
    {
        return source;
    }

    public void setSource(String source)
    {
        this.source = source;
    }
}
