package com.gallavik.xdrop;

public class ChildItem extends BaseException {
}
