/*
 * A data binding with nothing to bind, whose only job is to wire the back button to
 * handlers.close(). The listener reads handlers at tap time, so handlers may be set after
 * construction, and a tap before then does nothing.
 */
package unnamed

import android.databinding.DataBindingComponent
import android.databinding.ViewDataBinding
import android.view.View

/**
 * Binding of activity_message_community: its back button calls handlers.close().
 */
class MessageBinding(bindingComponent: DataBindingComponent?, root: View) : ViewDataBinding(bindingComponent, root, 0) {

    var handlers: MessageItemHandlers.MessageActionListener? = null

    init {
        root.findViewById<View>(R.id.iv_back_message_community)!!.setOnClickListener { handlers?.close() }
        setRootTag(root)
    }

    override fun hasPendingBindings() = false

    override fun invalidateAll() {}

    override fun executeBindings() {}

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false
}
