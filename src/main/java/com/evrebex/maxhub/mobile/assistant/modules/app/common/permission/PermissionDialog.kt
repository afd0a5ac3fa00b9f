/*
 * Builds a centered dialog listing permission rows, each with an icon, title and message, plus
 * optional cancel and confirm buttons. Subclasses choose the rows in addData by calling the
 * protected add helpers, which append to one shared list. All helpers except the floating-window
 * one append only while their runtime permission is not granted. Button texts and listeners must
 * be set before show, because show rebuilds the list and rebinds every view each time, and the
 * dialog is not displayed when the list comes out empty.
 */
package com.evrebex.maxhub.mobile.assistant.modules.app.common.permission

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.evrebex.maxhub.mobile.assistant.R
import com.evrebex.maxhub.mobile.assistant.base.BaseAdapter
import com.evrebex.maxhub.mobile.assistant.utils.ResourceUtils
import kotlinx.android.synthetic.main.common_permission_dialog.*
import org.jetbrains.anko.dimen
import permissions.dispatcher.PermissionUtils

/**
 * Dialog listing the permissions that are still missing.
 */
abstract class PermissionDialog(context: Context) : Dialog(context) {
	/**
	 * Cleared and refilled on every show, then handed to the adapter built in apply.
	 */
	private val listData = mutableListOf<PermissionItem>()
	private lateinit var adapter: BaseAdapter<PermissionItem>
	data class PermissionItem(
		@DrawableRes val iconRes: Int,
		@StringRes val titleRes: Int,
		@StringRes val msgRes: Int
	)

	/**
	 * negative button text
	 */
	private var negativeText: String? = null

	/**
	 * call back for negative button
	 */
	private var negativeClickListener: View.OnClickListener? = null

	/**
	 * callback for positive button
	 */
	private var positiveClickListener: View.OnClickListener? = null

	/**
	 * positive button text
	 */
	private var positiveText: String? = null

	fun setNegativeText(negativeText: String?) { this.negativeText = negativeText }
	fun setPositiveText(positiveText: String?) { this.positiveText = positiveText }
	fun setNegativeClickListener(listener: View.OnClickListener?) { negativeClickListener = listener }
	fun setPositiveClickListener(listener: View.OnClickListener?) { positiveClickListener = listener }

	//初始化
	init {
		// The content view is set here so the synthetic view accessors used in apply resolve
		// against this dialog's layout.
		val view = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
			.inflate(R.layout.common_permission_dialog, null)
		setContentView(view)
		setCanceledOnTouchOutside(true)
		window?.attributes?.width = context.dimen(R.dimen.common_dialog_width)
		// The transparent window background lets the inflated layout supply the visible
		// background.
		window?.setBackgroundDrawableResource(R.color.transparent)
		window?.setGravity(Gravity.CENTER)
		window?.setWindowAnimations(R.style.DialogAnim)
	}

	/**
	 * Add permission data.
	 */
	abstract fun addData()

	/**
	 * Apply params to view.
	 */
	private fun apply() {
		// Clearing first stops repeated show calls from piling up duplicates, since each helper
		// appends without checking the list.
		listData.clear()
		addData()
		// recycler view setting
		rcPermissions.layoutManager = LinearLayoutManager(context)
		rcPermissions.itemAnimator = DefaultItemAnimator()
		rcPermissions.setHasFixedSize(true)
		// A new adapter is built on every apply; the !! throws if ResourceUtils returns null for a
		// title or message id.
		adapter = object : BaseAdapter<PermissionItem>(context, R.layout.common_permission_list_item, listData) {
			override fun onCreateVh(itemView: View) = VH(itemView)
			override fun onBindView(holder: VH, permissionItem: PermissionItem, position: Int) {
				holder.text(
					R.id.tvTitle,
					ResourceUtils.getString(permissionItem.titleRes)!!
				)
				holder.text(
					R.id.tvMessage,
					ResourceUtils.getString(permissionItem.msgRes)!!
				)
				holder.itemView.findViewById<ImageView>(R.id.ivIcon).setImageResource(permissionItem.iconRes)
			}

		}
		rcPermissions.adapter = adapter
		// negative button setting
		if (negativeText.isNullOrEmpty()) {
			// A null or empty text hides the cancel button, and no listener is attached.
			tvCancel.visibility = View.GONE
		} else {
			// call back setting
			if (negativeClickListener == null) {
				// The default is stored in the field, so it stays for later shows unless replaced
				// through setNegativeClickListener.
				negativeClickListener = View.OnClickListener { dismiss() }
			}
			tvCancel.setOnClickListener(negativeClickListener)
			tvCancel.visibility = View.VISIBLE
		}
		// Text is assigned even when the button is hidden.
		tvCancel.text = negativeText

		// positive button setting
		if (positiveText.isNullOrEmpty()) {
			tvConfirm.visibility = View.GONE
		} else {
			// call back setting
			if (positiveClickListener == null) {
				// Same dismiss default as the cancel button, also kept after the first show.
				positiveClickListener = View.OnClickListener { dismiss() }
			}
			tvConfirm.setOnClickListener(positiveClickListener)
			tvConfirm.visibility = View.VISIBLE
		}
		tvConfirm.text = positiveText

		// divider line is hidden unless both buttons are shown
		if (positiveText.isNullOrEmpty() || negativeText.isNullOrEmpty()) {
			// Example: positive text set, negative null gives one visible button and no divider.
			vLine.visibility = View.GONE
		}
	}

