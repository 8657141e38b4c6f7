/*
 * Persists feedback messages in the feedback_msg table through a RoomDatabase passed to the
 * constructor. Writes go through three prepared adapters, one each for insert, update and delete.
 * Each write method wraps its adapter call in a transaction that is committed only if the call
 * returns normally. Inserts and updates use OR ABORT, so a constraint conflict throws and the
 * surrounding transaction rolls back. The three queries differ only in their WHERE, ORDER and
 * LIMIT clauses and share the same cursor-to-entity mapping, with booleans stored as 1 and 0 and a
 * NULL id kept as null.
 */
package unnamed;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.RoomDatabase;
import android.database.Cursor;

import com.renvozo.wide.framework.db.entity.feedback.FeedbackMsg;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class FeedbackDaoImpl implements FeedbackMsgDao {
  private final RoomDatabase database;

  /**
   * Shared by insertMsg and insertMsgs.
   */
  private final EntityInsertionAdapter feedbackInsertionAdapter;

  private final EntityDeletionOrUpdateAdapter feedbackDeletionAdapter;

  private final EntityDeletionOrUpdateAdapter feedbackUpdateAdapter;

  public FeedbackDaoImpl(RoomDatabase database) {
    this.database = database;
    this.feedbackInsertionAdapter = new EntityInsertionAdapter<FeedbackMsg>(database) {
      @Override
      public String createQuery() {
        // OR ABORT makes a duplicate key or other constraint failure throw instead of overwriting
        // the stored row.
        return "INSERT OR ABORT INTO `feedback_msg`(`id`,`msgId`,`flow`,`content`,`createdAt`,`isSendSuc`,`isReSending`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FeedbackMsg value) {
        // A null id is bound as SQL NULL, which leaves key assignment to the table definition.
        // insertMsg then returns the row id SQLite assigned.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        stmt.bindLong(2, value.getMsgId());
        stmt.bindLong(3, value.getFlow());
        if (value.getContent() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getContent());
        }
        stmt.bindLong(5, value.getCreatedAt());
        // Booleans become 1 or 0 because SQLite has no boolean type. The query methods read them
        // back with nonzero meaning true.
        final int _tmp;
        _tmp = value.isSendSuc() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isReSending() ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
      }
    };
    this.feedbackDeletionAdapter = new EntityDeletionOrUpdateAdapter<FeedbackMsg>(database) {
      @Override
      public String createQuery() {
        // Deletes by id alone. A message with a null id binds NULL, and id = NULL is never true in
        // SQL, so nothing is removed.
        return "DELETE FROM `feedback_msg` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FeedbackMsg value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
      }
    };
    this.feedbackUpdateAdapter = new EntityDeletionOrUpdateAdapter<FeedbackMsg>(database) {
      @Override
      public String createQuery() {
        // id appears twice: position 1 sets it and position 8 selects the row, both from the same
        // getter. The key is therefore written back unchanged, and the row is found by its current
        // id.
        return "UPDATE OR ABORT `feedback_msg` SET `id` = ?,`msgId` = ?,`flow` = ?,`content` = ?,`createdAt` = ?,`isSendSuc` = ?,`isReSending` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FeedbackMsg value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        stmt.bindLong(2, value.getMsgId());
        stmt.bindLong(3, value.getFlow());
        if (value.getContent() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getContent());
        }
        stmt.bindLong(5, value.getCreatedAt());
        final int _tmp;
        _tmp = value.isSendSuc() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isReSending() ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
        // Position 8 feeds the WHERE clause and must stay last so it lines up with the final
        // placeholder. A null id here matches no row.
        if (value.getId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getId());
        }
      }
    };
  }

  @Override
  public long insertMsg(FeedbackMsg msg) {
    database.beginTransaction();
    try {
      // insertAndReturnId returns the new row's id. If the insert throws, the transaction is never
      // marked successful and endTransaction rolls it back.
      long _result = feedbackInsertionAdapter.insertAndReturnId(msg);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void insertMsgs(List<FeedbackMsg> msgs) {
    database.beginTransaction();
    try {
      // The whole list goes in one transaction. A conflict on any message aborts and rolls back
      // the messages inserted before it in the same call.
      feedbackInsertionAdapter.insert(msgs);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void updateMsg(FeedbackMsg msg) {
    database.beginTransaction();
    try {
      // handle returns an affected-row count that is not passed on, so an update that matches no
      // row ends without error.
      feedbackUpdateAdapter.handle(msg);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteMsg(FeedbackMsg msg) {
    database.beginTransaction();
    try {
      feedbackDeletionAdapter.handle(msg);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public List<FeedbackMsg> getAllMsgs() {
    // Only rows with isSendSuc = 1 are returned, and there is no ORDER BY.
    final String _sql = "SELECT * FROM feedback_msg WHERE isSendSuc = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfMsgId = _cursor.getColumnIndexOrThrow("msgId");
      final int _cursorIndexOfFlow = _cursor.getColumnIndexOrThrow("flow");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("createdAt");
      final int _cursorIndexOfIsSendSuc = _cursor.getColumnIndexOrThrow("isSendSuc");
      final int _cursorIndexOfIsReSending = _cursor.getColumnIndexOrThrow("isReSending");
      final List<FeedbackMsg> _result = new ArrayList<FeedbackMsg>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final FeedbackMsg _item;
        // Each entity is built with the no-argument constructor and filled through setters, one
        // column at a time.
        _item = new FeedbackMsg();
        final Long _tmpId;
        // id is nullable, so NULL is checked first instead of letting getLong produce a number.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final long _tmpMsgId;
        _tmpMsgId = _cursor.getLong(_cursorIndexOfMsgId);
        _item.setMsgId(_tmpMsgId);
        final int _tmpFlow;
        _tmpFlow = _cursor.getInt(_cursorIndexOfFlow);
        _item.setFlow(_tmpFlow);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _item.setContent(_tmpContent);
        final long _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        _item.setCreatedAt(_tmpCreatedAt);
        final boolean _tmpIsSendSuc;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSendSuc);
        // Any nonzero stored value reads as true, matching the 1 or 0 written by the adapters.
        _tmpIsSendSuc = _tmp != 0;
        _item.setSendSuc(_tmpIsSendSuc);
        final boolean _tmpIsReSending;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsReSending);
        _tmpIsReSending = _tmp_1 != 0;
        _item.setReSending(_tmpIsReSending);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FeedbackMsg> getMsgsByType(int count) {
    // Returns at most count rows, newest first by createdAt. For example, count 20 returns the 20
    // most recent messages, whether sent or not.
    final String _sql = "SELECT * FROM feedback_msg order by createdAt DESC LIMIT (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, count);
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfMsgId = _cursor.getColumnIndexOrThrow("msgId");
      final int _cursorIndexOfFlow = _cursor.getColumnIndexOrThrow("flow");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("createdAt");
      final int _cursorIndexOfIsSendSuc = _cursor.getColumnIndexOrThrow("isSendSuc");
      final int _cursorIndexOfIsReSending = _cursor.getColumnIndexOrThrow("isReSending");
      // Sized from getCount, so an empty table gives an empty list.
      final List<FeedbackMsg> _result = new ArrayList<FeedbackMsg>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final FeedbackMsg _item;
        _item = new FeedbackMsg();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final long _tmpMsgId;
        _tmpMsgId = _cursor.getLong(_cursorIndexOfMsgId);
        _item.setMsgId(_tmpMsgId);
        final int _tmpFlow;
        _tmpFlow = _cursor.getInt(_cursorIndexOfFlow);
        _item.setFlow(_tmpFlow);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _item.setContent(_tmpContent);
        final long _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        _item.setCreatedAt(_tmpCreatedAt);
        final boolean _tmpIsSendSuc;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSendSuc);
        _tmpIsSendSuc = _tmp != 0;
        _item.setSendSuc(_tmpIsSendSuc);
        final boolean _tmpIsReSending;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsReSending);
        _tmpIsReSending = _tmp_1 != 0;
        _item.setReSending(_tmpIsReSending);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FeedbackMsg> queryMsgsBetween(long startTime, long endTime) {
    // startTime is the exclusive upper bound and endTime the inclusive lower bound. With startTime
    // 200 and endTime 100, the query keeps unsent rows with 100 <= createdAt < 200. If startTime
    // is not greater than endTime, no row can match and the list is empty.
    final String _sql = "SELECT * FROM feedback_msg WHERE isSendSuc=0 AND createdAt<(?) AND createdAt>=(?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Position 1 is the createdAt < bound and position 2 the createdAt >= bound, so the two
    // arguments must stay in this order.
    _statement.bindLong(_argIndex, startTime);
    _argIndex = 2;
    _statement.bindLong(_argIndex, endTime);
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfMsgId = _cursor.getColumnIndexOrThrow("msgId");
      final int _cursorIndexOfFlow = _cursor.getColumnIndexOrThrow("flow");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("createdAt");
      final int _cursorIndexOfIsSendSuc = _cursor.getColumnIndexOrThrow("isSendSuc");
      final int _cursorIndexOfIsReSending = _cursor.getColumnIndexOrThrow("isReSending");
      // Sized from getCount, so no matching rows gives an empty list.
      final List<FeedbackMsg> _result = new ArrayList<FeedbackMsg>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final FeedbackMsg _item;
        _item = new FeedbackMsg();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final long _tmpMsgId;
        _tmpMsgId = _cursor.getLong(_cursorIndexOfMsgId);
        _item.setMsgId(_tmpMsgId);
        final int _tmpFlow;
        _tmpFlow = _cursor.getInt(_cursorIndexOfFlow);
        _item.setFlow(_tmpFlow);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _item.setContent(_tmpContent);
        final long _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        _item.setCreatedAt(_tmpCreatedAt);
        final boolean _tmpIsSendSuc;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSendSuc);
        _tmpIsSendSuc = _tmp != 0;
        _item.setSendSuc(_tmpIsSendSuc);
        final boolean _tmpIsReSending;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsReSending);
        _tmpIsReSending = _tmp_1 != 0;
        _item.setReSending(_tmpIsReSending);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
