/*
 * Replacement for com.github.javiersantos:AppUpdater, which no registry serves: why a check failed.
 */
package com.github.javiersantos.appupdater.enums;

/**
 * Only XML_ERROR exists here; the library's enum has further error values.
 */
public enum AppUpdaterError {
    /** The update file could not be fetched, or it is not the expected XML. */
    XML_ERROR
}
