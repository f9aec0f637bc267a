/*
 * Replacement for com.github.javiersantos:AppUpdater, which no registry serves: what the update
 * file says.
 */
package com.github.javiersantos.appupdater.objects;

/**
 * Fields are final with no setters, unlike the library's Update.
 */
public class Update {

    private final String latestVersion;
    private final Integer latestVersionCode;
    private final String releaseNotes;
    private final String urlToDownload;

    public Update(String latestVersion, Integer latestVersionCode, String releaseNotes, String urlToDownload) {
        this.latestVersion = latestVersion;
        this.latestVersionCode = latestVersionCode;
        this.releaseNotes = releaseNotes;
        this.urlToDownload = urlToDownload;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    /** Null when the file gives no latestVersionCode. */
    public Integer getLatestVersionCode() {
        return latestVersionCode;
    }

    public String getReleaseNotes() {
        return releaseNotes;
    }

    public String getUrlToDownload() {
        return urlToDownload;
    }
}
