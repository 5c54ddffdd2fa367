package com.gallavik.xdrop;


public final class IndexComparator implements java.util.Comparator {
}
