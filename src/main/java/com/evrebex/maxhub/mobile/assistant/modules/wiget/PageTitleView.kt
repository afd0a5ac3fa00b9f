/*
 * A title bar that inflates page_title_view into itself and exposes setters for the back icon, the
 * title text and the home icon; all but setRightVisiable return this so calls can be chained. Each
 * setter looks its child up by id on every call. The two extensions wire the icons to an Activity:
 * onclick sets both, onRightClick only the home icon.
 */
package com.evrebex.maxhub.mobile.assistant.modules.wiget

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.evrebex.maxhub.mobile.assistant.R
import com.evrebex.maxhub.mobile.assistant.modules.home.HomeActivity

class PageTitleView : RelativeLayout {
    constructor(context: Context) : super(context) {
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    }

    /**
     * Runs for both constructors, after the superclass constructor, so the children exist before
     * any setter is called.
     */
    init {
        init()
    }

    public fun init() {
        View.inflate(context, R.layout.page_title_view, this)
        val ivBack = findViewById<ImageView>(R.id.ivBack)
        // Placeholder no-op listener; setOnleftClick replaces it, since a view keeps only one
        // click listener.
        ivBack.setOnClickListener {
        }
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE.
     */
    public fun setleftVisible(
        visiable: Int
    ): PageTitleView {
        val ivBack = findViewById<ImageView>(R.id.ivBack)
        ivBack.visibility = visiable
        return this
    }

    public fun setTitleVisible(
        visiable: Int
    ): PageTitleView {
        val view = findViewById<TextView>(R.id.ivTitle)
        view.visibility = visiable
        return this
    }

    public fun setTitleText(
        text: String
    ): PageTitleView {
        val view = findViewById<TextView>(R.id.ivTitle)
        view.text = text
        return this
    }

    public fun setOnleftClick(
        listener: OnClickListener
    ):PageTitleView {
        var ivBack = findViewById<ImageView>(R.id.ivBack)
        ivBack.setOnClickListener(listener)
        return this
    }

    public fun setOnRightClick(
        listener: OnClickListener
    ):PageTitleView {
        var ivBackToHome = findViewById<ImageView>(R.id.ivBackToHome)
        ivBackToHome.setOnClickListener(listener)
        return this
    }
    /**
     * Returns Unit, so it has to end a chain.
     */
    public fun setRightVisiable(visiable:Int){
        var ivBackToHome = findViewById<ImageView>(R.id.ivBackToHome)
        ivBackToHome.visibility = visiable
    }

}
/**
 * Back calls activity.onBackPressed; the right icon starts HomeActivity with a new Intent on every
 * tap.
 */
fun PageTitleView.onclick(activity: Activity) {
    setOnleftClick(object :View.OnClickListener{
        override fun onClick(view: View?) {
            activity.onBackPressed()
        }
    })

    setOnRightClick(object :View.OnClickListener{
        override fun onClick(view: View?) {
            activity.startActivity(Intent(activity, HomeActivity::class.java))
        }
    })
}
/**
 * Leaves the back icon's listener as it is.
 */
fun PageTitleView.onRightClick(activity: Activity) {
    setOnRightClick(object :View.OnClickListener{
        override fun onClick(view: View?) {
            activity.startActivity(Intent(activity, HomeActivity::class.java))
        }
    })
}
