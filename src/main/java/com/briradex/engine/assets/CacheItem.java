/*
 * Holds the bookkeeping for one cached file: its remote and local names, save path, queue list and
 * priority, load state, download flags and a download retry counter.
 */
package com.briradex.engine.assets;

import com.badlogic.gdx.Gdx;

public class CacheItem {

    private boolean usesObjectStorage; // Whether this item uses object storage
    String fileName;
    String fileNameLocal;
    String savePath;
    String directory;

    // Which list this item is in
    int whichList;
    int priority;

    AssetCacher.LoadState state;
    Cacheable cacheable;

    float progress;
    boolean startedLoading;

    boolean startedDownLoading;
    boolean finishedDownLoading;
    boolean isOnFacebook;
    boolean existsOnWeb;
    public boolean errorLoading;
    int downloadAttemptCount;

    float loadedTime;

    /**
     * The local name and the save path swap ".png" for ".nqpng" and ".jpg" for ".nqjpg" wherever
     * they occur, so "a.png" is stored as "a.nqpng" while fileName keeps the remote name. New
     * items start at priority 5 and are treated as existing on the web.
     */
    public CacheItem (String fileName, String savePath, String directory, Cacheable cacheable, boolean isOnFacebook) {

        this.fileName = fileName;
        fileNameLocal = fileName;
        fileNameLocal = fileNameLocal.replace(".png", ".nqpng");
        fileNameLocal = fileNameLocal.replace(".jpg", ".nqjpg");

        this.savePath = savePath;
        this.savePath = this.savePath.replace(".png", ".nqpng");
        this.savePath = this.savePath.replace(".jpg", ".nqjpg");

        this.directory = directory;
        this.cacheable = cacheable;

        priority = 5;

        startedLoading = false;

        startedDownLoading = false;
        finishedDownLoading = false;
        this.isOnFacebook = isOnFacebook;
        existsOnWeb = true;

        loadedTime = 0;
    }

    /** Counts a download attempt. Once more than four attempts were made, marks the item as not existing on the web and returns true. */
    public boolean checkDownloadAttemptCount() {
        // The counter starts at 0, so calls one to five raise it to 5 and return false; the sixth
        // and every later call return true without raising it further.
        if (downloadAttemptCount > 4) {
            Gdx.app.log("GUM", "Download item attempts >4, prematurely finishing item: "+fileName);
            setExistsOnWeb(false);
            return true;
        }
        downloadAttemptCount++;
        return false;
    }

    public int getPriority () {
        return priority;
    }
    public boolean getUsesObjectStorage() { return usesObjectStorage; }
    public int getWhichList () {
        return whichList;
    }
    public void setExistsOnWeb (boolean existsOnWeb) {
        this.existsOnWeb = existsOnWeb;
    }
    public void setPriority (int priority) {
        this.priority = priority;
    }
    public void setState (AssetCacher.LoadState state) {
        this.state = state;
    }
    public void setUsesObjectStorage(boolean s) { this.usesObjectStorage = s; }
    public void setWhichList (int whichList) {
        this.whichList = whichList;
    }
}
