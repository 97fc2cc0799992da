/*
 * Gathers the string constants for calls from the electronic document system. These are the values
 * accepted for the type parameter, the pdf and ofd exchange types, the marker text placed in the
 * body after a handwritten approval, a conversion error message and the fallback region. Interface
 * fields are implicitly public static final, so every value here is a compile-time constant.
 */
package com.jalderia.ods.e_oa;

/**
 * 供电子公文系统调用的常量定义
 */
public interface EoaConstant
{
    /**
     * 调用接口中的type参数定义
     */
    interface SourceType
    {
        String SOURCE_EOA = "eoa";

        String SOURCE_EOA_INTERVIEW = "eoa_interView";
        /**
         * 表单正文附件
         */
        String SOURCE_FORM_TEXT_ANNEX = "eoa_form_text_annex";
        /**
         * 表单正文
         */
        String SOURCE_FORM_TEXT = "eoa_form_text";
        /**
         * 表单附件
         */
        String SOURCE_FORM_ANNEX = "eoa_form_annex";
        /**
         * 正文附件
         */
        String SOURCE_TEXT_ANNEX = "eoa_text_annex";
        /**
         * 附件
         */
        String SOURCE_ANNEX = "eoa_annex";

        String SOURCE_TEXT = "eoa_text";
    }


    /**
     * 电子公文系统文件类型
     */
    interface FileType
    {
        /**
         * 文件类型-pdf
         */
        String PDF_TYPE = "pdf";
        /**
         * 文件类型-ofd
         */
        String OFD_TYPE = "ofd";
    }

    /**
     * 公文手写签批时，将手写信息显示在正文中的文字
     */
    String DEFAULT_TEXT = "[已手写签批]";

    String YZ_ERROR_MSG = "永中转换异常";

    /**
     * 无电子公文系统地区设定的默认地区
     */
    String DEFAULT_AREA = "default";
}
