package com.gallavik.xdrop.content.category;

import com.gallavik.xdrop.content.BaseLoadView;
public class CategoryFileView extends BaseLoadView {
}
