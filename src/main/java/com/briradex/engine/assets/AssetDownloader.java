/*
 * Downloads cache items over HTTP with the libGDX Net API and writes the bytes to external or
 * local storage, as the asset cacher chooses. load routes each item either to a Facebook Graph
 * picture request or to a static asset URL. For items marked as using object storage, that URL is
 * built from a prefix fetched by getHttpAssetLink and passed to the asset cacher. Results go back
 * through flags on the CacheItem: finishedDownLoading when bytes are handled, and
 * setExistsOnWeb(false) when the asset is treated as missing. writeFromBytes stores bytes that
 * another component has already fetched.
 */
package com.briradex.engine.assets;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.files.FileHandle;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.ui.element.ProfPicImageLarge;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

public class AssetDownloader {

    /**
     * Counts static downloads started; only the first 500 log their URL and response headers.
     */
    int headerLogCtr;
    boolean headerLogged;

    EngineController engine;

    public AssetDownloader(EngineController engine) {
        this.engine = engine;
    }

    /**
     * Reads the whole response body into memory before it decides whether to save it, because the
     * decision depends on the body's total length.
     */
    private void downloadFileWithoutAuth3(final CacheItem item) {

            String url = "https://static.app-assets.example/game-open/" + item.directory + "/" + item.fileName;

            // Object-storage items ignore the directory and use the prefix stored through
            // updateAssetLinkPrefix, followed by the file name.
            if (item.getUsesObjectStorage()) {
                url = engine.assetCacher.assetLinkPrefix + item.fileName;
            }

            Net.HttpRequest httpRequest = new Net.HttpRequest(Net.HttpMethods.GET);

            httpRequest.setUrl(url);
            Application.ApplicationType appType = Gdx.app.getType();

            // The user agent and redirect following are set only on desktop; other platforms send
            // the request with default settings.
            if (appType == Application.ApplicationType.Desktop) {
                httpRequest.setHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:54.0) Gecko/20100101 Firefox/54.0");
                httpRequest.setFollowRedirects(true);
            }

            // The decision is captured in a final local so the callback logs according to the
            // counter value at request time. With headerLogCtr at 499 the request logs; at 500 it
            // does not.
            final boolean logHeader = headerLogCtr < 500;
            headerLogCtr++;

            if (logHeader) {
                SmartLog.log("Http asset url: " + url);
            }

            Gdx.net.sendHttpRequest(httpRequest, new Net.HttpResponseListener() {

                @Override
                public void handleHttpResponse(Net.HttpResponse httpResponse) {

                        if (logHeader) {
                            SmartLog.log("http net response to file request " + item.fileName);
                            Map<String, List<String>> headers = httpResponse.getHeaders();
                            SmartLog.log("RESPONSE HEADER: " + headers.toString());
                        }


                        // Try-with-resources closes both streams whether reading succeeds or
                        // throws.
                        try (InputStream io = httpResponse.getResultAsStream(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                            byte[] buffer = new byte[1024];
                            int length;
                            while ((length = io.read(buffer)) != -1) {
                                out.write(buffer, 0, length);
                            }

                            byte[] content = out.toByteArray();

                            SmartLog.log("AssetDownloader response BYTE size: " + content.length);

                            // An image body under 200 bytes is taken to mean no picture exists. A
                            // 150-byte image body is not written and the item is marked missing,
                            // while a 200-byte body is saved. Items that are not images are
                            // written whatever their size.
                            if (content.length < 200 && item.cacheable.isImage) {

                                // A missing large profile picture also closes the image focus
                                // fragment and shows a localized alert, since that view has
                                // nothing to display.
                                if (item.cacheable instanceof ProfPicImageLarge) {
                                    // large profile picture unavailable, close fragment and alert
                                    engine.game.closeFragment(EngineController.FragmentStateType.IMAGE_FOCUS);
                                    engine.alertManager.alert(engine.languageManager.getLang("ALERT_BIG_PIC_UNAVAILABLE"));
                                }

                                item.setExistsOnWeb(false);
                            } else {
                                FileHandle asset;
                                if (engine.assetCacher.usingExternalStorage()) {
                                    asset = Gdx.files.external(item.savePath);
                                } else {
                                    asset = Gdx.files.local(item.savePath);
                                }

                                // The false argument overwrites any existing file rather than
                                // appending to it.
                                asset.writeBytes(content, false);
                            }

                            // Set after both branches, so a too-small image also reads as
                            // finished, with existsOnWeb false.
                            item.finishedDownLoading = true;

                        } catch (IOException e) {
                            SmartLog.log("Download failed: " + e.getMessage());
                            engine.actionResolver.trackEvent("error", "image download error", e.toString());
                            item.setExistsOnWeb(false);
                        }
                };

                @Override
                public void failed(Throwable t) {
                    SmartLog.log("Download failed: " + t.getMessage());
                    t.printStackTrace();
                    item.setExistsOnWeb(false);
                }

                // Cancellation only logs; the item's flags are left as they were.
                public void cancelled() {
                    SmartLog.log("Download cancelled");
                };

            });
    }

