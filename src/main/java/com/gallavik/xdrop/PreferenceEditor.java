package com.gallavik.xdrop;

public class PreferenceEditor {
}
