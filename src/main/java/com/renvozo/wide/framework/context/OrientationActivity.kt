/*
 * Shows the orientation layout, then finishes itself 150 ms later with a fade transition.
 */
package com.renvozo.wide.framework.context

import android.os.Bundle
import unnamed.FrameworkActivity
import com.renvozo.wide.R

class OrientationActivity : FrameworkActivity() {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_orientation_community)
		this.window.decorView.postDelayed({
			finish()
			overridePendingTransition(R.anim.alpha_in_framework, R.anim.alpha_out_framework)
		}, 150)
	}
}
