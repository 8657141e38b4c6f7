package unnamed;

/**
 * Wheel adapter for the inclusive integer range min..max, optionally passed through String.format.
 */
public class NumericWheelAdapter implements WheelAdapter {
    private int min;
    private int max;
    private String format;

    /**
     * Default constructor
     */
    public NumericWheelAdapter() {
        this(0, 9);
    }

    /**
     * Constructor
     *
     * @param minValue the wheel min value
     * @param maxValue the wheel max value
     */
    public NumericWheelAdapter(int minValue, int maxValue) {
        this(minValue, maxValue, null);
    }

    /**
     * Constructor
     *
     * @param minValue the wheel min value
     * @param maxValue the wheel max value
     * @param format   format for values, or null for plain numbers
     */
    public NumericWheelAdapter(int minValue, int maxValue, String format) {
        this.min = minValue;
        this.max = maxValue;
        this.format = format;
    }

    @Override
    public String getItem(int index) {
        // Indexes outside 0..count-1 give null rather than throwing.
        if (index >= 0 && index < getItemsCount()) {
            int value = min + index;
            return format != null ? String.format(format, value) : Integer.toString(value);
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        // Inclusive count, e.g. 1..12 gives 12; min greater than max + 1 gives a negative count.
        return max - min + 1;
    }

    @Override
    public int getMaxLength() {
        // Longest digit count of either end plus one for a minus sign, e.g. -5..12 gives 3.
        int max = Math.max(Math.abs(this.max), Math.abs(this.min));
        int maxLen = Integer.toString(max).length();
        if (min < 0) {
            maxLen++;
        }
        return maxLen;
    }
}
