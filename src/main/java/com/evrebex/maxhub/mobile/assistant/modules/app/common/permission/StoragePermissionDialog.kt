/*
 * Dialog subclass whose addData calls only addStorage, with context narrowed to Activity.
 */
package com.evrebex.maxhub.mobile.assistant.modules.app.common.permission

import android.app.Activity

class StoragePermissionDialog(context: Activity) : BasePermissionDialog(context) {
	override var context: Activity = context

	override fun addData() {
		addStorage()
	}
}
