/*
 * Replacement for com.github.javiersantos:AppUpdater, which no registry serves: where the latest
 * version is read. The app only reads an XML file.
 */
package com.github.javiersantos.appupdater.enums;

/**
 * Only XML exists here; the library also reads from GitHub, Google Play, JSON and others.
 */
public enum UpdateFrom {
    XML
}
