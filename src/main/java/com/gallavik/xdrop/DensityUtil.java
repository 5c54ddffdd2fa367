package com.gallavik.xdrop;

public class DensityUtil {
}
