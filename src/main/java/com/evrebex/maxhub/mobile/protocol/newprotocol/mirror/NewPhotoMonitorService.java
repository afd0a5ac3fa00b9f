package com.evrebex.maxhub.mobile.protocol.newprotocol.mirror;

import com.evrebex.maxhub.mobile.protocol.base.PhotoMonitor;

/**
 * The new protocol needs no photo monitor work: photo answers come through the photo sender.
 */
public class NewPhotoMonitorService implements PhotoMonitor.Service {
}
