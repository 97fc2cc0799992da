package com.jalderia.ods.e_oa.enums;

public enum SignState {
	/** 保存草稿 */
	SAVE,

	/** 提交 */
	COMMIT;
}
