package com.gallavik.xdrop;

// 标记接口
public interface MarkerInterface3 {
}
