/*
 * Replacement for com.github.javiersantos:AppUpdater, which no registry serves: how an update is
 * shown. The app only asks for a dialog.
 */
package com.github.javiersantos.appupdater.enums;

/**
 * Only DIALOG exists here; the library also offers SNACKBAR and NOTIFICATION.
 */
public enum Display {
    DIALOG
}
