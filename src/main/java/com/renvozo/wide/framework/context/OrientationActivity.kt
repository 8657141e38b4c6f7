package com.renvozo.wide.framework.context

import android.os.Bundle
import unnamed.FrameworkActivity
import unnamed.ResourceIds2

class OrientationActivity : FrameworkActivity() {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(ResourceIds2.Layout.activity_orientation_community)
		// Finishes itself after 150 ms and fades out, so the activity only lives briefly to apply
		// its orientation.
		this.window.decorView.postDelayed({
			finish()
			overridePendingTransition(ResourceIds2.Anim.alpha_in_framework, ResourceIds2.Anim.alpha_out_framework)
		}, 150)
	}
}
