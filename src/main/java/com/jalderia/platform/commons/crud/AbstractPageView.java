/*
 * Base for template-page views that collect a page name, an owning crud, imported script and style
 * paths, buttons and labelled input fields. Its fluent setters are typed to the concrete subclass
 * V. A thread-local records which crud is creating views on the current thread, and the
 * constructor copies it. A view built on one thread between setCreatingCrud(crud) and
 * setCreatingCrud(null) is therefore tied to that crud without being passed it. render hands the
 * view and its crud to the renderer.
 */
package com.jalderia.platform.commons.crud;

import java.util.ArrayList;
import java.util.List;

import net.cyan.crud.view.components.CButton;
import net.cyan.crud.view.components.CData;
import net.cyan.crud.view.components.CInput;
import net.cyan.crud.view.components.Component;
import net.cyan.crud.view.ViewRenderer;

/**
 * 基于模板页面的视图的基类：模板页面、所属的crud、引入的js和css、按钮，以及带标题的输入控件。
 * 视图在crud创建它的线程上生成时，自动记住这个crud。
 */
public abstract class AbstractPageView<V extends AbstractPageView<V>> implements PageView
{
    /**
     * 带标题的一组控件（通常一个，范围条件为两个）
     */
    public static class Field
    {
        private final String label;

        private final List<Component> components;

        private boolean doubled;

        private boolean more;

        private boolean required;

        public Field(String label, List<Component> components)
        {
            this.label = label;
            this.components = components;
        }

        public String getLabel()
        {
            return label;
        }

        public List<Component> getComponents()
        {
            return components;
        }

        /**
         * 是否占两列的宽度
         */
        public boolean isDoubled()
        {
            return doubled;
        }

        public void setDoubled(boolean doubled)
        {
            this.doubled = doubled;
        }

        /**
         * 是否为更多条件，默认收起
         */
        public boolean isMore()
        {
            return more;
        }

        public void setMore(boolean more)
        {
            this.more = more;
        }

        /**
         * 是否必填
         */
        public boolean isRequired()
        {
            return required;
        }

        public void setRequired(boolean required)
        {
            this.required = required;
        }
    }

    /**
     * Held per thread, so views created at the same time on different threads each pick up their
     * own crud.
     */
    private static final ThreadLocal<Object> CREATING_CRUD = new ThreadLocal<Object>();

    private String page;

    private Object crud;

    private final List<String> scripts = new ArrayList<String>();

    private final List<String> styles = new ArrayList<String>();

    private final List<Component> buttons = new ArrayList<Component>();

    private final List<Field> fields = new ArrayList<Field>();

    protected AbstractPageView()
    {
        // Reads whatever crud the current thread registered; it is null when none was registered,
        // and setCrud can still assign one later.
        crud = CREATING_CRUD.get();
    }

    /**
     * 记下当前线程上正在创建视图的crud，null表示创建结束，返回原来记下的crud
     */
    static Object setCreatingCrud(Object crud)
    {
        Object old = CREATING_CRUD.get();
        // Passing null removes the entry rather than storing null. The returned previous value
        // lets a caller restore an outer registration when creations nest.
        if (crud == null)
            CREATING_CRUD.remove();
        else
            CREATING_CRUD.set(crud);
        return old;
    }

    @SuppressWarnings("unchecked")
    protected V self()
    {
        // The unchecked cast holds only when each subclass passes itself as V.
        return (V) this;
    }

    public String getPage()
    {
        return page;
    }

    public V setPage(String page)
    {
        this.page = page;
        return self();
    }

    public Object getCrud()
    {
        return crud;
    }

    public void setCrud(Object crud)
    {
        this.crud = crud;
    }

    public List<String> getScripts()
    {
        return scripts;
    }

    public V importJs(String path)
    {
        // Duplicate paths are ignored, and the first occurrence keeps its position.
        if (!scripts.contains(path))
            scripts.add(path);
        return self();
    }

    public List<String> getStyles()
    {
        return styles;
    }

    public V importCss(String path)
    {
        if (!styles.contains(path))
            styles.add(path);
        return self();
    }

    /**
     * 返回按钮列表本身，调用者可以直接删除其中的按钮
     */
    public List<Component> getButtons()
    {
        return buttons;
    }

    public Component addButton(Component button)
    {
        buttons.add(button);
        return button;
    }

    /**
     * 没有动作相同的按钮时才加入
     */
    protected void addButtonOnce(CButton button)
    {
        for (Component b : buttons)
        {
            // Actions are compared through String.valueOf, so two null actions count as equal; a
            // component that is not a CButton never blocks the add.
            if (b instanceof CButton && String.valueOf(((CButton) b).getAction()).equals(String.valueOf(button.getAction())))
                return;
        }

        buttons.add(button);
    }

    public CButton addButton(String text, String action)
    {
        CButton button = new CButton(text, action);
        buttons.add(button);
        return button;
    }

    /**
     * 以简单的html显示本视图
     */
    public String render() throws Exception
    {
        return ViewRenderer.render(this, crud);
    }

    public List<Field> getFields()
    {
        return fields;
    }

    protected Field addField(String label, Component... components)
    {
        // The varargs are copied into a new mutable list, so the field's list does not share the
        // caller's array.
        List<Component> list = new ArrayList<Component>(components.length);
        for (Component component : components)
            list.add(component);

        Field field = new Field(label, list);
        fields.add(field);
        return field;
    }

    /**
     * 添加绑定到字段的输入框
     */
    public CData addComponent(String label, String field)
    {
        // The component is built as a CInput bound to the field name and returned typed as CData.
        CData component = new CInput(field);
        addField(label, component);
        return component;
    }

    public <C extends Component> C addComponent(String label, C component)
    {
        // Returns the component with its own type, so callers can keep configuring it.
        addField(label, component);
        return component;
    }
}
