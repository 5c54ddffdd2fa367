package com.gallavik.xdrop;


public final class FilterHelper {
}
