/*
 * List and edit screens for the command-word table. The word and active fields filter the list,
 * and new entries start active. beforeSave rejects a second entry with the same word and stamps
 * times, creator and department. batchActive switches the selected rows on or off together.
 */
package com.jalderia.ods.formalism.crud;

import com.jalderia.ods.formalism.dao.CommandWordDao;
import com.jalderia.ods.formalism.entity.FormatCommandWord;
import com.jalderia.platform.commons.NoErrorException;
import com.jalderia.platform.commons.crud.BaseNormalCrud;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.commons.crud.SimpleDialogView;
import com.jalderia.platform.login.UserOnlineInfo;

import java.util.Date;

import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.StringUtils;
import net.cyan.crud.OrderType;
import net.cyan.crud.annotation.Equals;
import net.cyan.crud.annotation.Like;
import net.cyan.crud.view.FieldCell;
import net.cyan.nest.annotation.Inject;

@Service(url = "/ods/formalism/curd/CommandWordCrud")
public class CommandWordCrud extends BaseNormalCrud<FormatCommandWord, Integer>
{
    /**
     * Filters by partial match on the word; active filters by exact value.
     */
    @Like
    private String word;

    @Equals
    private Boolean active;

    @Inject
    private UserOnlineInfo userOnlineInfo;

    @Inject
    private CommandWordDao dao;

    public CommandWordCrud()
    {
        setLog(true);
        // Most recently updated words are listed first, and saves are logged.
        addOrderBy("updateTime", OrderType.desc);
    }

    public String getWord()
    {
        return word;
    }

    public void setWord(String word)
    {
        this.word = word;
    }

    public Boolean getActive()
    {
        return active;
    }

    public void setActive(Boolean active)
    {
        this.active = active;
    }

    @Override
    protected Object createListView() throws Exception
    {
        PageTableView view = new PageTableView();
        view.setTitle("指令词维护");
        view.addComponent("指令词", "word");
        view.addComponent("是否启用", "active");

        view.addColumn("指令词", "word");
        view.addColumn("创建时间", new FieldCell("createTime").setFormat("yyyy-MM-dd HH:mm"));
        view.addColumn("创建人", "user.userName");
        view.addColumn("是否启用", "active");

        view.defaultInit(false);

        // The two buttons call batchActive(true) or batchActive(false) in the page script imported
        // below.
        view.addButton(Buttons.getButton("批量启用", "batchActive(true)"));
        view.addButton(Buttons.getButton("批量禁用", "batchActive(false)"));

        view.importJs("/ods/formalism/js/sensitive_word.js");

        return view;
    }

    @Override
    public void initEntity(FormatCommandWord entity) throws Exception
    {
        super.initEntity(entity);
        entity.setActive(true);
    }

    @Override
    protected Object createShowView()
    {
        SimpleDialogView view = new SimpleDialogView();
        view.addComponent("指令词", "word", true);
        view.addComponent("是否启用", "active", true);

        view.addDefaultButtons();
        return view;
    }

    @Override
    public boolean beforeSave() throws Exception
    {
        FormatCommandWord word = getEntity();
        String wordName = word.getWord();
        if (StringUtils.isNotBlank(wordName))
        {
            // A stored word with the same text but another id counts as a duplicate. A new entry's
            // id is unset, so any match rejects it, while re-saving an entry under its own word
            // passes. Blank words skip the check.
            FormatCommandWord formatCommand = dao.getFormatCommandWordByWord(wordName);
            if (formatCommand != null)
            {
                if (!formatCommand.getCommandWordId().equals(word.getCommandWordId()))
                {
                    throw new NoErrorException("已经存在指令词：" + wordName + "，请勿重复添加");
                }
            }
        }

        // Creation time and creator are set only once, on the first save.
        if (isNew$())
        {
            word.setCreateTime(new Date());
            word.setCreatorId(userOnlineInfo.getUserId());
        }

        // Update time and department are rewritten on every save, so the department becomes that
        // of whoever last edited the word.
        word.setUpdateTime(new Date());
        word.setDeptId(userOnlineInfo.getDeptId());

        return super.beforeSave();
    }

    @Service
    public void batchActive(Boolean valid) throws Exception
    {
        // Sets the active flag to valid for every key selected in the list.
        dao.updateBatchCommandWords(valid, getKeys());
    }

}
