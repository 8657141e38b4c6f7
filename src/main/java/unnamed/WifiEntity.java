/*
 * Plain mutable record of a Wi-Fi entry with id, session id, name, time and extra; toString leaves
 * out extra.
 */
package unnamed;

public class WifiEntity {
    public long id;
    public String sessionId;
    public String name;
    public long time;
    public String extra;

    @Override
    public String toString() {
        return "WifiEntity{" +
                "_id=" + id +
                ", sessionId='" + sessionId + '\'' +
                ", name='" + name + '\'' +
                ", time=" + time +
                '}';
    }
}
