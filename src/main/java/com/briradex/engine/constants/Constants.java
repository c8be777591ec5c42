package com.briradex.engine.constants;

/**
 * Fixed values shared by the engine, the UI and the platform side. The picture ratios are height
 * over width.
 */
public class Constants {
    public static final int DEFAULT_POSTS_PAGE_SIZE = 20;

    // Top edge of the portrait menu bar, as a fraction of the screen height.
    public static final float topSpacing = 0.985f;

    public static final float bgProfPicRatio = 0.5f;
    public static final float bgProfPicRatioMinimized = 0.25f;
    public static final float customRoomMainPicRatio = 0.5f;
    public static final float customRoomBgPicRatio = 1.6f;

    public static final String SERVER_STATUS_LINK = "https://web.app.example/status";

    public static String getSharingLink() {
        return "https://web.app.example/share";
    }

    // goToDownloadLink appends the tag of the screen that sent the user, as the referrer source.
    public static String getStoreLink() {
        return "https://play.google.com/store/apps/details?id=com.drarora.chat.rooms&referrer=utm_source%3D";
    }
}
