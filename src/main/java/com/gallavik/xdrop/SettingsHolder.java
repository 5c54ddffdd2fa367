package com.gallavik.xdrop;

public class SettingsHolder {
}
