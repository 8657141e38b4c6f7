/* Stand-in for android-Ultra-Pull-To-Refresh's PtrIndicator (not served): the app only receives it, so it carries no members. */
package in.srain.cube.views.ptr.indicator;

public class PtrIndicator {
}
