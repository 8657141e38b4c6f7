/*
 * Implements that empty callback interface; neither the class nor its companion holds members.
 */
package unnamed

internal class ActionContractImpl : ActionContract.Callback2 {

    companion object {
    }

}
