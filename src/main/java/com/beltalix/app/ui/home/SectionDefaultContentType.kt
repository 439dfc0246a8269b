/*
 * A content-type function that ignores its item and always returns null.
 */
package com.beltalix.app.ui.home

/** 默认内容类型 */
private object SectionDefaultContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
