package com.gallavik.xdrop;

/**
 * One row of the files page's category list: the category's content type, icon, title and
 * description, and its item count (-1 while it is being counted). type and contentType are the
 * same type.
 */
public final class CategoryEntry {
    public final ContentType type;
    public final ContentType contentType;
    public final int iconRes;
    public final int titleRes;
    public final int descRes;
    public int count = -1;

    public CategoryEntry(ContentType type, int iconRes, int titleRes, int descRes) {
        this.type = type;
        this.contentType = type;
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.descRes = descRes;
    }

    /** The row of a category type of the files page. */
    public static CategoryEntry of(ContentType type) {
        switch (type) {
            case APK:
                return new CategoryEntry(type, R.drawable.common_app_default_icon, R.string.common_content_apks, R.string.content_category_apk_desc);
            case DOCUMENT:
                return new CategoryEntry(type, R.drawable.common_file_doc_icon, R.string.content_category_doc, R.string.content_category_doc_desc);
            case ZIP:
                return new CategoryEntry(type, R.drawable.common_file_zip_icon, R.string.content_category_zip, R.string.content_category_zip_desc);
            case EBOOK:
                return new CategoryEntry(type, R.drawable.common_file_default_icon, R.string.content_category_ebook, R.string.content_category_ebook_desc);
            default:
                return new CategoryEntry(type, R.drawable.common_file_default_icon, R.string.content_category_big, R.string.content_category_big_desc);
        }
    }
}