    /**
     * A null prefix is ignored without logging, and an empty prefix is logged as an error. Only a
     * non-empty prefix reaches the asset cacher.
     */
    private void onAssetLinkReceived(EngineController engine, String prefix) {

        this.engine = engine;

        if (prefix == null) {
            return;
        }

        if (prefix.length() < 1) {
            SmartLog.log("ERROR-EXCEPTION. AssetDownloader received blank link prefix");
            return;
        }

        engine.assetCacher.updateAssetLinkPrefix(prefix);
    }

    /**
     * Fetches a small text file and concatenates its lines with no separator. A body of "abc" and
     * "def" on two lines becomes "abcdef", which is then offered to onAssetLinkReceived as the
     * object-storage URL prefix.
     */
    public void getHttpAssetLink(final EngineController engine) {
        SmartLog.logMethod();

        Net.HttpRequest httpRequest = new Net.HttpRequest(Net.HttpMethods.GET);

        String url = "https://static.app-assets.example/game-open/filePath/objStorEnc.txt";

        Gdx.app.log("GUM", "AssetDownloader getHttpAssetLink: " + url);

        httpRequest.setUrl(url);

        Gdx.net.sendHttpRequest(httpRequest, new Net.HttpResponseListener()
        {
            public void cancelled() {}

            public void failed(Throwable t)
            {
                SmartLog.log(t.getMessage());
                t.printStackTrace();
            }

            public void handleHttpResponse(Net.HttpResponse httpResponse)
            {


                Map<String, List<String>> headers = httpResponse.getHeaders();

                SmartLog.log("RESPONSE checkAssetLink HEADER: " + headers.toString());

                InputStream io = httpResponse.getResultAsStream();

                // The body is decoded as UTF-8 regardless of any charset the response declares.
                BufferedReader br = new BufferedReader(new InputStreamReader(io, Charset.forName("UTF-8")));

                try {

                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }

                    Gdx.app.log("GUM", "checkAssetLink contents: |" + sb.toString() + "|");

                    onAssetLinkReceived(engine, sb.toString());

                    // The stream is also closed below when reading fails.
                    io.close();

                } catch (Exception e) {
                    e.printStackTrace();
                    SmartLog.logError(e);
                } finally {
                    try {
                        io.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        });
    }

    /**
     * Facebook items go through loadFromFacebook4; every other item goes through the static or
     * object-storage download.
     */
    public void load(final CacheItem item) {
        if (item.isOnFacebook) {
            loadFromFacebook4(item);
        } else {
            downloadFileWithoutAuth3(item);
        }
    }

    /**
     * Derives the Facebook id by stripping the extension and the "fb/" prefix, so "fb/12345.png"
     * gives "12345". The bytes are then requested through actionResolver on a new thread, and the
     * item is passed along so the result can be attached to it. load does not call this method.
     */
    public void loadFromFacebook3(final CacheItem item) {

        new Thread(new Runnable() {
            public void run() {

                String faceBookId = item.fileName.replace(".png", "").replace(".nqpng","").replace("fb/","");
                SmartLog.log("AssetDownloader loadFromFacebook() id: " + faceBookId, SmartLog.LogFocus.NET_INTENTS);
                engine.actionResolver.getFacebookPicBytes(faceBookId, item);

            }
        }).start();

    }


    /**
     * Also strips "_Lg", so "fb/12345_Lg.png" gives "12345". Large profile pictures request
     * 450x450 and all others 160x160. Unlike the static path, there is no size check: any body
     * received is written to disk.
     */
    public void loadFromFacebook4(final CacheItem item) {

        String faceBookId = item.fileName.replace(".png", "").replace(".nqpng","").replace("fb/","").replace("_Lg","");
        String url;

        if (item.cacheable instanceof ProfPicImageLarge) {
            url = "https://graph.facebook.com/" + faceBookId + "/picture?width=450&height=450";
        } else {
            url = "https://graph.facebook.com/" + faceBookId + "/picture?width=160&height=160";
        }


        Net.HttpRequest httpRequest = new Net.HttpRequest(Net.HttpMethods.GET);

        httpRequest.setUrl(url);

        Gdx.net.sendHttpRequest(httpRequest, new Net.HttpResponseListener()
        {
            // Here cancellation counts as a missing asset, unlike in the static download.
            public void cancelled() {
                item.setExistsOnWeb(false);
            }

            public void failed(Throwable t)
            {
                SmartLog.log(t.getMessage());
                t.printStackTrace();
                item.setExistsOnWeb(false);
            }

            public void handleHttpResponse(Net.HttpResponse httpResponse)
            {
                InputStream io = httpResponse.getResultAsStream();

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int i;
                try {
                    while ((i = io.read(buffer)) != -1) {
                        bos.write(buffer, 0, i);
                    }
                    bos.close();
                    io.close();

                    byte[] bytes = bos.toByteArray();
                    FileHandle asset;

                    if (engine.assetCacher.usingExternalStorage()) {
                        asset = Gdx.files.external(item.savePath);
                        SmartLog.log("AssetDownloader Saving image to: " + item.savePath);
                        asset.writeBytes(bytes,false);
                    } else {
                        asset = Gdx.files.local(item.savePath);
                        SmartLog.log("AssetDownloader Saving image to: " + item.savePath);
                        asset.writeBytes(bytes,false);
                    }


                    item.finishedDownLoading = true;

                } catch (IOException e) {
                    e.printStackTrace();

                    engine.actionResolver.trackEvent("error", "image download error", e.toString());
                    item.setExistsOnWeb(false);

                    e.printStackTrace();

                } finally {
                    try {
                        io.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }

        });
    }

    /**
     * Writes only when savePath contains subDir. Otherwise the item is marked finished without
     * writing, so a save path outside subDir still completes.
     */
    public void writeFromBytes(final byte[] response, final String subDir, final CacheItem item) {

            if (item.savePath.contains(subDir) == false) {
                // we're not in the right subdir, abort...
                item.finishedDownLoading = true;
                return;
            }

        try {

            // The write runs on a new thread, so this method returns before the file exists.
            // finishedDownLoading is set whether the write succeeds or throws.
            new Thread(new Runnable() {
                public void run() {

                    try {
                        FileHandle asset;
                        if (engine.assetCacher.usingExternalStorage()) {
                            asset = Gdx.files.external(item.savePath);
                            SmartLog.log("AssetDownloader Saving image to: " + item.savePath);
                            asset.writeBytes(response,false);
                        } else {
                            asset = Gdx.files.local(item.savePath);
                            SmartLog.log("AssetDownloader Saving image to: " + item.savePath);
                            asset.writeBytes(response,false);
                        }
                        item.finishedDownLoading = true;

                    } catch (Exception e) {
                        item.finishedDownLoading = true;
                        engine.actionResolver.trackEvent("error", "threaded write facebook image from bytes", e.toString());
                        e.printStackTrace();
                    }
                    item.finishedDownLoading = true;

                }
            }).start();
        } catch (Exception e) {
            item.finishedDownLoading = true;
            engine.actionResolver.trackEvent("error", "genaeral write facebook image from bytes", e.toString());
            e.printStackTrace();
        }
    }

}
