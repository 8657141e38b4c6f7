/*
 * Stores and reads the aside_category and aside_info tables through the RoomDatabase given to the
 * constructor. The constructor prepares all SQL up front: two INSERT OR REPLACE adapters that map
 * entity getters to positional parameters, and shared DELETE statements that are acquired and
 * released around each use. Each write runs in its own transaction, so a failure part-way through
 * a list leaves no partial rows. Each read maps cursor columns into new entity objects and frees
 * the cursor and query in a finally block. Categories come back ordered by sort, and info rows
 * come back in fixed-size pages for one parent.
 */
package unnamed;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.RoomDatabase;
import android.database.Cursor;

import com.renvozo.wide.framework.db.entity.aside.AsideCategory;
import com.renvozo.wide.framework.db.entity.aside.AsideInfo;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class AsideDaoImpl implements AsideDao {
  private final RoomDatabase database;

  /**
   * Writes whole category lists. With OR REPLACE, a row whose key collides with a stored row
   * overwrites that row instead of raising a constraint error.
   */
  private final EntityInsertionAdapter categoryInsertionAdapter;

  private final EntityInsertionAdapter infoInsertionAdapter;

  private final SharedSQLiteStatement deleteAllCategoriesStatement;

  private final SharedSQLiteStatement deleteInfosByParentStatement;

  private final SharedSQLiteStatement deleteAllInfosStatement;

  public AsideDaoImpl(RoomDatabase database) {
    this.database = database;
    this.categoryInsertionAdapter = new EntityInsertionAdapter<AsideCategory>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `aside_category`(`id`,`name`,`sort`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AsideCategory value) {
        stmt.bindLong(1, value.getId());
        // A null name is bound as SQL NULL explicitly instead of being passed to bindString. id
        // and sort are bound as numbers with no null check.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        stmt.bindLong(3, value.getSort());
      }
    };
    this.infoInsertionAdapter = new EntityInsertionAdapter<AsideInfo>(database) {
      @Override
      public String createQuery() {
        // Parameter positions 1 to 12 follow the column list in this SQL, so bind() must keep the
        // same order if a column is added or moved.
        return "INSERT OR REPLACE INTO `aside_info`(`id`,`parent_id`,`name`,`resource_url`,`cover_url`,`voiceover_img_url`,`resource_file_md5`,`resource_file_time`,`author`,`lang`,`is_hot`,`filter`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AsideInfo value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getParent_id());
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getResource_url() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getResource_url());
        }
        if (value.getCover_url() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCover_url());
        }
        if (value.getVoiceover_img_url() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getVoiceover_img_url());
        }
        if (value.getResource_file_md5() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getResource_file_md5());
        }
        stmt.bindLong(8, value.getResource_file_time());
        if (value.getAuthor() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getAuthor());
        }
        if (value.getLang() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getLang());
        }
        stmt.bindLong(11, value.is_hot());
        // filter is the only numeric column here that may be null. It stays SQL NULL so queryInfos
        // can read it back as null rather than 0.
        if (value.getFilter() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getFilter());
        }
      }
    };
    // Shared statements let callers reuse one compiled statement through acquire() and release().
    // Each caller must release what it acquired.
    this.deleteAllCategoriesStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM aside_category";
        return _query;
      }
    };
    // This is the only delete with a parameter; deleteCategory binds position 1 before executing
    // it.
    this.deleteInfosByParentStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM aside_info WHERE parent_id = ?";
        return _query;
      }
    };
    this.deleteAllInfosStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM aside_info";
        return _query;
      }
    };
  }

  @Override
  public void insertCategories(List<AsideCategory> categories) {
    // If insert throws, setTransactionSuccessful is skipped and endTransaction in finally rolls
    // back, so either every category in the list is written or none is.
    database.beginTransaction();
    try {
      categoryInsertionAdapter.insert(categories);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void insertInfos(List<AsideInfo> infos) {
    // Uses the same all-or-nothing pattern as insertCategories, applied to info rows.
    database.beginTransaction();
    try {
      infoInsertionAdapter.insert(infos);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void clearAll() {
    // Clears aside_category only. The statement is acquired before the transaction starts and
    // released in finally after it ends, so it is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = deleteAllCategoriesStatement.acquire();
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteAllCategoriesStatement.release(_stmt);
    }
  }

  @Override
  public void deleteCategory(int parentId) {
    // Removes every aside_info row whose parent_id equals the argument; the aside_category row
    // itself is not touched. If no rows match, the delete affects zero rows and succeeds.
    final SupportSQLiteStatement _stmt = deleteInfosByParentStatement.acquire();
    database.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, parentId);
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteInfosByParentStatement.release(_stmt);
    }
  }

  @Override
  public List<AsideCategory> getCategories() {
    final String _sql = "SELECT * FROM aside_category ORDER BY sort";
    // No arguments are bound, hence the count of 0. The pooled query object is released in
    // finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = database.query(_statement);
    try {
      // Column indices are looked up once before the loop. getColumnIndexOrThrow fails fast if the
      // result lacks one of these columns.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfSort = _cursor.getColumnIndexOrThrow("sort");
      // The list is sized from getCount, so an empty table yields an empty list, not null.
      final List<AsideCategory> _result = new ArrayList<AsideCategory>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AsideCategory _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final int _tmpSort;
        _tmpSort = _cursor.getInt(_cursorIndexOfSort);
        _item = new AsideCategory(_tmpId,_tmpName,_tmpSort);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Pages hold 25 rows; page numbers start at 1.
  @Override
  public List<AsideInfo> queryInfos(int parentId, int page) {
    // OFFSET is computed in SQL from the bound page. Page 1 gives (1-1)*25 = 0 and rows 1 to 25;
    // page 3 gives (3-1)*25 = 50 and rows 51 to 75. There is no ORDER BY, so which rows land on a
    // page follows SQLite's own row order.
    final String _sql = "SELECT * FROM aside_info WHERE parent_id = ? LIMIT 25 OFFSET (?-1)*25";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, parentId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, page);
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfParentId = _cursor.getColumnIndexOrThrow("parent_id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfResourceUrl = _cursor.getColumnIndexOrThrow("resource_url");
      final int _cursorIndexOfCoverUrl = _cursor.getColumnIndexOrThrow("cover_url");
      final int _cursorIndexOfVoiceoverImgUrl = _cursor.getColumnIndexOrThrow("voiceover_img_url");
      final int _cursorIndexOfResourceFileMd5 = _cursor.getColumnIndexOrThrow("resource_file_md5");
      final int _cursorIndexOfResourceFileTime = _cursor.getColumnIndexOrThrow("resource_file_time");
      final int _cursorIndexOfAuthor = _cursor.getColumnIndexOrThrow("author");
      final int _cursorIndexOfLang = _cursor.getColumnIndexOrThrow("lang");
      final int _cursorIndexOfIsHot = _cursor.getColumnIndexOrThrow("is_hot");
      final int _cursorIndexOfFilter = _cursor.getColumnIndexOrThrow("filter");
      final List<AsideInfo> _result = new ArrayList<AsideInfo>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AsideInfo _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpParent_id;
        _tmpParent_id = _cursor.getInt(_cursorIndexOfParentId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpResource_url;
        _tmpResource_url = _cursor.getString(_cursorIndexOfResourceUrl);
        final String _tmpCover_url;
        _tmpCover_url = _cursor.getString(_cursorIndexOfCoverUrl);
        final String _tmpVoiceover_img_url;
        _tmpVoiceover_img_url = _cursor.getString(_cursorIndexOfVoiceoverImgUrl);
        final String _tmpResource_file_md5;
        _tmpResource_file_md5 = _cursor.getString(_cursorIndexOfResourceFileMd5);
        final int _tmpResource_file_time;
        _tmpResource_file_time = _cursor.getInt(_cursorIndexOfResourceFileTime);
        final String _tmpAuthor;
        _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
        final String _tmpLang;
        _tmpLang = _cursor.getString(_cursorIndexOfLang);
        final int _tmpIs_hot;
        _tmpIs_hot = _cursor.getInt(_cursorIndexOfIsHot);
        final Integer _tmpFilter;
        // isNull is checked first because getInt returns a primitive and cannot represent NULL,
        // which would blur "no filter" with filter 0.
        if (_cursor.isNull(_cursorIndexOfFilter)) {
          _tmpFilter = null;
        } else {
          _tmpFilter = _cursor.getInt(_cursorIndexOfFilter);
        }
        // The arguments are positional and follow the AsideInfo constructor's order, so swapping
        // two same-typed values would compile but mix up fields.
        _item = new AsideInfo(_tmpId,_tmpParent_id,_tmpName,_tmpResource_url,_tmpCover_url,_tmpVoiceover_img_url,_tmpResource_file_md5,_tmpResource_file_time,_tmpAuthor,_tmpLang,_tmpIs_hot,_tmpFilter);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query returned to Room's pool even when a column lookup or
      // mapping throws.
      _cursor.close();
      _statement.release();
    }
  }
}
