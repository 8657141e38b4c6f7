/* Stand-in for android.databinding.DataBindingComponent (normally generated): the app's bindings only
 * pass it along and call no getters on it, so it is an empty interface and DataBindingUtil passes null. */
package android.databinding;

public interface DataBindingComponent {
}
