// Stand-in for the net.cyan framework: the receiver of what the WeChat server pushes to the official account.
package net.cyan.weixin;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import net.cyan.commons.util.xml.XmlUtils;
import net.cyan.nest.BeanContainer;
import net.cyan.weixin.event.Event;
import net.cyan.weixin.event.event.ScanEvent;
import net.cyan.weixin.event.event.SubscribeEvent;
import net.cyan.weixin.event.send.TemplateSendJobFinishEvent;

/**
 * Receives what the WeChat server pushes to the account (the address given to WeChat, in web.xml): a GET is
 * WeChat's check of the address, answered with its echostr; a POST is an event as XML (FromUserName, CreateTime,
 * Event, EventKey, MsgID, Status), which becomes the event of its kind (SCAN, subscribe, TEMPLATESENDJOBFINISH)
 * and is handed to the dispose method taking that kind of each {@link MsgDisposer} bean; the answer is "success".
 */
public class WeiXinServlet extends HttpServlet
{
    private static final long serialVersionUID = 1L;

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        String echo = request.getParameter("echostr");
        response.setContentType("text/plain;charset=UTF-8");
        response.getWriter().write(echo == null ? "" : echo);
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException
    {
        try
        {
            Document document = XmlUtils.createDocument(request.getInputStream().readAllBytes());
            Element xml = document.getDocumentElement();
            String type = text(xml, "Event");
            Event event;
            if ("SCAN".equalsIgnoreCase(type))
            {
                ScanEvent scan = new ScanEvent();
                scan.setEventKey(text(xml, "EventKey"));
                event = scan;
            }
            else if ("subscribe".equalsIgnoreCase(type))
            {
                SubscribeEvent subscribe = new SubscribeEvent();
                subscribe.setEventKey(text(xml, "EventKey"));
                event = subscribe;
            }
            else if ("TEMPLATESENDJOBFINISH".equalsIgnoreCase(type))
            {
                TemplateSendJobFinishEvent finish = new TemplateSendJobFinishEvent();
                String msgId = text(xml, "MsgID");
                finish.setMsgID(msgId == null || msgId.isEmpty() ? 0 : Long.parseLong(msgId));
                finish.setStatus(text(xml, "Status"));
                event = finish;
            }
            else
                event = null;

            if (event != null)
            {
                event.setFromUserName(text(xml, "FromUserName"));
                String time = text(xml, "CreateTime");
                event.setCreateTime(time == null || time.isEmpty() ? System.currentTimeMillis() / 1000
                        : Long.parseLong(time));
                for (MsgDisposer disposer : BeanContainer.getContainer().getList(MsgDisposer.class))
                {
                    Method dispose;
                    try
                    {
                        dispose = disposer.getClass().getMethod("dispose", event.getClass());
                    }
                    catch (NoSuchMethodException ex)
                    {
                        continue;
                    }
                    dispose.invoke(disposer, event);
                }
            }
        }
        catch (InvocationTargetException ex)
        {
            throw new ServletException(ex.getCause());
        }
        catch (IOException | RuntimeException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new ServletException(ex);
        }
        response.setContentType("text/plain;charset=UTF-8");
        response.getWriter().write("success");
    }

    private static String text(Element xml, String name)
    {
        NodeList nodes = xml.getElementsByTagName(name);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }
}
