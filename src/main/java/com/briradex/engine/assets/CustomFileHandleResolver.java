package com.briradex.engine.assets;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;

/**
 * Resolves cached asset paths where the AssetCacher stores them: external storage on desktop,
 * local storage elsewhere (the same choice as AssetCacher.external).
 */
public class CustomFileHandleResolver implements FileHandleResolver {
    @Override
    public FileHandle resolve(String fileName) {
        return Gdx.app.getType() == Application.ApplicationType.Desktop ? Gdx.files.external(fileName) : Gdx.files.local(fileName);
    }
}
