/*
 * A text-entry screen that mirrors what the user types to the remote side. Every edit cancels any
 * pending send and queues the current text 300 ms later, so only text left unchanged for 300 ms
 * goes to WirelessControlPresenter.sendTextCommand. The screen closes when the soft keyboard hides
 * after having opened, or when rlHoleArea is tapped. KeyBoardHelper is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.evrebex.maxhub.mobile.assistant.modules.wirelesscontrol

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import com.evrebex.maxhub.mobile.assistant.R
import com.evrebex.maxhub.mobile.assistant.base.BaseActivity
import com.evrebex.maxhub.mobile.assistant.utils.InputMethodUtils
import com.evrebex.maxhub.mobile.assistant.utils.KeyBoardHelper
import com.evrebex.maxhub.mobile.common.utils.RLog

class WirelessControlTextEditActivity : BaseActivity(), KeyBoardHelper.OnKeyBoardStatusChangeListener, TextWatcher, View.OnClickListener {
    private var keyboardHelper: KeyBoardHelper? = null
    private var wirelessPresenter: WirelessControlPresenter? = null
    /**
     * Guards onKeyboardClose, so a close reported before the keyboard ever opened does not finish
     * the screen.
     */
    private var isSoftKeyboardPop = false
    /**
     * Delivers the delayed text messages on the thread that builds the activity.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == text_command) {
                var text: String = msg.obj as String
                text = if (TextUtils.isEmpty(text)) "" else text
                wirelessPresenter!!.sendTextCommand(text)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wirelesscontrol_text_edit_activity)
        findViewById<RelativeLayout>(R.id.rlTextArea).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlHoleArea).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivDeleteText).setOnClickListener(this)
        findViewById<EditText>(R.id.etTextInput).addTextChangedListener(this)
        keyboardHelper = KeyBoardHelper(this)
        keyboardHelper!!.setOnKeyBoardStatusChangeListener(this)
        keyboardHelper!!.register()
        InputMethodUtils.openSoftKeyboard(this, findViewById<EditText>(R.id.etTextInput))
        // Built directly rather than injected. Its init also empties audioDir.
        wirelessPresenter = WirelessControlPresenter()
    }

    override fun onDestroy() {
        super.onDestroy()
        keyboardHelper!!.unRegister()
    }

    override fun finish() {
        super.finish()
        // Runs the close animation for this screen, with no enter animation for the one beneath.
        overridePendingTransition(0, R.anim.wireless_control_activity_close_exit)
    }

    override fun onKeyboardPop(keyBoardheight: Int) {
        isSoftKeyboardPop = true
        RLog.d("onKeyboardPop " + keyBoardheight)
        findViewById<RelativeLayout>(R.id.rlTextArea).visibility = View.VISIBLE
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    /**
     * Example: typing "a", "ab" and "abc" less than 300 ms apart sends only "abc". Clearing the
     * field sends "".
     */
    override fun afterTextChanged(s: Editable?) {
        val text: Editable = findViewById<EditText>(R.id.etTextInput).text
        val edittext: String = text.toString()
        findViewById<ImageView>(R.id.ivDeleteText).visibility = if (TextUtils.isEmpty(edittext)) View.GONE else View.VISIBLE
        val msg: Message = Message()
        msg.obj = edittext
        msg.what = text_command
        handler.removeMessages(text_command)
        handler.sendMessageDelayed(msg, 300)
    }

    override fun onKeyboardClose(oldKeyBoardheight: Int) {
        RLog.d("onKeyboardClose " + oldKeyBoardheight)
        if (isSoftKeyboardPop) {
            finish()
        }
    }

    override fun onClick(v: View?) {
        when (v!!.getId()) {
            // Clicks here are taken and do nothing, unlike rlHoleArea, which closes the screen.
            R.id.rlTextArea-> {

            }
            R.id.rlHoleArea-> {
                finish()
            }
            R.id.ivDeleteText-> {
                // This triggers afterTextChanged, which hides this button and sends "" after the
                // delay.
                findViewById<EditText>(R.id.etTextInput).setText("")
            }
        }
    }


    companion object {
        /**
         * The message code the handler checks and that afterTextChanged removes before queuing.
         */
        const val text_command = 1
    }
}
