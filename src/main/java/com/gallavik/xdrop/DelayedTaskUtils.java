package com.gallavik.xdrop;

public class DelayedTaskUtils {
}
