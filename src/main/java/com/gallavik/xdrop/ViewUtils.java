package com.gallavik.xdrop;

public class ViewUtils {
}
