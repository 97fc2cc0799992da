/*
 * Lists the connections currently taken from a named database pool, one row per pool item. Each
 * row shows the use time, the first relevant caller frame, the last SQL statement, and the URL of
 * the request running on the borrowing thread. Rows load only for an online admin or for a request
 * that carries a valid super password.
 */
package com.jalderia.platform.commons;

import com.jalderia.platform.commons.crud.BaseListCrud;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.login.UserOnlineInfo;

import java.util.HashSet;
import java.util.Set;

import net.cyan.arachne.RequestContext;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.pool.Pool;
import net.cyan.commons.pool.database.DefaultConnection;
import net.cyan.commons.util.ExceptionUtils;
import net.cyan.crud.view.FieldCell;
import net.cyan.nest.annotation.Inject;

/**
 * 查看连接池状态的Crud
 *
 */
@Service(url = "/connection_pool")
public class ConnectionUseList extends BaseListCrud<Pool.Item>
{
    /**
     * Package names handed with each item's stack traces to ExceptionUtils when it picks the
     * caller frame. They cover JDK, SQL, pool and persistence code.
     */
    private static final Set<String> NOTRACKS = new HashSet<String>();

    static
    {
        NOTRACKS.add("java.lang");
        NOTRACKS.add("sun");
        NOTRACKS.add("net.cyan.commons");
        NOTRACKS.add("java.sql");
        NOTRACKS.add("net.cyan.thunwind");
    }

    private String name;

    @Inject
    private UserOnlineInfo userOnlineInfo;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Formats the chosen frame as class.method:line, for example com.x.Foo.save:42.
     */
    public String getCaller(Pool.Item item)
    {
        StackTraceElement element = ExceptionUtils.getFirstStackTraceElement(NOTRACKS, item.getTraces(), 0);
        return element.getClassName() + "." + element.getMethodName() + ":" + element.getLineNumber();
    }

    /**
     * Looks up the request context bound to the thread holding the connection. It returns null
     * when that thread is not handling a request.
     */
    public String getUrl(Pool.Item item)
    {
        Thread thread = item.getThread();
        RequestContext context = RequestContext.getContext(thread);
        if (context != null)
            return context.getUrl();

        return null;
    }

    private String password;

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    /**
     * Because && binds tighter than ||, either an admin user or a password that passes
     * SuperPassword.check is enough. When neither holds, setList is never called. The name field
     * selects the pool.
     */
    protected void loadList() throws Exception
    {
        if (userOnlineInfo != null && userOnlineInfo.isAdmin() ||
                password != null && SuperPassword.check(password))
            setList(DefaultConnection.getPool(name).getUses());
    }

    protected Object createListView() throws Exception
    {
        PageTableView view=new PageTableView(false);
        view.addColumn("序号","id").setWidth("100");
        view.addColumn("占用时间",new FieldCell("useTime").setUnit("ms")).setWidth("100");
        // Expressions such as crud$.getCaller(this) call back into this class for each row.
        view.addColumn("调用的位置","crud$.getCaller(this)").setWrap(true);
        view.addColumn("最后执行的sql","obj.lastState").setWidth("400").setWrap(true);
        view.addColumn("请求的url","crud$.getUrl(this)").setWidth("400").setWrap(true);

        view.addButton(Buttons.query());

        return view;
    }
}
