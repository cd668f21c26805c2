/*
 * Installs the filter packs bundled in assets when settings lack any of them. It joins the asset
 * parts into one archive, unpacks it beside the archive file, parses preinstall/filters.json and
 * merges those packs into the stored list. The work runs in an AsyncTask: the listener gets
 * onStart, then onSuccess or onError, then onFinish, and a broadcast follows.
 */
package com.app.beautycam.service.managers;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.app.beautycam.storage.FilterStorage;
import com.app.beautycam.storage.model.FilterPack;
import com.app.beautycam.utils.SettingsApp;
import com.app.beautycam.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class PreinstallManager {

    private static final String TAG = "PreinstallManager";

    private Context context;

    /**
     * Once set, the task is never cleared, so one manager instance runs the install at most once,
     * even after it finishes.
     */
    private AsyncTask<Void, Void, Object> task;

    private static final int PREINSTALL_PACKS_COUNT = 4;

    private Listener listener;

    public PreinstallManager(Context context) {
        this.context = context;
    }

    private void addFiltersToSettings(List<FilterPack> filterPacks) {

        for(FilterPack filterPack : filterPacks) {
            addFilterToSettings(filterPack);
        }
    }

    /**
     * Every stored pack whose id matches ignoring case is removed, and the new pack goes where the
     * last match was; with no match it is appended. For example, with [X, Y, A] and new id "a", A
     * is removed, index is 2, and the result is [X, Y, new].
     */
    private void addFilterToSettings(FilterPack filterPack) {
        SettingsApp settingsApp = new SettingsApp(context);

        List<FilterPack> packs = settingsApp.getFilterPacks();

        int index = -1;

        for (int i = 0; i < packs.size(); i++) {
            FilterPack tmp = packs.get(i);
            if(tmp.getId().equalsIgnoreCase(filterPack.getId())) {
                packs.remove(i);
                index = i;
                // Stepping back keeps the element that slid into position i from being skipped.
                i--;
            }
        }


        if(index < 0) {
            packs.add(filterPack);
        } else {
            packs.add(index, filterPack);
        }
        settingsApp.setFilterPacks(packs);
    }

    private void copyZip() throws Throwable {
        String path = "preinstall/zip";

        // If the storage file cannot be resolved, copying and unpacking are both skipped.
        File zip = FilterStorage.getFilterFile("archive.zip", context);
        if(zip != null) {
            if(zip.exists()) {
                zip.delete();
            }
            String[] dbFiles = context.getAssets().list(path);
            // Parts are joined in sorted string order, so their names must sort into the order in
            // which they were split.
            Arrays.sort(dbFiles);
            // With no parts, no archive is written and the later unpack fails opening it, which
            // ends in onError.
            if (dbFiles.length > 0) {
                zip.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(zip.getAbsolutePath());
                for (String file : dbFiles) {
                    InputStream in = context.getAssets().open(path + "/" + file);
                    byte[] buffer = new byte[1024];
                    int size;
                    while ((size = in.read(buffer)) != -1) {
                        out.write(buffer, 0, size);
                    }
                    out.flush();
                    in.close();
                }
                out.close();
            }
        }
    }

    public String getZipPassword(String packId) {
        // Builds a per-pack password by hashing the id between fixed prefix and suffix text; for
        // example, id "7" hashes "pack7cml7".
        return Utils.md5("pack" + packId + "cml7");
    }

    /**
     * Returns true when no packs are stored. Otherwise it drops from the asset list every pack
     * whose systemName equals a stored one, and returns true only if one or more asset packs
     * remain. For example, stored [s1, s2] and assets [s1, s3] leaves s3, so the result is true.
     * Asset packs with an empty systemName are never matched, so they always keep the result true.
     */
    private boolean isPacksPreInstallNeed() {
        boolean needInstall = true;

        SettingsApp settingsApp = new SettingsApp(context);

        List<FilterPack> packsExist = settingsApp.getFilterPacks();

        if(packsExist != null && packsExist.size() > 0) {
            List<FilterPack> packsForPreInstall = readFiltersFromAssets();
            if(packsForPreInstall == null) {
                needInstall = false;
            } else if(packsForPreInstall.size() <= 0) {
                needInstall = false;
            } else {
                outerloop:
                for(FilterPack filterPackExist : packsExist) {
                    if(filterPackExist != null) {
                        String systemNameExist = filterPackExist.getSystemName();
                        if(!TextUtils.isEmpty(systemNameExist)) {
                            for (int i = 0; i < packsForPreInstall.size(); i++) {
                                FilterPack packForInstall = packsForPreInstall.get(i);
                                if(filterPackExist != null) {
                                    String systemNameForInstall = packForInstall.getSystemName();
                                    if(!TextUtils.isEmpty(systemNameForInstall)) {
                                        if(systemNameForInstall.equals(systemNameExist)) {
                                            packsForPreInstall.remove(i);
                                            i--;

                                            if(packsForPreInstall.size() <= 0) {
                                                needInstall = false;
                                                // Stops scanning as soon as every asset pack is
                                                // matched.
                                                break outerloop;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    }
                }

                if(packsForPreInstall.size() <= 0) {
                    needInstall = false;
                }
            }
        }

        return needInstall;
    }

    private void preinstallFilters() {
        if(task == null) {
            task = new AsyncTask<Void, Void, Object>() {

                @Override
                protected Object doInBackground(Void... params) {

                    try {
                        copyZip();
                        unpackZip();
                        List<FilterPack> filters = readFiltersFromAssets();
                        addFiltersToSettings(filters);
                        return null;
                    } catch (Throwable e) {
                        return  e;
                    }
                }

                protected void onPostExecute(Object result) {
                    if(result instanceof Throwable) {
                        Log.e(TAG, "Failed to instal settings", (Throwable) result);

                        if(listener != null) {
                            listener.onError();
                        }
                    } else {
                        if(listener != null) {
                            listener.onSuccess();
                        }
                    }


                    if(listener != null) {
                        listener.onFinish();
                    }

                    // The broadcast is sent after success and after failure alike.
                    context.sendBroadcast(new Intent("com.app.beautycam.ui.edit.PACK_BY"));
                }

                protected void onPreExecute() {
                    if(listener != null) {
                        listener.onStart();
                    }
                }

            };

            task.execute();
        }
    }

    public void preinstallFiltersIfNeeded() {
        if(isPacksPreInstallNeed()) {
            preinstallFilters();
        }
    }

    /**
     * Never returns null. A missing or unreadable file, or JSON that parses to null, gives an
     * empty list. A JSON syntax error is not an IOException, so it propagates; inside the install
     * task it is caught and reported through onError.
     */
    public List<FilterPack> readFiltersFromAssets() {
        AssetManager assetManager = context.getAssets();
        InputStream stream = null;

        List<FilterPack> filterPacks = null;
        try {
            stream = assetManager.open("preinstall/filters.json");
            InputStreamReader isr = new InputStreamReader(stream);
            Gson gson = new Gson();
            filterPacks = gson.fromJson(isr, new TypeToken<List<FilterPack>>() {}.getType());
        } catch (IOException e) {
            Log.e(TAG, "Failed to add filters to settings", e);
        } finally {
            Utils.closeStream(stream);
        }

        if(filterPacks == null) {
            filterPacks = new ArrayList<FilterPack>();
            Log.e(TAG, "Failed to read filters");
        }

        return filterPacks;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private void unpackZip() throws IOException {
        File zip = FilterStorage.getFilterFile("archive.zip", context);
        if(zip != null) {
            // Entries are extracted into the directory that holds the archive.
            unpackZip(zip.getParentFile().getAbsolutePath() + "/", "archive.zip");
        }
    }

    private void unpackZip(String path, String zipname)
            throws IOException {
        InputStream is;
        ZipInputStream zis;
        String filename;
        is = new FileInputStream(path + zipname);
        zis = new ZipInputStream(new BufferedInputStream(is));
        ZipEntry ze;
        byte[] buffer = new byte[1024];
        int count;

        // Entry names are appended straight to the base path. A file entry whose folder was not
        // created by an earlier directory entry fails with FileNotFoundException.
        while ((ze = zis.getNextEntry()) != null) {
            filename = ze.getName();

            if (ze.isDirectory()) {
                File fmd = new File(path + filename);
                fmd.mkdirs();
                continue;
            }

            FileOutputStream fout = new FileOutputStream(path + filename);

            while ((count = zis.read(buffer)) != -1) {
                fout.write(buffer, 0, count);
            }

            fout.close();
            zis.closeEntry();
        }

        zis.close();
    }

    /**
     * Called in the order onStart, then onSuccess or onError, then onFinish.
     */
    public interface Listener {
        public void onSuccess();
        public void onError();
        public void onStart();
        public void onFinish();
    }
}
