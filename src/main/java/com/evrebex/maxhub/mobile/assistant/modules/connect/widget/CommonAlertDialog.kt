/*
 * Provides a centered, transparent-backed alert dialog with an optional icon, title, message,
 * clickable sub message and up to two buttons. The setters only store values in fields. Nothing
 * reaches the views until show() runs apply(), so settings made after show() have no effect until
 * the next show(). Empty strings and a zero icon act as "not set" and hide or blank the matching
 * view.
 */
package com.evrebex.maxhub.mobile.assistant.modules.connect.widget

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import com.evrebex.maxhub.mobile.assistant.R
import kotlinx.android.synthetic.main.common_alert_dialog.*

class CommonAlertDialog(context: Context) : Dialog(context) {

    // Zero means no icon, so apply() hides the image view.
    private var icon: Int = 0
    private var title: String = ""
    private var message: String = ""
    private var subMessage: String = ""
    private var negativeText: String = ""
    private var positiveText: String = ""
    private var negativeClickListener: View.OnClickListener? = null
    private var positiveClickListener: View.OnClickListener? = null
    private var subMessageClickListener: View.OnClickListener? = null

    fun setIcon(icon: Int) { this.icon = icon }
    // Overrides Dialog.setTitle to store the text for apply() rather than setting a window title;
    // a null title is stored as an empty string.
    override fun setTitle(title: CharSequence?) { this.title = title?.toString() ?: "" }
    fun setMessage(message: String) { this.message = message }
    fun setSubMessage(subMessage: String) { this.subMessage = subMessage }
    fun setNegativeText(negativeText: String) { this.negativeText = negativeText }
    fun setPositiveText(positiveText: String) { this.positiveText = positiveText }
    fun setNegativeClickListener(listener: View.OnClickListener?) { negativeClickListener = listener }
    fun setPositiveClickListener(listener: View.OnClickListener?) { positiveClickListener = listener }
    fun setSubMessageClickListener(listener: View.OnClickListener?) { subMessageClickListener = listener }

    // The layout is inflated with no parent and set as the content view, so the synthetic view
    // references used in apply() resolve against it.
    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.common_alert_dialog, null)
        this.setContentView(view)
        this.window?.setBackgroundDrawableResource(R.color.transparent)
        this.window?.setGravity(Gravity.CENTER)
        this.window?.setWindowAnimations(R.style.DialogAnim)
        this.setCanceledOnTouchOutside(true)
    }

    // Dismissing first lets a dialog that is already visible be shown again with freshly applied
    // values.
    override fun show() {
        if(isShowing){
            dismiss()
        }
        apply()
        super.show()
    }

    private fun apply(){
        // setImageResource(0) below also clears any earlier image when no icon is set.
        if (icon != 0){
            ivIcon.visibility = View.VISIBLE
        }else{
            ivIcon.visibility = View.GONE
        }
        ivIcon.setImageResource(icon)

        if (title.isEmpty()){
            tvTitle.visibility = View.GONE
        }else{
            tvTitle.visibility = View.VISIBLE
        }
        tvTitle.text =  title

        // An empty message becomes INVISIBLE rather than GONE, so it still takes up its space in
        // the layout.
        if (message.isEmpty()){
            tvMessage.visibility = View.INVISIBLE
        }else{
            tvMessage.visibility = View.VISIBLE
        }
        tvMessage.text = message

        if (subMessage.isEmpty()){
            tvSubMessage.visibility = View.GONE
        }else{
            tvSubMessage.visibility = View.VISIBLE
        }
        tvSubMessage.text = subMessage
        // A default stored here stays in the field, so later shows reuse it unless a new listener
        // is set.
        if (subMessageClickListener == null){
            // Clicking the sub message does nothing by default
            subMessageClickListener = View.OnClickListener { }
        }
        tvSubMessage.setOnClickListener(subMessageClickListener)

        if (negativeText.isEmpty()){
            tvCancel.visibility = View.GONE
        }else{
            // The default dismiss listener is written back into the field and kept for later
            // shows. A button with empty text is hidden and gets no listener.
            if (negativeClickListener == null){
                negativeClickListener = View.OnClickListener {
                    dismiss()
                }
            }
            tvCancel.setOnClickListener(negativeClickListener)
            tvCancel.visibility = View.VISIBLE
        }
        tvCancel.text =  negativeText

        if(positiveText.isEmpty()){
            tvConfirm.visibility = View.GONE
        }else{
            if(positiveClickListener == null){
                positiveClickListener = View.OnClickListener {
                    dismiss()
                }
            }
            tvConfirm.setOnClickListener(positiveClickListener)
            tvConfirm.visibility = View.VISIBLE
        }
        tvConfirm.text =  positiveText

        // The divider between the buttons is only shown when both are present
        if(positiveText.isEmpty() || negativeText.isEmpty()){
            vLine.visibility = View.GONE
        }else{
            vLine.visibility = View.VISIBLE
        }
    }
}
