/*
 * Replacement for com.github.javiersantos:AppUpdater, which no registry serves: runs the check of
 * AppUpdaterUtils and, when an update exists, shows it in a dialog. A button whose label is empty
 * or null is left out.
 */
package com.github.javiersantos.appupdater;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.github.javiersantos.appupdater.enums.AppUpdaterError;
import com.github.javiersantos.appupdater.enums.Display;
import com.github.javiersantos.appupdater.enums.UpdateFrom;
import com.github.javiersantos.appupdater.objects.Update;

public class AppUpdater {

    private static final String DO_NOT_SHOW_AGAIN = "appupdater_do_not_show_again";

    private final Context context;
    private final SharedPreferences preferences;
    private String xmlUrl;
    private boolean showAppUpdated;
    private boolean cancelable = true;
    private String title;
    private String buttonUpdate;
    private String buttonDoNotShowAgain;
    private String buttonDismiss;
    private int icon;

    public AppUpdater(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(DO_NOT_SHOW_AGAIN, Context.MODE_PRIVATE);
    }

    /** The XML file is the only source there is. */
    public AppUpdater setUpdateFrom(UpdateFrom updateFrom) {
        // The argument is ignored in this stub, unlike the library, which also checks Google Play,
        // GitHub and JSON sources.
        return this;
    }

    public AppUpdater setUpdateXML(String xmlUrl) {
        this.xmlUrl = xmlUrl;
        return this;
    }

    /** A dialog is the only display there is. */
    public AppUpdater setDisplay(Display display) {
        // Ignored in this stub, unlike the library, which can also show a snackbar or a
        // notification.
        return this;
    }

    /** Whether the dialog also shows when the app is up to date. */
    public AppUpdater showAppUpdated(Boolean showAppUpdated) {
        this.showAppUpdated = showAppUpdated;
        return this;
    }

    public AppUpdater setCancelable(Boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public AppUpdater setTitleOnUpdateAvailable(String title) {
        this.title = title;
        return this;
    }

    public AppUpdater setButtonUpdate(String buttonUpdate) {
        this.buttonUpdate = buttonUpdate;
        return this;
    }

    public AppUpdater setButtonDoNotShowAgain(String buttonDoNotShowAgain) {
        this.buttonDoNotShowAgain = buttonDoNotShowAgain;
        return this;
    }

    public AppUpdater setButtonDismiss(String buttonDismiss) {
        this.buttonDismiss = buttonDismiss;
        return this;
    }

    public AppUpdater setIcon(int icon) {
        this.icon = icon;
        return this;
    }

    /** Checks in the background; a failed check shows nothing. */
    public void start() {
        if (preferences.getBoolean(DO_NOT_SHOW_AGAIN, false))
            return;
        new AppUpdaterUtils(context)
                .setUpdateXML(xmlUrl)
                .withListener(new AppUpdaterUtils.UpdateListener() {
                    @Override
                    public void onSuccess(Update update, Boolean isUpdateAvailable) {
                        if (isUpdateAvailable)
                            show(update);
                        else if (showAppUpdated)
                            new AlertDialog.Builder(context).setMessage("The app is up to date.").show();
                    }

                    @Override
                    public void onFailed(AppUpdaterError error) {
                    }
                })
                .start();
    }

    private void show(final Update update) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setIcon(icon)
                .setMessage(update.getReleaseNotes())
                .setCancelable(cancelable);
        if (!TextUtils.isEmpty(buttonUpdate))
            builder.setPositiveButton(buttonUpdate, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(update.getUrlToDownload())));
                }
            });
        if (!TextUtils.isEmpty(buttonDoNotShowAgain))
            builder.setNeutralButton(buttonDoNotShowAgain, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    preferences.edit().putBoolean(DO_NOT_SHOW_AGAIN, true).apply();
                }
            });
        if (!TextUtils.isEmpty(buttonDismiss))
            builder.setNegativeButton(buttonDismiss, null);
        builder.show();
    }
}
