/*
 * Serves the admin screens for sensitive words: a paged list filtered by word, active flag and
 * type, a dialog to edit one record, and a service that switches many records on or off at once.
 * The three fields below act as list filters, per their @Like and @Equals annotations. Each save
 * passes through beforeSave, which rejects a duplicate word and stamps time, creator and
 * organisation from the logged-in user; batchActive passes the selected keys to SensitiveWordDao.
 */
package com.jalderia.ods.formalism.crud;

import com.jalderia.ods.formalism.dao.SensitiveWordDao;
import com.jalderia.ods.formalism.entity.FormatSensitiveWord;
import com.jalderia.ods.formalism.entity.SensitiveWordType;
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

@Service(url = "/ods/formalism/curd/SensitiveWordCrud")
public class SensitiveWordCrud extends BaseNormalCrud<FormatSensitiveWord, Long> {
    @Like
    private String word;
    @Equals
    private Boolean active;
    @Equals
    private SensitiveWordType sensitiveWordType;

    @Inject
    private SensitiveWordDao sensitiveWordDao;
    @Inject
    private UserOnlineInfo userOnlineInfo;

    /**
     * Logging is switched on and the list is sorted by updateTime descending; beforeSave refreshes
     * updateTime on every save, so an edited word moves to the top.
     */
    public SensitiveWordCrud(){
        setLog(true);
        addOrderBy("updateTime", OrderType.desc);
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public SensitiveWordType getSensitiveWordType() {
        return sensitiveWordType;
    }

    public void setSensitiveWordType(SensitiveWordType sensitiveWordType) {
        this.sensitiveWordType = sensitiveWordType;
    }

    @Override
    protected Object createListView() throws Exception {
        PageTableView view = new PageTableView();
        view.setTitle("敏感词维护");
        view.addComponent("敏感词", "word");
        view.addComponent("是否启用", "active");
        view.addColumn("敏感词", "word");
        view.addColumn("创建时间", new FieldCell("createTime").setFormat("yyyy-MM-dd HH:mm"));
        view.addColumn("创建人", "user.userName");
        view.addColumn("是否启用", "active");

        // The two extra buttons carry the actions batchActive(true) and batchActive(false), which
        // match the batchActive service below.
        view.defaultInit(false);
        view.addButton(Buttons.getButton("批量启用", "batchActive(true)"));
        view.addButton(Buttons.getButton("批量禁用", "batchActive(false)"));

        view.importJs("/ods/formalism/js/sensitive_word.js");

        return view;
    }

    @Override
    public void initEntity(FormatSensitiveWord entity) throws Exception {
        // The base class initialises the entity first, then new records start enabled.
        super.initEntity(entity);
        entity.setActive(true);
    }

    @Override
    protected Object createShowView()
    {
        SimpleDialogView view = new SimpleDialogView();
        view.addComponent("敏感词", "word", true);
        view.addComponent("是否启用", "active", true);
        view.addDefaultButtons();
        return view;
    }

    @Override
    public boolean beforeSave() throws Exception {
        FormatSensitiveWord sensitiveWord = getEntity();
        String word = sensitiveWord.getWord();
        if (StringUtils.isNotBlank(word)) {
            // The lookup always uses the Sensitive type, so clashes are only found among words of
            // that type. Example: if row 7 already holds word X and a new record saves X, 7 does
            // not equal the new record's id, so NoErrorException is raised. Re-saving row 7 itself
            // finds id 7 and passes. Blank words skip the check entirely.
            FormatSensitiveWord formatSensitiveWord = sensitiveWordDao.getFormatSensitiveWordByWord(SensitiveWordType.Sensitive, word);
            if (formatSensitiveWord != null && !formatSensitiveWord.getSensitiveWordId().equals(sensitiveWord.getSensitiveWordId()))
                throw new NoErrorException("已经存在敏感词："+word+"，请勿重复添加");
        }
        // Creation time and creator are set only for new records, so edits keep them; update time,
        // dept and bureau are overwritten on every save.
        if ( isNew$()){
            sensitiveWord.setCreateTime(new Date());
            sensitiveWord.setCreatorId(userOnlineInfo.getUserId());
        }
        sensitiveWord.setUpdateTime(new Date());
        sensitiveWord.setDeptId(userOnlineInfo.getDeptId());
        sensitiveWord.setBureauId(userOnlineInfo.getBureauId());
        return super.beforeSave();
    }

    /**
     * 批量启用/禁用
     * @param valid 是否启用
     * @throws Exception e
     */
    @Service
    public void batchActive(Boolean valid) throws Exception {
        // The keys are cast to Long[] to match the entity's Long key and the DAO parameter, and
        // all of them are updated by one statement.
        sensitiveWordDao.updateBatchSensitiveWords(valid, (Long[]) getKeys());
    }
}
