package com.gallavik.xdrop;

public class DisplayUtils {
}
