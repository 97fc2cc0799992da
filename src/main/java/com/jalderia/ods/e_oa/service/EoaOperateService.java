/*
 * Builds EOA backup records for a flow instance, plus a filtered view of form text used to render
 * templates. getTextContext wraps the form's text context so that parallel text entries come back
 * without items whose source is "eoa". createNewFormBak renders each default-type template of the
 * instance's business through that view and saves the result as a form backup. createNewSignBak
 * and createNewAttachmentBak convert the document's text and attachments and save them as sign and
 * annex backups. All three save with the "default" context, pass the user id twice and pass the
 * constant 2.
 */
package com.jalderia.ods.e_oa.service;

import com.jalderia.ods.document.OfficeDocument;
import com.jalderia.ods.e_oa.dao.EOADao;
import com.jalderia.ods.e_oa.dto.FileDto;
import com.jalderia.ods.e_oa.entity.Template;
import com.jalderia.ods.e_oa.enums.SignState;
import com.jalderia.ods.flow.OdFlowInstance;
import com.jalderia.ods.print.FormType;
import com.jalderia.platform.attachment.Attachment;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.form.SystemFormContext;
import com.jalderia.platform.template.TemplateInput;

import java.io.InputStream;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.cyan.commons.util.CollectionUtils;
import net.cyan.commons.util.InputFile;
import net.cyan.commons.util.StringUtils;
import net.cyan.nest.annotation.Inject;
import net.cyan.valmiki.form.PageData;
import net.cyan.valmiki.form.components.ParallelTextData;
import net.cyan.valmiki.form.components.ParallelTextItem;

/**
 *
 * @description: 操作脚本类
 */
public class EoaOperateService {

    @Inject
    private EoaService eoaService;

    /**
     * Items carrying this source are dropped from parallel text views.
     */
    private static String SOURCE = "eoa";

    @Inject
    protected EOADao templateDao;

    /**
     * 去除eoa中内容
     */
    public Map<String, Object> getTextContext(SystemFormContext formContext) {
        // The returned map reads and writes through to this context object rather than a copy;
        // only get transforms the values it returns.
        Map map = formContext.getTextContext();
        return new SimpleMap2() {
            @Override
            public boolean isEmpty() {
                return map.isEmpty();
            }

            @Override
            public boolean containsKey(Object key) {
                return map.containsKey(key);
            }

            @Override
            public Object get(Object key) {
                Object obj = map.get(key);
                try {
                    // Each get builds a new filtered ParallelTextData, so adding or removing items
                    // on the result leaves the stored item list untouched.
                    if (obj instanceof ParallelTextData) {
                        return createRemoveEoaSourceParallelTextData((ParallelTextData) obj);
                    } else {
                        return obj;
                    }
                } catch (Exception ex) {
                    // If filtering fails, the error is logged and the unfiltered value is
                    // returned, so the lookup itself does not fail.
                    Tools.log(ex);
                    return obj;
                }
            }

            @Override
            public Object put(String key, Object value) {
               return map.put(key, value);
            }
        };
    }

    /**
     * 创建移除eoa内容的会签上下文
     */
    public ParallelTextData createRemoveEoaSourceParallelTextData(ParallelTextData data) throws Exception {
        // Only the name and the page name are carried over; the new PageData is built from the
        // page name alone.
        ParallelTextData parallelTextData = new ParallelTextData();
        parallelTextData.setName(data.getName());
        parallelTextData.setPage(new PageData(data.getPage().getName()));
        if(CollectionUtils.isNotEmpty(data.getItems())) {
            for (ParallelTextItem item : data.getItems()) {
                // Items are kept by reference, and any source other than "eoa", null included,
                // survives: sources a, eoa and null leave a and null.
                if(!SOURCE.equals(item.getSource())) {
                    parallelTextData.getItems().add(item);
                }
            }
        }
        return parallelTextData;
    }

