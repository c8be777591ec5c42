/*
 * Routes incoming Android intents and Facebook deferred links to screens of the app by matching
 * fixed text markers in the link. onNewIntent first handles a private-message extra and then runs
 * handleDeeplinks. handleDeeplinks takes its text from the intent data, then the
 * "internalDeepLink" extra, then the extras text, and tests that text for token, shop, charm and
 * chat markers in turn. Each match that passes its null checks schedules one engine transition.
 * Campaign links from onStart and from onFacebookDeferredDeeplinkDetected go through
 * trackCampaignSource, which only logs them.
 */
package com.briradex.android.deeplink;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briradex.engine.EngineController;

public final class DeepLinkRouter {

    public static final String FB_TAG = "DATREFIS";

    private static final String CAMPAIGN_SOURCE_PARAM = "utm_source";

    /**
     * Holds the application context, so the router never keeps a reference to an Activity.
     */
    private final Context appContext;
    /**
     * May be null; every dispatch checks both engine and engine.transitionManager before
     * scheduling.
     */
    private final EngineController engine;
    /**
     * Receives the "fbdl" flag written by startFacebookConversionTracking.
     */
    private final SharedPreferences genPrefs;

    public DeepLinkRouter(@NonNull Context appContext,
                          @Nullable EngineController engine,
                          @NonNull SharedPreferences genPrefs) {
        this.appContext = appContext.getApplicationContext();
        this.engine = engine;
        this.genPrefs = genPrefs;
    }

    /**
     * Handles only campaign links, and only on a cold launch whose intent carries data with a
     * utm_source query parameter. Warm starts and intents without data do nothing here.
     */
    public void onStart(@Nullable Intent intent, boolean isColdApp) {
        if (intent == null) return;

        Uri deepLink = intent.getData();

        if (isColdApp && deepLink != null) {
            try {
                // Uri.getQueryParameter throws for non-hierarchical URIs such as "mailto:" links;
                // the catch below drops those silently.
                if (deepLink.getQueryParameter(CAMPAIGN_SOURCE_PARAM) != null) {
                    Log.d("GUM", "DeepLinkRouter campaign uri: " + deepLink);
                    trackCampaignSource(deepLink.toString());
                }
            } catch (Exception e) {
                // swallow
            }
        }
    }

    public void onNewIntent(@Nullable Intent intent) {
        if (intent == null) return;
        // A tapped private-message notification opens the thread with the other user.
        try {
            if (intent.getBooleanExtra("pm_goal", false) && engine != null && engine.transitionManager != null) {
                // A missing or non-numeric "user_id_other" extra makes parseInt throw; the error
                // is logged at 58. handleDeeplinks still runs, because it is called outside the
                // try.
                engine.transitionManager.schedulePMView(Integer.parseInt(intent.getStringExtra("user_id_other")));
            }
        } catch (Exception e) {
            Log.e("GUM", "DeepLinkRouter: pm user id parse error", e);
        }
        handleDeeplinks(intent);
    }

