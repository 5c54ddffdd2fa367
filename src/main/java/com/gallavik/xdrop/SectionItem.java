package com.gallavik.xdrop;

public class SectionItem extends BaseException {
}
