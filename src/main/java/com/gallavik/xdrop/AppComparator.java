package com.gallavik.xdrop;


public final class AppComparator implements java.util.Comparator {
}
