package unnamed

import android.support.v7.app.AppCompatActivity

/**
 * The AppCompat base of every screen.
 */
open class BaseActivity : AppCompatActivity()
