/*
 * Supplies new connections and reports whether the network can currently be used.
 */
package unnamed;

public interface ConnectionFactory
{
    Connection openConnection();

    boolean isNetworkUsable();
}
