/*
 * Tracks which fragment asked for assets for which view key, so that each view's asset registry is
 * requested from the network only once and the answer goes back to the fragment that asked. Two
 * maps, one keyed by view key and one by fragment type name, both hold the same helper object.
 * getAssetsForViewIfNeeded fills them before it sends the request, and onAssetPathsForViewReceived
 * later uses the view-key map to route the server reply.
 */
package com.briradex.engine.assets;

import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.FragmentBase;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.concurrent.ConcurrentHashMap;

public class AssetCacherStore {

    EngineController engine;
    private ConcurrentHashMap<String, AssetFragmentHelper> fragmentsByViewKey;
    private ConcurrentHashMap<String, AssetFragmentHelper> fragmentsByFragName;

    public AssetCacherStore(EngineController engine) {
        this.engine = engine;
        fragmentsByViewKey = new ConcurrentHashMap<>();
        fragmentsByFragName = new ConcurrentHashMap<>();


    }

    /**
     * A new helper is made and stored in both maps when either lookup misses. For example, a
     * fragment of the same type asking for a new view key misses the view-key map, so its fragName
     * entry is replaced and a fresh request is sent. A repeat call with the same view and fragment
     * finds both entries with the flag set and returns early.
     */
    public void getAssetsForViewIfNeeded(FragmentBase fragmentBase, String viewKey) {

        String fragName = fragmentBase.getType().name();

        AssetFragmentHelper viewKeyFragHelper = fragmentsByViewKey.get(viewKey);
        AssetFragmentHelper fragNameFragHelper = fragmentsByFragName.get(fragName);

        // no frag helper saved yet: create one, then fetch the assets.
        if (viewKeyFragHelper == null || fragNameFragHelper == null) {

            AssetFragmentHelper newFragHelper = new AssetFragmentHelper();
            newFragHelper.fragmentBase = fragmentBase;
            newFragHelper.viewKey = viewKey;
            newFragHelper.alreadyRequestedAssets = true;
            fragmentsByViewKey.put(viewKey, newFragHelper);
            fragmentsByFragName.put(fragName, newFragHelper);

        } else {
            // we have a frag helper saved.

            // if fetching from net has already been called, this will prevent unecessary net calls.
            if (viewKeyFragHelper.alreadyRequestedAssets) {
                return;
            }


        }

        engine.netManager.getAssetRegistryForView(viewKey);
    }


    /**
     * Expects a helper to be registered under the "view" value of the reply; the fragment stored
     * there receives the whole reply object.
     */
    public void onAssetPathsForViewReceived(ISFSObject resObj) {
        String viewKey = resObj.getUtfString("view");

        fragmentsByViewKey.get(viewKey).fragmentBase.onAssetPathsForViewReceived(resObj);
    }



    public class AssetFragmentHelper {
        FragmentBase fragmentBase;
        String viewKey;
        boolean alreadyRequestedAssets;
    }

}
