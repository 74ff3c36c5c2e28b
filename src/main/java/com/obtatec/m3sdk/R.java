package com.obtatec.m3sdk;

/**
 * 资源标志
 */
public final class R {
    private R() { }
}
