/*
 * Base for schedule views extended with an extra page. Subclasses supply the page path, the view
 * loads expand.js, and showExpandPage returns the path. createHtml reports the header height and
 * index, 60 and 1 unless overridden.
 */
package com.jalderia.oa.schedule;

import com.jalderia.platform.commons.crud.PageTableView;

import java.util.HashMap;
import java.util.Map;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.annotation.ObjectResult;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.MessageException;
import net.cyan.commons.util.StringUtils;

@Service
public abstract class ScheduleExpandCrud extends ScheduleView {

    public Integer createHeadHeight() throws Exception {
        return 60;
    };

    public abstract String createPagePath();

    public Integer createHeadIndex() {
        return 1;
    }

    @Override
    protected Object createView() throws Exception {
        // If the base view is non-null the script is added to it; otherwise super.createView is
        // called again and its result returned as is.
        PageTableView view = (PageTableView) super.createView();
        if (view != null) {
            view.importJs("/oa/schedule/expand.js");
            return view;
        }
        return super.createView();
    }

    @Service(url = "/{@class}/showExpandPage",method = HttpMethod.all)
    public String showExpandPage(){
        return createPagePath();
    }

    @net.cyan.arachne.annotation.Service
    @ObjectResult
    public Map<String, Object> createHtml() throws Exception {
        // A blank path, such as an empty string from a subclass, is rejected before any sizes are
        // returned.
        if(StringUtils.isBlank(createPagePath())){
            throw new MessageException("填写页面路径");
        }

        Map<String, Object> map = new HashMap<>();
        map.put("height", createHeadHeight());
        map.put("index", createHeadIndex());
        return map;
    }
}
