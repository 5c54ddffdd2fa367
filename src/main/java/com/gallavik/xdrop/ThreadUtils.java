package com.gallavik.xdrop;

public class ThreadUtils {
}
