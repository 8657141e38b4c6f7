/*
 * A dialog anchored to the bottom of the screen, with two choice buttons and a cancel button,
 * built on BaseDialog's layout and bind hooks. Callers chain the setters to set button labels and
 * click actions. Each choice button runs its stored action, if one is set, and then dismisses the
 * dialog. Cancel only dismisses.
 */
package unnamed

import android.support.annotation.StyleRes
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import unnamed.R2.Id
import unnamed.R2.Layout2

class GenderSelectDialog : BaseDialog, ShareDialogListener {

    private var onFirstClick: (() -> Unit)? = null
    private var onSecondClick: (() -> Unit)? = null
    private var firstButton: Button? = null
    private var secondButton: Button? = null
    private var cancelButton: Button? = null

    constructor(inflater: LayoutInflater, @StyleRes themeResId: Int) : super(inflater, themeResId)

    override fun bindView(view: View?, flags: Int) {
        firstButton = view?.findViewById(Id.btn_select_first_userinfo_community)
        secondButton = view?.findViewById(Id.btn_select_second_userinfo_community)
        cancelButton = view?.findViewById(Id.btn_select_cancel_userinfo_community)
        firstButton?.setOnClickListener {
            onFirstClick?.invoke()
            dismiss()
        }
        secondButton?.setOnClickListener {
            onSecondClick?.invoke()
            dismiss()
        }
        cancelButton?.setOnClickListener {
            dismiss()
        }
    }

    override fun getLayoutId(): Int {
        return Layout2.layout_gender_dialog_userinfo_community
    }

    /**
     * The label setters write to buttons found in bindView. If bindView has not yet run, the
     * button field is still null and the text is dropped.
     */
    fun setFirstText(first: String): GenderSelectDialog {
        firstButton?.text = first
        return this
    }

    fun setSecondText(second: String): GenderSelectDialog {
        secondButton?.text = second
        return this
    }

    /**
     * The action is read only when the button is clicked, so it can be set before or after
     * bindView.
     */
    fun setFirstClickListener(block: () -> Unit): GenderSelectDialog {
        onFirstClick = block
        return this
    }

    fun setSecondClickListener(block: () -> Unit): GenderSelectDialog {
        onSecondClick = block
        return this
    }

    override fun getGravity(): Int {
        return Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
    }
}
