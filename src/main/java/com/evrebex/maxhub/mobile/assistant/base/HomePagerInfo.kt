/*
 * Pairs a page index with the fragment shown for that page; HomePagerAdapter looks pages up by
 * list position rather than by pagerIndex.
 */
package com.evrebex.maxhub.mobile.assistant.base

import androidx.fragment.app.Fragment

data class HomePagerInfo(var pagerIndex: Int, var fragment: Fragment)
