/*
 * Handles a leader's handwritten signing of a form. toLeaderHandSign loads the form and its sign
 * data through the base class and sets the form title for the page. saveOfdFile stores posted file
 * content into the form record of the current instance.
 */
package com.jalderia.ods.e_oa.service;

import com.jalderia.ods.e_oa.entity.FormBak;
import com.jalderia.platform.commons.FileUploadService;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.Inputable;

public class LeaderHandSignService extends LeaderSignBaseService {

    protected String formBakName;

    public String getFormBakName() {
        return formBakName;
    }

    public void setFormBakName(String formBakName) {
        this.formBakName = formBakName;
    }

    private Inputable text;

    public Inputable getText() {
        return text;
    }

    public void setText(Inputable text) {
        this.text = text;
    }

    @Service(url = "/ods/e_oa/leaderHandSign")
    public String toLeaderHandSign() throws Exception {
        //加载领导签批数据

        FormBak formBak = loadLeaderSignData();

        this.formBakName = eoaCommonService.getFormBakTitle(formBak);

        return "/ods/e_oa/leaderHandSign.ptl";
    }

    @Service(method = HttpMethod.post)
    public void saveOfdFile() throws Exception {
        // When no file was bound to text, the request's uploaded file is used instead.
        if (text == null)
            text = FileUploadService.getUploadFile();

        // The form is found by instanceId under the "default" context, so instanceId must be bound
        // before the post.
        FormBak formBak = templateDao.getFormBakById(instanceId, null, "default", null);

        formBak.setContent(text.getInputStream());

        templateDao.save(formBak);

    }



}
