package com.gallavik.xdrop.content.file;

import com.gallavik.xdrop.content.BaseLoadView;
public class FileView extends BaseLoadView {
}
