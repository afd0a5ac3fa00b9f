package com.evrebex.maxhub.crcp.video.sender;

/**
 * Where a {@link MirrorSender} gets its encoded video from.
 */
public interface IDataSource {
    IDataController getDataController();
}
