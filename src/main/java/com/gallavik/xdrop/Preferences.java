package com.gallavik.xdrop;

public class Preferences {
}
