/*
 * Declares an empty callback interface nested in an otherwise empty holder class.
 */
package unnamed

internal class ActionContract {

    interface Callback2 {
    }
}
