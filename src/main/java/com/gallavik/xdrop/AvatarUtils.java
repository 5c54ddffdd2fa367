package com.gallavik.xdrop;

/**
 * The avatar helpers (readAvatarBase64, loadPresetIcon, loadAvatarOrDefault ...) under the name
 * the transfer and peer-data code uses; they live in AvatarImageLoader.
 */
public abstract class AvatarUtils extends AvatarImageLoader {
}
