/*
 * Extends SqlStatement with execution for update/delete and insert statements.
 */
package unnamed;

public interface SqliteStatement extends SqlStatement {
    int executeUpdateDelete();

    long executeInsert();
}
