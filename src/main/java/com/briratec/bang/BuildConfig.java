package com.briratec.bang;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
