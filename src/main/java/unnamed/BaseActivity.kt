package unnamed

import android.support.v7.app.AppCompatActivity
import android.widget.Toast

/**
 * The AppCompat base of every screen.
 */
open class BaseActivity : AppCompatActivity() {

    /**
     * Shows the toast for Toast.LENGTH_SHORT unless a caller passes another duration.
     */
    fun showToast(text: String?, duration: Int = Toast.LENGTH_SHORT) = Toast.makeText(this, text, duration).show()
}
