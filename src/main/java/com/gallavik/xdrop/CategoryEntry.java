package com.gallavik.xdrop;


public final class CategoryEntry {
}
