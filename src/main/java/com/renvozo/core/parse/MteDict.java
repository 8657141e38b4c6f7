/*
 * A generic node for parsed plist data: key holds the node kind and keyValue holds either a
 * HashMap of children or a single value. In an array the map entries are named item0, item1 and so
 * on, while a dict's map is keyed by the plist keys, as MtePlistParser builds them. The typed
 * getters read a child by index or by key and coerce it. They return 0, false or null instead of
 * throwing when the child is missing or has the wrong type. The setters write only when keyValue
 * is a map.
 */
package com.renvozo.core.parse;

import android.graphics.Color;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MteDict<T> {
    public enum DICT_TYPE {
        TYPE_ARRAY,
        TYPE_DICT
    }

    /**
     * The index getters and type() compare this with "array" and "dict"; the default empty string
     * matches neither.
     */
    public String key = "";
    public T keyValue = null;

    public MteDict() {
        key = "";
        keyValue = null;
    }

    public MteDict(String key, T keyValue) {
        this.key = key;
        this.keyValue = keyValue;
    }

    // ------------------------------------------------------------
    //根据索引取值
    public Object objectForIndex(int index) {
        Object value = null;
        // Array lookup builds the entry name, so index 2 reads item2; a negative or too large
        // index gives null.
        if (key.equals("array")) {
            if (keyValue != null && (keyValue instanceof HashMap<?, ?>) && index < size()) {
                HashMap<?, ?> param = (HashMap<?, ?>) keyValue;
                value = param.get("item" + index);
            }
        } else
        if (key.equals("dict")) {
            // Dict lookup walks the HashMap's iteration order, not the plist's key order, so an
            // index picks whatever entry the map yields at that position.
            if (keyValue != null && (keyValue instanceof HashMap<?, ?>) && index < size()) {
                HashMap<?, ?> param = (HashMap<?, ?>) keyValue;
                Set<?> set = param.entrySet();
                Iterator<?> it = set.iterator();
                int i = 0;
                while (it.hasNext()) {
                    @SuppressWarnings("rawtypes")
                    Map.Entry entry = (Map.Entry) it.next();
                    Object itemKey = entry.getKey();
                    Object itemValue = entry.getValue();
                    if (index == i) {
                        value = itemValue;
                        return value;
                    }
                    i++;
                }
            }
        }
        return value;
    }

    public float floatValueForIndex(int index) {
        float fvalue = 0.0f;
        try {
            Object value = objectForIndex(index);
            if (value != null) {
                // Float and Integer values are widened directly and Strings are parsed, so a real
                // stored as the text "1.5" reads as 1.5. Any other type, or text that fails to
                // parse, gives 0.
                if (value instanceof Float) {
                    fvalue = (Float)value;
                } else
                if (value instanceof Integer) {
                    fvalue = (Integer)value;
                } else
                if (value instanceof String) {
                    fvalue = Float.parseFloat((String)value);
                }
            }
        } catch (Exception e) {}
        return fvalue;
    }

    public int intValueForIndex(int index) {
        int ivalue = 0;
        try {
            // Goes through the float value and truncates toward zero: "2.9" gives 2 and "-2.9"
            // gives -2. Ints above 2^24 can change on the way, e.g. 16777217 reads as 16777216.
            ivalue = (int) floatValueForIndex(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ivalue;
    }

    public String stringValueForIndex(int index) {
        String svalue = null;
        try {
            // A non-String value fails the cast and is returned as null.
            svalue = (String) objectForIndex(index);
        } catch (Exception e) {}
        return svalue;
    }

    public boolean booleanValueForIndex(int index) {
        boolean bvalue = false;
        try {
            Object value = objectForIndex(index);
            if (value != null) {
                if (value instanceof Boolean) {
                    bvalue = (Boolean)value;
                } else {
                    // A non-Boolean value counts as true only when its int value is positive, so
                    // "0.5" and "-1" are both false.
                    int ivalue = intValueForIndex(index);
                    if (ivalue > 0) {
                        bvalue = true;
                    }
                }
            }
        } catch (Exception e) {}
        return bvalue;
    }

    // ------------------------------------------------------------
    //根据键值取值
    public Object objectForKey(String keyStr) {
        Object value = null;
        try {
            // A map node looks the key up directly. A scalar node returns its own value only when
            // that value equals keyStr, and a null keyValue ends in a caught exception and null.
            if (keyValue != null && (keyValue instanceof HashMap<?, ?>)) {
                HashMap<?, ?> param = (HashMap<?, ?>) keyValue;
                value = param.get(keyStr);
            } else {
                if (keyValue.equals(keyStr)) {
                    value = keyValue;
                }
            }
        } catch (Exception e) {}
        return value;
    }

    public MteDict dictForKey(String keyStr) {
        MteDict value = null;
        try {
            Object obj = objectForKey(keyStr);
            // Only nested nodes are returned; a scalar stored under the key gives null.
            if (obj instanceof MteDict) {
                value = (MteDict) obj;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public float floatValueForKey(String keyStr) {
        float fvalue = 0.0f;
        try {
            Object value = objectForKey(keyStr);
            if (value != null) {
                if (value instanceof Float) {
                    fvalue = (Float)value;
                } else
                if (value instanceof Integer) {
                    fvalue = (Integer)value;
                } else
                if (value instanceof String) {
                    fvalue = Float.parseFloat((String)value);
                }
            }
        } catch (Exception e) {}
        return fvalue;
    }

    public int intValueForKey(String keyStr) {
        int ivalue = 0;
        try {
            ivalue = (int) floatValueForKey(keyStr);
        } catch (Exception e) {}
        return ivalue;
    }

    public String stringValueForKey(String keyStr) {
        String svalue = null;
        try {
            svalue = (String) objectForKey(keyStr);
        } catch (Exception e) {}
        return svalue;
    }

    public boolean booleanValueForKey(String keyStr) {
        boolean bvalue = false;
        try {
            Object value = objectForKey(keyStr);
            if (value != null) {
                if (value instanceof Boolean) {
                    bvalue = (Boolean)value;
                } else {
                    int ivalue = intValueForKey(keyStr);
                    if (ivalue > 0) {
                        bvalue = true;
                    }
                }
            }
        } catch (Exception e) {}
        return bvalue;
    }

    public Date dateValueForKey(String keyStr) {
        Date dateValue = null;
        try {
            Object value = objectForKey(keyStr);
            if (value != null) {
                if (value instanceof Date) {
                    dateValue = (Date)value;
                }
            }
        } catch (Exception e) {}
        return dateValue;
    }

    public int colorValueForKey(String keyStr) {
        int color = 0;
        try {
            String stringColor = stringValueForKey(keyStr);
            // The string must be one Color.parseColor accepts, such as "#RRGGBB"; a missing key or
            // a bad string is caught and gives 0.
            color =  Color.parseColor(stringColor);
        } catch (Exception e) {}
        return color;
    }

    // ------------------------------------------------------------
    public int size() {
        int iCount = 0;
        if (keyValue != null) {
            // Counts map entries; a non-map value counts as 1 and a null value as 0.
            if (keyValue instanceof HashMap<?, ?>) {
                HashMap<?, ?> param = (HashMap<?, ?>) keyValue;
                iCount = param.size();
            } else {
                iCount = 1;
            }
        }
        return iCount;
    }

    public DICT_TYPE type() {
        // Only the key "dict" yields TYPE_DICT; "array", an empty key or any other key yields
        // TYPE_ARRAY.
        DICT_TYPE retType = DICT_TYPE.TYPE_ARRAY;
        if (key.equals("dict")) {
            retType = DICT_TYPE.TYPE_DICT;
        }
        return retType;
    }

    // ------------------------------------------------------------
    public void setFloatValueForKey(float value, String keyStr) {
        // The setters box the value and delegate to setObjectForKey, so they have no effect on a
        // scalar or empty node.
        Float fValue = new Float(value);
        setObjectForKey(fValue, keyStr);
    }

    public void setIntValueForKey(int value, String keyStr) {
        Integer iValue = new Integer(value);
        setObjectForKey(iValue, keyStr);
    }

    public void setBooleanValueForKey(boolean value, String keyStr) {
        Boolean bValue = new Boolean(value);
        setObjectForKey(bValue, keyStr);
    }

    public void setStringValueForKey(String value, String keyStr) {
        setObjectForKey(value, keyStr);
    }

    public void setObjectForKey(Object value, String keyStr) {
        if (keyValue != null) {
            try {
                // A map node gets the value under keyStr, replacing any earlier one. On an array
                // node, index lookups see the value only if keyStr has the form itemN.
                if (keyValue instanceof HashMap<?, ?>) {
                    HashMap<String, Object> param = (HashMap<String, Object>)keyValue;
                    param.put(keyStr, value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
