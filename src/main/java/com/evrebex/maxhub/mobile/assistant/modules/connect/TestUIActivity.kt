/*
 * Shows the test layout and makes the arrow button in an inflated bottom drag view call
 * overlapping() on the screen's DeviceDragLayout when clicked.
 */
package com.evrebex.maxhub.mobile.assistant.modules.connect

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.evrebex.maxhub.mobile.assistant.R
import com.evrebex.maxhub.mobile.assistant.modules.connect.widget.DeviceDragLayout

class TestUIActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.test_ui_activity)


        val dragTopView = View.inflate(this, R.layout.device_drag_top_view, null)
        val dragBottomView = View.inflate(this, R.layout.device_drag_bottom_view, null)
        val btnBottomShow = dragBottomView.findViewById<View>(R.id.ibDeviceListArrow)
        btnBottomShow.setOnClickListener {
            // The layout is looked up at each click rather than once, so test_ui_activity must
            // contain deviceDragContentLayout whenever the arrow is tapped.
            val deviceDragLayout = findViewById<DeviceDragLayout>(R.id.deviceDragContentLayout)
            deviceDragLayout.overlapping()
        }
    }
}
