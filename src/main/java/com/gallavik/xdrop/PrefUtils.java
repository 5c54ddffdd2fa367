package com.gallavik.xdrop;

public class PrefUtils {
}
