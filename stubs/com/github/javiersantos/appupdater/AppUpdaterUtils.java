/*
 * Replacement for com.github.javiersantos:AppUpdater, which no registry serves: checks the update
 * XML file for a newer version than the installed one. The file is an <update> element holding
 * <latestVersion> and <url>, and optionally <latestVersionCode> and <releaseNotes>.
 */
package com.github.javiersantos.appupdater;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import com.github.javiersantos.appupdater.enums.AppUpdaterError;
import com.github.javiersantos.appupdater.enums.UpdateFrom;
import com.github.javiersantos.appupdater.objects.Update;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

public class AppUpdaterUtils {

    public interface UpdateListener {
        void onSuccess(Update update, Boolean isUpdateAvailable);

        void onFailed(AppUpdaterError error);
    }

    private final Context context;
    private String xmlUrl;
    private UpdateListener listener;

    public AppUpdaterUtils(Context context) {
        this.context = context;
    }

    /** The XML file is the only source there is. */
    public AppUpdaterUtils setUpdateFrom(UpdateFrom updateFrom) {
        // Ignored in this stub, unlike the library, which also reads Google Play, GitHub and JSON
        // sources.
        return this;
    }

    public AppUpdaterUtils setUpdateXML(String xmlUrl) {
        this.xmlUrl = xmlUrl;
        return this;
    }

    public AppUpdaterUtils withListener(UpdateListener listener) {
        this.listener = listener;
        return this;
    }

    /** Fetches the file off the main thread; the listener hears the result on the main thread. */
    public void start() {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Runnable result;
                try {
                    final Update update = read();
                    final boolean available = isNewer(update);
                    result = new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(update, available);
                        }
                    };
                } catch (Exception e) {
                    result = new Runnable() {
                        @Override
                        public void run() {
                            // Every failure, network or parse, is reported as XML_ERROR in this
                            // stub, while the library also has NETWORK_NOT_AVAILABLE and
                            // XML_URL_MALFORMED for those cases.
                            listener.onFailed(AppUpdaterError.XML_ERROR);
                        }
                    };
                }
                main.post(result);
            }
        }).start();
    }

    private Update read() throws Exception {
        Document document;
        try (InputStream in = new URL(xmlUrl).openStream()) {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        }
        String code = text(document, "latestVersionCode");
        String notes = text(document, "releaseNotes");
        String version = text(document, "latestVersion");
        String url = text(document, "url");
        if (version == null || url == null)
            throw new IllegalArgumentException("latestVersion and url are required");
        return new Update(version, code == null ? null : Integer.valueOf(code), notes == null ? "" : notes, url);
    }

    private static String text(Document document, String tag) {
        NodeList nodes = document.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }

    /**
     * Compares the latest version code with the installed one when the file gives it, else the
     * dotted version names part by part ("1.10" is newer than "1.9", "1.0" equals "1").
     */
    private boolean isNewer(Update update) throws Exception {
        PackageInfo installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        if (update.getLatestVersionCode() != null)
            return update.getLatestVersionCode() > installed.versionCode;
        String[] latest = update.getLatestVersion().split("\\.");
        String[] current = installed.versionName.split("\\.");
        for (int i = 0; i < Math.max(latest.length, current.length); i++) {
            int l = i < latest.length ? Integer.parseInt(latest[i].trim()) : 0;
            int c = i < current.length ? Integer.parseInt(current[i].trim()) : 0;
            if (l != c)
                return l > c;
        }
        return false;
    }
}
