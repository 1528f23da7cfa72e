package org.cocos2dx.lua;

/**
 * Release channels; the id is what Lua receives from DeviceInfo.getChannelId.
 */
public enum CHANNEL {
    /**
     * Id 1 is what getChannelId returns; the name is what getChannelStr returns.
     */
    MANOR_CHANNEL_KR1(1);

    private final int id;

    CHANNEL(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
