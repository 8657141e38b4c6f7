/*
 * Single callback fired once a seek has completed.
 */
package unnamed;

public interface SeekCompleteListener {
    void onSeekComplete();
}
