// Stand-in for the filter library's (libfiltergl) filter parser, com.renvozo.parse.FilterDataHelper: a
// filter's plist ("assets/..." from the app's assets, else a file) is read with the library's
// MtePlistParser into a FilterData with the filter's alpha; null when there is no such plist.
package com.renvozo.parse;

import com.renvozo.core.MTFilterLibrary;
import com.renvozo.core.parse.MteDict;
import com.renvozo.core.parse.MtePlistParser;

public class FilterDataHelper {
    public static FilterData parserFilterData(String resourcePath, String plistPath, int filterId, int type) {
        MteDict root;
        synchronized (MtePlistParser.class) {
            root = new MtePlistParser().parse(plistPath.replaceFirst("^assets/", ""), MTFilterLibrary.getAssetManager());
        }
        Object filter = root == null ? null : root.objectForIndex(0);
        if (!(filter instanceof MteDict)) {
            return null;
        }
        FilterData data = new FilterData();
        data.setFilterAlpha(((MteDict) filter).floatValueForKey("FilterAlpha"));
        return data;
    }
}
