package com.gallavik.xdrop;

public class UserSettings {
}
