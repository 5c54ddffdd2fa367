package com.gallavik.xdrop;

public class PreferenceStore {
}
