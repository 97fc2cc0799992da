/*
 * Manages schedule types, each of which stores an icon as raw bytes plus a file extension. An
 * upload is bound to the `file` property through the dialog's file component. `beforeSave` copies
 * it onto the entity only when a file was actually sent. `getIcon` streams the stored bytes back,
 * and the list view's icon column points at that URL.
 */
package com.jalderia.oa.schedule;

import com.jalderia.platform.commons.crud.BaseNormalCrud;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.commons.crud.SimpleDialogView;

import java.util.Date;

import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.InputFile;
import net.cyan.crud.util.ValueGetter;
import net.cyan.crud.view.components.CFile;
import net.cyan.crud.view.components.CImage;

@Service(url = "/oa/schedule/type")
public class ScheduleTypeCrud extends BaseNormalCrud<Type, Integer>
{
    public ScheduleTypeCrud()
    {
        setLog(true);
    }

    /**
     * Holds the icon uploaded with the current save request; when it is null, `beforeSave` leaves
     * the existing icon and update time untouched.
     */
    private InputFile file;

    public InputFile getFile()
    {
        return file;
    }

    public void setFile(InputFile file)
    {
        this.file = file;
    }

    @Service(url = "/oa/schedule/type/{value}/icon")
    public InputFile getIcon(int value) throws Exception
    {
        Type type = getEntity(value);
        // The download name joins the type value and the stored extension, for example value 3
        // with extension "png" gives "type_3.png".
        return new InputFile(type.getIconContent(), "type_" + value + "." + type.getIconExt());
    }

    @Override
    public String getOrderField()
    {
        // Sorting by `orderId` gives the list the order that the sort button added in
        // `createListView` works with.
        return "orderId";
    }

    @Override
    public boolean beforeSave() throws Exception
    {
        super.beforeSave();
        if (file != null)
        {
            // Content, extension and update time are replaced together, so they stay consistent
            // with a single upload.
            getEntity().setIconContent(file.getBytes());
            getEntity().setIconExt(file.getExtName());
            getEntity().setUpdateTime(new Date());
        }

        return true;
    }

    @Override
    protected Object createListView() throws Exception
    {
        PageTableView view = new PageTableView();
        view.addComponent("类型名称", "name");
        view.addColumn("类型名称", "name");
        view.addColumn("图标", new CImage(new ValueGetter()
        {
            public Object get(Object o)
            {
                Type type = (Type) o;

                // A URL is produced only when an extension is stored, otherwise the cell shows no
                // image. The `$$time$$` parameter carries the current milliseconds, so each render
                // yields a different URL and the browser fetches the current icon.
                return type.getIconExt() != null && type.getIconExt().length() > 0 ?
                        "/oa/schedule/type/" + type.getValue() + "/icon?$$time$$=" + System.currentTimeMillis() : null;
            }
        }).setHeight("16px").setWidth("16px"));
        view.defaultInit();
        view.addButton(Buttons.sort());
        return view;
    }

    @Override
    protected Object createShowView() throws Exception
    {
        SimpleDialogView view = new SimpleDialogView();
        view.addComponent("类型名称", "name");
        // The component is bound to `this.file`, which is how an upload reaches the `file` field
        // that `beforeSave` reads.
        view.addComponent("图标", new CFile("this.file"));
        view.addDefaultButtons();
        return view;
    }
}
