/*
 * Builds an SQL selection by joining non-empty clauses with AND, each in parentheses, so a=1 and
 * b=2 give (a=1) AND (b=2). With no clauses, build returns null, meaning no filter.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectionBuilder {
    /**
     * Only serves as the array-type hint for toArray.
     */
    private static final String[] EMPTY_ARGS = new String[0];

    private final List<String> clauses = new ArrayList<>();

    public SelectionBuilder(String clause) {
        and(clause);
    }

    public SelectionBuilder and(String clause) {
        if (!TextUtils.isEmpty(clause)) {
            clauses.add(clause);
        }

        return this;
    }

    public String build() {
        if (clauses.size() == 0) {
            return null;
        }

        return joinClauses(clauses.toArray(EMPTY_ARGS));
    }

    private static String joinClauses(String...clauses) {
        StringBuilder builder = new StringBuilder();
        for (String clause : clauses) {
            if (TextUtils.isEmpty(clause)) continue;
            if (builder.length() > 0) {
                builder.append(" AND ");
            }

            builder.append("(");
            builder.append(clause);
            builder.append(")");
        }

        return builder.toString();
    }
}
