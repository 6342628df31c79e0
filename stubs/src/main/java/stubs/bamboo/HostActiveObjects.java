// Stand-in for Atlassian ActiveObjects (the host's ActiveObjects service): the ActiveObjects library itself on an
// in-memory HSQLDB, named as Atlassian names its tables and columns (upper case, underscores).
package stubs.bamboo;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.sal.api.transaction.TransactionCallback;

import java.sql.Connection;
import java.sql.SQLException;

import net.java.ao.DBParam;
import net.java.ao.EntityManager;
import net.java.ao.Query;
import net.java.ao.RawEntity;
import net.java.ao.Transaction;
import net.java.ao.atlassian.AtlassianFieldNameConverter;
import net.java.ao.atlassian.AtlassianTableNameConverter;
import net.java.ao.builder.EntityManagerBuilder;

public class HostActiveObjects implements ActiveObjects, AutoCloseable {
    private final EntityManager entityManager;

    public HostActiveObjects(String databaseName) {
        // Every table takes the fixed prefix AO_SMB_, whereas Atlassian's ActiveObjects service
        // derives the table prefix from a hash of the plug-in key.
        entityManager = EntityManagerBuilder.url("jdbc:hsqldb:mem:" + databaseName).username("SA").password("").none()
                .tableNameConverter(new AtlassianTableNameConverter(name -> "AO_SMB_" + name))
                .fieldNameConverter(new AtlassianFieldNameConverter())
                .build();
    }

    private interface Sql<T> {
        T run() throws SQLException;
    }

    private static <T> T sql(Sql<T> action) {
        try {
            return action.run();
        } catch (SQLException ex) {
            // Atlassian's service reports SQL failures as ActiveObjectsSqlException, but this stub
            // turns each SQLException into a plain IllegalStateException that carries the SQL
            // message.
            throw new IllegalStateException(ex.getMessage(), ex);
        }
    }

    @Override
    @SafeVarargs
    public final void migrate(Class<? extends RawEntity<?>>... entities) {
        sql(() -> {
            entityManager.migrate(entities);
            return null;
        });
    }

    @Override
    public <T extends RawEntity<K>, K> T[] find(Class<T> type) {
        return sql(() -> entityManager.find(type));
    }

    @Override
    public <T extends RawEntity<K>, K> T[] find(Class<T> type, Query query) {
        return sql(() -> entityManager.find(type, query));
    }

    @Override
    public <T extends RawEntity<K>, K> T get(Class<T> type, K key) {
        return sql(() -> entityManager.get(type, key));
    }

    @Override
    public <T extends RawEntity<K>, K> T create(Class<T> type, DBParam... params) {
        return sql(() -> entityManager.create(type, params));
    }

    @Override
    public void delete(RawEntity<?>... entities) {
        sql(() -> {
            entityManager.delete(entities);
            return null;
        });
    }

    @Override
    public <T> T executeInTransaction(TransactionCallback<T> callback) {
        return sql(() -> new Transaction<T>(entityManager) {
            @Override
            protected T run() {
                return callback.doInTransaction();
            }
        }.execute());
    }

    /** Drops the in-memory database and releases its connections. */
    @Override
    public void close() {
        try (Connection connection = entityManager.getProvider().getConnection()) {
            connection.createStatement().execute("SHUTDOWN");
        } catch (SQLException ignored) {
            // already gone
        }
        entityManager.getProvider().dispose();
    }
}