    public  void createNewFormBak(Long instanceId,Integer userId,Long stepId, SystemFormContext formContext) throws Exception {
        // The instance's business id selects the templates, filtered only by FormType.def.
        OdFlowInstance odFlowInstance = templateDao.getOdFlowInstanceById(instanceId);

        List<Template> templateList = templateDao.getTemplate(
                    odFlowInstance.getBusinessId(), null,FormType.def, null, null);
        if(CollectionUtils.isNotEmpty(templateList)){
            for (Template template : templateList) {
                // 取模板路径
                InputStream signForm = null;
                String path = eoaService.getTemplatePath(template);
                // After a logged failure, rendering is tried once more; a second failure
                // propagates out of the method and stops the remaining templates.
                try {
                    if(StringUtils.isNotBlank(path) ){
                        signForm = new TemplateInput(path,getTextContext(formContext),true).getInputStream();
                    }
                }catch (Exception e){
                    Tools.log(e);
                    if(StringUtils.isNotBlank(path)) {
                        signForm = new TemplateInput(path,getTextContext(formContext),true).getInputStream();
                    }
                }
                FileDto fileDto = eoaService.docToType(signForm);
                // 获取正文信息
                OfficeDocument document = eoaService.getDocument(instanceId,"default");
                // The document is fetched again for every template and its id is stored on each
                // backup. Each template yields its own backup, saved with SignState.SAVE, the
                // current time, the operation name "resetFileSign", the template's form name and
                // the extension chosen by docToType.
                eoaService.saveFormBak(fileDto.getInputable().getInputStream(),
                        null,instanceId,userId,stepId,"default",document.getDocumentId(),
                        userId,SignState.SAVE,new Date(),"resetFileSign",2,template.getFormName(),fileDto.getExt());
            }
        }

    }

    public  void  createNewSignBak(Long instanceId,Integer userId,Long stepId) throws Exception {

        // 获取正文信息
        OfficeDocument document = eoaService.getDocument(instanceId,"default");
        //判断是否有正文
        if(document != null && document.getText() != null){
            // Runs only when a document with text exists; otherwise nothing is saved.
            FileDto fileDto = eoaService.textToPDF(document);
            // A conversion that gives no file or no stream is skipped without saving.
            if(Objects.nonNull(fileDto) && Objects.nonNull(fileDto.getInputable())) {
                eoaService.saveDocumentTextSign(fileDto.getInputable().getInputStream(), instanceId, userId, stepId, true,
                        "default", document.getDocumentId(), userId, new Date(), 2, fileDto.getExt());
            }
        }

    }

    public void createNewAttachmentBak(Long instanceId,Integer userId,Long stepId) throws Exception {
        // 获取正文信息
        OfficeDocument document = eoaService.getDocument(instanceId,"default");
        Collection<Attachment> attachments = document.getAttachments();
        if (CollectionUtils.isNotEmpty(attachments)) {
            for (Attachment attachment : attachments) {
                // Each attachment is converted on its own; a null result, or one whose extension
                // is not in getSaveTypeList, is skipped.
                InputFile inputFile = eoaService.attachmentToPDF(attachment);
                //判断文件类型是否合规
                if (inputFile != null && eoaService.getSaveTypeList().contains(inputFile.getExtName())) {
                    // The attachment's id and number are stored with the backup, and the file type
                    // is derived from the converted extension.
                    eoaService.saveAnnexBak(inputFile.getInputStream(), instanceId, userId,attachment.getAttachmentId(),
                            attachment.getAttachmentNo(), stepId,true, "default", document.getDocumentId(), userId,2,
                                eoaService.getFileType(inputFile.getExtName()));

                }
            }
        }
    }

    /**
     * Partial Map base for getTextContext. isEmpty, containsKey, get and put are left to
     * subclasses, and every other Map method, size and iteration included, throws
     * UnsupportedOperationException. As a non-static inner class, each instance is tied to an
     * EoaOperateService.
     */
    public abstract class SimpleMap2 implements Map<String, Object> {

        @Override
        public int size() {
            throw new UnsupportedOperationException("Method net.cyan.commons.util.CollectionUtils.SimpleMap.size not yet implemented.");
        }

        @Override
        public boolean containsValue(Object value) {
            throw new UnsupportedOperationException("Method net.cyan.commons.util.CollectionUtils.SimpleMap.containsValue not yet implemented.");
        }

        @Override
        public Object remove(Object key) {
            throw new UnsupportedOperationException("Method net.cyan.commons.util.CollectionUtils.SimpleMap.remove not yet implemented.");
        }

        @Override
        public void putAll(Map<? extends String, ?> t) {
            throw new UnsupportedOperationException("Method net.cyan.commons.util.CollectionUtils.SimpleMap.putAll not yet implemented.");
        }

        @Override
        public void clear() {
            throw new UnsupportedOperationException("Method net.cyan.commons.util.CollectionUtils.SimpleMap.clear not yet implemented.");
        }

        @Override
        public Set<String> keySet() {
            throw new UnsupportedOperationException("Method net.cyan.commons.util.CollectionUtils.SimpleMap.keySet not yet implemented.");
        }

        @Override
        public Collection<Object> values() {
            throw new UnsupportedOperationException("Method net.cyan.commons.util.CollectionUtils.SimpleMap.values not yet implemented.");
        }

        @Override
        public Set<Entry<String, Object>> entrySet() {
            throw new UnsupportedOperationException("Method net.cyan.commons.util.CollectionUtils.SimpleMap.entrySet not yet implemented.");
        }
    }
}