	/**
	 * show this dialog
	 */
	override fun show() {
		// Dismissing first lets an already visible dialog be rebuilt against the current
		// permission state.
		if (isShowing) dismiss()
		apply()
		// Example: if addData uses only checked helpers and all those permissions are granted,
		// nothing appears.
		if (listData.isEmpty()) {
			dismiss()
		} else {
			super.show()
		}
	}

	/**
	 * Add all item.
	 */
	fun addAllData() {
		// The call order is the row order; the floating-window row is always added, so the list is
		// never empty after this call.
		addWifiItem()
		addStorage()
		addLocationItem()
		addFloatWindowItem()
		addCameraItem()
		addAudioItem()
	}

	/**
	 * Add floating window item.
	 */
	protected fun addFloatWindowItem() {
		// Added with no permission check.
		listData.add(
			PermissionItem(
				R.mipmap.common_permission_floatwindow,
				R.string.common_permission_floatwindow_title,
				R.string.common_permission_floatwindow_msg
			)
		)
	}

	/**
	 * Add camera item.
	 */
	protected fun addCameraItem() {
		if (!PermissionUtils.hasSelfPermissions(context, Manifest.permission.CAMERA)) {
			listData.add(
				PermissionItem(
					R.mipmap.common_permission_camera,
					R.string.common_permission_camera_title,
					R.string.common_permission_camera_msg
				)
			)
		}
	}

	/**
	 * Add location item.
	 */
	protected fun addLocationItem() {
		// With two permissions, hasSelfPermissions is true only when both are granted, so the row
		// appears if either is missing.
		if (!PermissionUtils.hasSelfPermissions(
				context, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION
			)
		) {
			listData.add(
				PermissionItem(
					R.mipmap.common_permission_location,
					R.string.common_permission_location_title,
					R.string.common_permission_location_msg
				)
			)
		}
	}

	/**
	 * Add wifi item.
	 */
	protected fun addWifiItem() {
		if (!PermissionUtils.hasSelfPermissions(context, Manifest.permission.CHANGE_WIFI_STATE)) {
			listData.add(
				PermissionItem(
					R.mipmap.common_permission_wifi,
					R.string.common_permission_wifi_title,
					R.string.common_permission_wifi_msg
				)
			)
		}
	}

	/**
	 * Add storage item.
	 */
	protected fun addStorage() {
		// Same rule: the row shows if read or write storage access is missing.
		if (!PermissionUtils.hasSelfPermissions(
				context, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
			)
		) {
			listData.add(
				PermissionItem(
					R.mipmap.common_permission_storage,
					R.string.common_permission_storage_title,
					R.string.common_permission_storage_msg
				)
			)
		}
	}

	/**
	 * Add audio item.
	 */
	protected fun addAudioItem() {
		if (!PermissionUtils.hasSelfPermissions(context, Manifest.permission.RECORD_AUDIO)) {
			listData.add(
				PermissionItem(
					R.mipmap.common_permission_audiorecord,
					R.string.common_permission_audiorecord_title,
					R.string.common_permission_audiorecord_msg
				)
			)
		}
	}
}
