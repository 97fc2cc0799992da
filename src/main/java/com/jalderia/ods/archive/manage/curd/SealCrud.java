/*
 * Manages electronic seal records through a paged, editable table and a dialog form. Before each
 * save, the seal's archive fields are filled into an XML template, the result is converted to PDF,
 * and that stream is stored on the entity so it is saved with it. The /list service loads every
 * seal into the seals property and returns the dialog template that renders them for selection.
 */
package com.jalderia.ods.archive.manage.curd;

import com.jalderia.ods.archive.manage.dao.SealDAO;
import com.jalderia.ods.archive.manage.entity.Seal;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.commons.crud.BaseNormalCrud;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.commons.crud.SimpleDialogView;
import com.jalderia.platform.template.TemplateInput;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cyan.activex.OfficeUtils;
import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.Inputable;
import net.cyan.crud.view.components.CImage;
import net.cyan.crud.view.components.Component;
import net.cyan.nest.annotation.Inject;

/**
 * 印章管理
 */
@Service(url = "/ods/archive/manage/seal")
public class SealCrud extends BaseNormalCrud<Seal,Long>
{
    @Inject
    private SealDAO dao;

    /**
     * 印章清单
     */
    @NotSerialized
    private List<Seal> seals;

    public List<Seal> getSeals()
    {
        return seals;
    }

    public void setSeals(List<Seal> seals)
    {
        this.seals = seals;
    }

    @Override
    protected Object createListView() throws Exception
    {
        PageTableView view = new PageTableView();
        // The first column's display expression is the row's sealPdfContent, shown as an
        // attachment icon. It is locked and 27 wide, and its header is the same icon with the
        // column name as prompt.
        view.addColumn("封章效果", new CImage(Tools.getCommonIcon("attachment")))
                .setDisplay("${sealPdfContent}")
                .setLocked(true)
                .setWidth("27")
                .setHeader((Component) new CImage(Tools.getCommonIcon("attachment")).setPrompt("封章效果"));
        view.addColumn("封章名称","sealName");
        view.addColumn("全宗号","sealNum");
        view.addColumn("类别","sealType");
        view.addColumn("年度","sealYear");
        view.addColumn("期限","sealTerm");
        view.addColumn("件号","partNum");
        view.addButton(Buttons.add());
        view.addButton(Buttons.delete());
        view.makeEditable();
        return view;
    }

    @Override
    protected Object createShowView() throws Exception
    {
        SimpleDialogView view = new SimpleDialogView();

        // The third argument true is given to exactly the five fields that Seal marks Require;
        // partNum, optional on the entity, gets none.
        view.addComponent("封章名称","sealName",true);
        view.addComponent("全宗号","sealNum",true);
        view.addComponent("类别","sealType",true);
        view.addComponent("年度","sealYear",true);
        view.addComponent("期限","sealTerm",true);
        view.addComponent("件号","partNum");

        view.addDefaultButtons();
        return view;
    }

    @Override
    public boolean beforeSave() throws Exception
    {
        // The PDF is rebuilt from the current field values on every save, whether adding or
        // editing, and set before super.beforeSave so the new stream goes out with the entity. If
        // generation throws, the exception leaves beforeSave before the superclass step runs.
        Seal entity = getEntity();
        InputStream inputStream = generateSeal(entity);
        getEntity().setSealPdfContent(inputStream);
        return  super.beforeSave();
    }

    /**
     * 生成电子印章PDF
     * @param seal 印章信息
     * @return PDF文件内容
     * @throws Exception 转换异常
     */
    public InputStream generateSeal(Seal seal) throws Exception
    {
        // The keys are the Chinese labels the template sealtemp.xml is rendered with. sealName is
        // not passed, so the seal image depends only on these five values.
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("全宗号", seal.getSealNum());
        param.put("类别", seal.getSealType());
        param.put("年度", seal.getSealYear());
        // The term enum contributes its getTerm value, so sealTerm must be set; both the entity
        // and the dialog require it.
        param.put("期限", seal.getSealTerm().getTerm());
        param.put("件号", seal.getPartNum());
        TemplateInput templateInput = new TemplateInput("/ods/archive/manage/sealtemp.xml", param, false);
        // The rendered template goes to OfficeUtils as a word document in xml format, and the
        // converted PDF's stream is returned without being read.
        Inputable inputable = OfficeUtils.wordToPdf(templateInput.getInputStream(), "xml");
        return inputable.getInputStream();
    }


    @Service(url="/ods/archive/manage/seal/list")
    public String showSealList()  throws Exception
    {
        // Loads all seals, with no filter or paging.
        List<Seal> seals = dao.listSeal();
        setSeals(seals);
        return "/ods/archive/manage/sealSelectDialog.ptl";
    }
}
