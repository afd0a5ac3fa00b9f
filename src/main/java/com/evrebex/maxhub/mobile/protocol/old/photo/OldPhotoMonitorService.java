package com.evrebex.maxhub.mobile.protocol.old.photo;

import com.evrebex.maxhub.mobile.protocol.base.PhotoMonitor;

/**
 * The old protocol needs no photo monitor work either: photo answers come through
 * OldPhotoBrowseService on the command channel.
 */
public class OldPhotoMonitorService implements PhotoMonitor.Service {
}
