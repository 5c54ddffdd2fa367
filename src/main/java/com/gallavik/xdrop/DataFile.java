package com.gallavik.xdrop;

public abstract class DataFile {
}
