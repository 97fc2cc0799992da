/*
 * Provides the list, edit and batch-toggle screens for hot words, where each word belongs to a
 * department. The list defaults its department filter to the user's own department, and a new
 * record starts as valid in the filtered or own department. Creation time and creator are stamped
 * only when a new record is first saved. Two toolbar buttons call batchValid with true or false,
 * which updates every selected key in one statement.
 */
package com.jalderia.ods.hotwords;

import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.ComplexTableView;
import com.jalderia.platform.commons.crud.DeptOwnedNormalCrud;
import com.jalderia.platform.commons.crud.SimpleDialogView;
import com.jalderia.platform.organ.AuthDeptDisplay;

import java.util.Date;

import net.cyan.arachne.annotation.Service;
import net.cyan.crud.annotation.Like;
import net.cyan.crud.view.Align;
import net.cyan.crud.view.CellDisplayer;
import net.cyan.nest.annotation.Inject;

@Service(url = "/ods/hotwords/hotWordsCrud")
public class HotWordsCrud extends DeptOwnedNormalCrud<HotWords, Long> {

    @Inject
    private HotWordsDao hotWordsDao;
    /**
     * Bound to the "热词" search component of the list view, so the list is filtered by this text.
     */
    @Like
    private String word;

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    @Override
    protected Object createListView() throws Exception {
        ComplexTableView view = new ComplexTableView(new AuthDeptDisplay(), "deptId", true);
        view.setTitle("热词维护");
        view.addComponent("热词", "word");
        view.addColumn("热词", "word");
        view.addColumn("创建时间", "createTime").setAlign(Align.center);
        view.addColumn("创建人", "user.userName");
        // The department's full name is shown both as hover title and as cell text; it is escaped
        // because it is placed in a single-quoted attribute and in markup.
        view.addColumn("所属部门", (CellDisplayer) e -> {
            HotWords hotWords = (HotWords) e;
            String deptName = escapeHtml(hotWords.getDept().allName());
            return "<span title='" + deptName + "'>" + deptName + "</span>";
        }).setWidth("200");
        view.addColumn("是否生效", "valid");
        view.defaultInit(false);
        view.addButton(Buttons.sort());
        view.addButton(Buttons.getButton("批量生效", "batchValid(true)"));
        view.addButton(Buttons.getButton("批量失效", "batchValid(false)"));
        view.importJs("/ods/hotwords/js/hotWordsCrud.js");
        return view;
    }

    @Override
    protected void beforeQuery() throws Exception {
        super.beforeQuery();
        if (getDeptId() == null) {
            setDeptId(userOnlineInfo.getDeptId());
        }
    }

    @Override
    protected Object createShowView() {
        SimpleDialogView view = new SimpleDialogView();
        view.addComponent("热词", "word");
        view.addComponent("是否生效", "valid");
        view.addComponent("所属部门", "deptId");
        view.addDefaultButtons();
        return view;
    }

    @Override
    public boolean beforeSave() throws Exception {
        HotWords hotWords = getEntity();
        if (isNew$()) {
            hotWords.setCreateTime(new Date());
            hotWords.setCreator(userOnlineInfo.getUserId());
        }
        return super.beforeSave();
    }

    @Override
    public void initEntity(HotWords entity) throws Exception {
        super.initEntity(entity);
        entity.setValid(true);
        entity.setDeptId(getDeptId() == null ? userOnlineInfo.getDeptId() : getDeptId());
    }

    @Service
    public void batchValid(Boolean valid) throws Exception {
        hotWordsDao.updateBatchWords(valid, getKeys());
    }

    /**
     * Escapes the five HTML-sensitive characters one by one, e.g. O'Neil & Co becomes O&#39;Neil
     * &amp; Co; null is returned unchanged.
     */
    private static String escapeHtml(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
