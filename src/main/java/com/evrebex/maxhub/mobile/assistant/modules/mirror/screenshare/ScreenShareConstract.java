package com.evrebex.maxhub.mobile.assistant.modules.mirror.screenshare;

import com.hazz.kotlinmvp.base.IBaseView;
import com.hazz.kotlinmvp.base.IPresenter;

/**
 * MVP contract for screen share. Both interfaces add no members to their base types.
 */
public class ScreenShareConstract {

    public interface View extends IBaseView {

    }

    public interface Presenter extends IPresenter<View> {
      
    }
}