    /**
     * Reads a deep link from the intent data or the "internalDeepLink" extra, falling back to
     * the extras text, and flags Facebook install links found in the extras.
     */
    private void handleDeeplinks(@NonNull Intent intent) {

        String pulledWebLink = null;
        String extras = null;
        boolean isFBInstallLink = false;

        // Each source is read in its own try, so a failure reading one leaves the others usable.
        try {
            // 1) Link in the intent data
            if (intent.getData() != null) {
                pulledWebLink = intent.getData().toString();
            }
        } catch (Exception e) {
            // Safe to ignore
        }

        try {
            // 2) Internal deep link extra
            if (pulledWebLink == null && intent.getExtras() != null) {
                pulledWebLink = intent.getExtras().getString("internalDeepLink");
            }

            // FB-based install deeplinks
            if (intent.getExtras() != null) {
                // The whole Bundle text serves two roles: it is scanned for the install marker,
                // and it is the last fallback link text.
                extras = intent.getExtras().toString();
                if (extras.contains("cgdlfbad")) {
                    isFBInstallLink = true;
                }
            }
        } catch (Exception e) {
            // Safe to ignore
        }

        // Start FB conversion tracking if FB-based deeplink
        if (isFBInstallLink) {
            Log.d("GUM", "DeepLinkRouter fb install detected");
            startFacebookConversionTracking();
        }

        // Prefer the pulled deeplink if available, else fall back to the extras text
        String finalWebLink = (pulledWebLink != null) ? pulledWebLink : extras;
        if (finalWebLink == null) return;

        //Start PW tokn screen
        try {
            if (finalWebLink.contains("pwtkn.")) {
                Log.d("GUM", "DeepLinkRouter Pw tokn detected");
                int first = finalWebLink.indexOf("pwtkn.");
                // The token is the text from just after "pwtkn." up to the next dash. For example
                // "a-pwtkn.abc12-b" gives "abc12". With no dash after the marker, substring throws
                // and the error is logged at 123.
                String tokn = finalWebLink.substring(first + 6, finalWebLink.indexOf("-", first + 1));
                Log.d("GUM", "DeepLinkRouter PW engine!=null: " + (engine!=null));
                Log.d("GUM", "DeepLinkRouter PW engine.game!=null: " + (engine.game!=null));
                if (engine!=null && engine.transitionManager!=null){
                    Log.e("GUM", "DeepLinkRouter PW transitionManager==null: " + (engine.transitionManager==null));
                    engine.transitionManager.schedulePwReset(tokn);
                }
            }
        } catch (Exception e) {
            Log.e("GUM", "DeepLinkRouter: PW token parse error " + finalWebLink, e);
        }

        // Shop deeplink: show shop overview
        if (finalWebLink.contains("-shopGiftCap-chat") || finalWebLink.contains("-shopCapReady-chat")) {
            if (engine!=null && engine.transitionManager!=null){
                engine.transitionManager.scheduleViewShopOverview();
            }
        }
        // Charm deeplink: show own charm
        try {
            if (finalWebLink.contains("-shopCharmGest.")) {

                int cFirst = finalWebLink.indexOf("-shopCharmGest.");
                // The marker is 15 characters, so the id starts right after it and ends at the
                // next dash. The search starts at cFirst+1 to skip the marker's own leading dash.
                // For example "x-shopCharmGest.42-y" gives 42.
                String idCStr = finalWebLink.substring(cFirst + 15, finalWebLink.indexOf("-", cFirst + 1));
                int charmCode = Integer.parseInt(idCStr);

                // Zero or negative codes are dropped without any error.
                if (engine!=null && engine.transitionManager!=null && charmCode > 0){
                        engine.transitionManager.scheduleViewSelfCharm(charmCode);
                }
            }

        } catch (Exception e) {
            Log.e("GUM", "DeepLinkRouter: charm parse error " + finalWebLink, e);
        }
        // Chat deeplink: open thread or post
        try {
            if (finalWebLink.contains("-wid.")) {
                // For "x-wid.7-tid.3-pid.9-y" the three values are "7", "3" and "9". Each key with
                // no dash after it gives null.
                String idWsStr = extractBetween(finalWebLink, "wid.", "-");
                String idTsStr = extractBetween(finalWebLink, "tid.", "-");
                String idPsStr = extractBetween(finalWebLink, "pid.", "-");

                // A post id takes priority over a thread id. If the chat id is null or
                // non-numeric, parseInt throws and the error is logged at 179.
                if (idPsStr != null && idPsStr.length() > 0){

                    int idP = Integer.parseInt(idPsStr);
                    int chatId = Integer.parseInt(idWsStr);
                    int threadId = Integer.parseInt(idTsStr);

                    if (engine!=null && engine.transitionManager!=null){
                        engine.transitionManager.schedulePostDeeplink(chatId, threadId, idP);
                    }

                }
                else if (idTsStr != null && idTsStr.length() > 0){

                    int chatId = Integer.parseInt(idWsStr);
                    int threadId = Integer.parseInt(idTsStr);

                    if (engine!=null && engine.transitionManager!=null){
                        engine.transitionManager.scheduleThreadDeeplink(chatId, threadId);
                    }

                }
            }

        } catch (Exception e) {
            Log.e("GUM", "DeepLinkRouter: wid/tid/pid parse error " + finalWebLink, e);
        }
    }

    /**
     * Returns the text between the first start marker and the next end marker, searching from one
     * character past the start index. It returns null when the start marker is absent or no end
     * marker follows, because substring then throws.
     */
    private static String extractBetween(@NonNull String source,
                                         @NonNull String start,
                                         @NonNull String end) {
        try {
            if (!source.contains(start)) return null;
            int firstIndex = source.indexOf(start);
            return source.substring(firstIndex + start.length(),
                    source.indexOf(end, firstIndex + 1));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * apply() changes the in-memory preferences at once and writes them to disk asynchronously.
     */
    private void startFacebookConversionTracking() {
        try {
            SharedPreferences.Editor editor = genPrefs.edit();
            editor.putBoolean("fbdl", true);
            editor.apply();
        } catch (Exception e) {
            Log.e("GUM", "DeepLinkRouter: start FB tracking error", e);
        }
    }

    /**
     * Campaign text is whatever follows FB_TAG up to the next "&" or the end of the URL. A URL
     * without the tag is ignored.
     */
    public void onFacebookDeferredDeeplinkDetected(@Nullable Uri uri) {
        Log.d("GUM", "DeepLinkRouter onFacebookDeferredDeeplinkDetected");

        if (uri == null) return;
        final String url = uri.toString();

        try {
            int dlMarker = url.indexOf(FB_TAG);
            if (dlMarker < 0) return;

            int start = dlMarker + FB_TAG.length();
            int end = url.indexOf("&", start);
            // For example "...DATREFISSOURabcSPACERMEDIxyz&k=v" gives "SOURabcSPACERMEDIxyz",
            // which is rewritten below to "utm_source%3Dabc%26utm_medium%3Dxyz".
            String source = (end < 0) ? url.substring(start) : url.substring(start, end);
            source = deobfuscateFbLink(source);

            trackCampaignSource(source);

        } catch (Exception e) {
            Log.e("GUM", "DeepLinkRouter: error extracting campaign referrer", e);
        }

    }

    /**
     * The replacements run in this order, turning each fixed marker into a percent-encoded query
     * fragment. Text without any markers is returned unchanged.
     */
    private static String deobfuscateFbLink(@NonNull String url) {
        return url.replace("SOUR", "utm_source%3D")
                .replace("MEDI", "utm_medium%3D")
                .replace("SPACER", "%26")
                .replace(FB_TAG, "&referrer=");
    }

    /**
     * Both campaign paths end here, and the only action is logging the received URL.
     */
    private void trackCampaignSource(@Nullable String sourceUrl) {
        try {
            Log.d("GUM", "DeepLinkRouter trackCampaignSource: " + sourceUrl);
        } catch (Exception e) {
            Log.e("GUM", "DeepLinkRouter: campaign tracking error", e);
        }
    }
}
