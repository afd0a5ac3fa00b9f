/*
 * Provides a fixed-size dialog with scrollable message text, up to two buttons and top and bottom
 * fade images that show whether more text lies above or below. Values are stored in properties and
 * pushed to the views by apply() each time show() is called. The navigation bar is hidden on
 * creation, on each show and on stop. On API 23 and above, a scroll listener updates the fade
 * images while the text scrolls.
 */
package com.evrebex.maxhub.mobile.assistant.modules.connect.widget

import android.app.Dialog
import android.content.Context
import android.os.Build
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.evrebex.maxhub.mobile.assistant.R
import com.evrebex.maxhub.mobile.common.utils.WindowUtils
import kotlinx.android.synthetic.main.common_dialog_layout.*
import me.codeboy.android.aligntextview.AlignTextView

open class CommonDialog(context: Context) : Dialog(context, R.style.Dialog) {

    /**
     * The property setters get other JVM names so they do not clash with the explicit setX methods
     * below, which have the same signatures.
     */
    @set:JvmName("assignMessage") var message: String = ""
    @set:JvmName("assignNegativeText") var negativeText: String = ""
    @set:JvmName("assignPositiveText") var positiveText: String = ""
    @set:JvmName("assignNegativeClickListener") var negativeClickListener: View.OnClickListener? = null
    @set:JvmName("assignPositiveClickListener") var positiveClickListener: View.OnClickListener? = null
    fun setMessage(message: String) { this.message = message }
    fun setNegativeText(negativeText: String) { this.negativeText = negativeText }
    fun setPositiveText(positiveText: String) { this.positiveText = positiveText }
    fun setNegativeClickListener(listener: View.OnClickListener?) { negativeClickListener = listener }
    fun setPositiveClickListener(listener: View.OnClickListener?) { positiveClickListener = listener }

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.common_dialog_layout, null)
        this.setContentView(view)
        this.window?.let {
            WindowUtils.setNavigationVisible(it, false)
        }
        // The window size comes from two dimension resources rather than wrapping the content.
        this.window?.setLayout(getContext().resources.getDimension(R.dimen.px_540).toInt(), getContext().resources.getDimension(R.dimen.px_392).toInt())
        this.setCanceledOnTouchOutside(true)

        tvPopContent.movementMethod = ScrollingMovementMethod()

        // View.setOnScrollChangeListener exists only from API 23, so older versions get scrolling
        // but no fade updates.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // Toggle the top/bottom fade hints while the content scrolls
            tvPopContent.setOnScrollChangeListener { v, _, scrollY, _, _ ->
                if(tvPopContent.height >= content_layout.height){
                    if(scrollY<=0){
                        iv_top_gradient.visibility = View.GONE
                    }else{
                        iv_top_gradient.visibility = View.VISIBLE
                        val textView = v as TextView
                        // The full text height minus the visible height gives the largest scroll
                        // offset. For example, text 1000px tall in a 300px view reaches the bottom
                        // at scrollY 700, and the bottom fade is then hidden.
                        if(scrollY>=textView.layout.getLineTop(textView.lineCount) - textView.height){
                            iv_bottom_gradient.visibility = View.GONE
                        }else{
                            iv_bottom_gradient.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }
    }
    /**
     * The navigation bar is hidden again when the dialog stops.
     */
    override fun onStop() {
        super.onStop()
        this.window?.let {
            WindowUtils.setNavigationVisible(it, false)
        }
    }
    /**
     * Unlike CommonAlertDialog, this does not dismiss first; it re-applies the values and calls
     * super.show().
     */
    override fun show() {
        apply()
        super.show()
    }

    private fun apply(){
        if (message.isEmpty()){
            tvPopContent.visibility = View.INVISIBLE
        }else{
            tvPopContent.visibility = View.VISIBLE
        }
        tvPopContent.text = message

        if (negativeText.isEmpty()){
            tvPopCancel.visibility = View.GONE
        }else{
            // The default dismiss listener is stored in the property and reused on later shows. A
            // button with empty text is hidden and gets no listener.
            if (negativeClickListener == null){
                negativeClickListener = View.OnClickListener {
                    dismiss()
                }
            }
            tvPopCancel.setOnClickListener(negativeClickListener)
            tvPopCancel.visibility = View.VISIBLE
        }
        tvPopCancel.text =  negativeText

        if(positiveText.isEmpty()){
            tvPopConfirm.visibility = View.GONE
        }else{
            if(positiveClickListener == null){
                positiveClickListener = View.OnClickListener {
                    dismiss()
                }
            }
            tvPopConfirm.setOnClickListener(positiveClickListener)
            tvPopConfirm.visibility = View.VISIBLE
        }
        tvPopConfirm.text =  positiveText

        // Each show starts from the top: the bottom fade shows if the text may overflow, the top
        // fade is hidden, and scrolling is reset to 0.
        if(tvPopContent.height >= content_layout.height){
            iv_bottom_gradient.visibility = View.VISIBLE
        }else{
            iv_bottom_gradient.visibility = View.GONE
        }
        iv_top_gradient.visibility = View.GONE

        tvPopContent.scrollTo(0,0)
        this.window?.let {
            WindowUtils.setNavigationVisible(it, false)
        }
    }

    /**
     * Unlike the other setters, this applies to the view at once instead of waiting for show().
     */
    fun setTextAlign(align: AlignTextView.Align) {
        tvPopContent.setAlign(align)
    }
}
