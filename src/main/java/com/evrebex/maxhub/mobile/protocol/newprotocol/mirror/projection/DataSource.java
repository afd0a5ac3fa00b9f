package com.evrebex.maxhub.mobile.protocol.newprotocol.mirror.projection;

import com.evrebex.maxhub.crcp.video.sender.IDataSource;

/**
 * The one source of mirror video for the crcp MirrorSender. The sender drives its DataController,
 * and NewMirrorDataSender feeds encoded packets into the same controller.
 */
public class DataSource implements IDataSource {

    private static volatile DataSource sInstance;

    private final DataController mDataController = new DataController();

    public static DataSource getInstance() {
        if (sInstance == null) {
            synchronized (DataSource.class) {
                if (sInstance == null) {
                    sInstance = new DataSource();
                }
            }
        }
        return sInstance;
    }

    private DataSource() {
    }

    @Override
    public DataController getDataController() {
        return mDataController;
    }

    public void setDataControllerListener(DataController.OnDataControlerListener listener) {
        mDataController.setOnDataControlerListener(listener);
    }
}
