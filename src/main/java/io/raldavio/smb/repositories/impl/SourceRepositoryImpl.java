/*
 * Source store backed by ActiveObjects. Each source is one DbSource row holding its string id and
 * a serialized DATA string. Rows are written through dehydrate and read back through hydrate from
 * BaseRepositoryImpl, so an Encryptable source is stored with encrypted credentials. Name lookups
 * and the two scope edits load every source and work in memory. The scope edits then write each
 * changed source back with update, each in its own transaction.
 */
package io.raldavio.smb.repositories.impl;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.bamboo.crypto.instance.SecretEncryptionService;
import com.atlassian.plugin.spring.scanner.annotation.component.BambooComponent;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsDevService;
import com.atlassian.plugin.spring.scanner.annotation.imports.BambooImport;

import io.raldavio.smb.models.database.DbSource;
import io.raldavio.smb.models.domain.bamboo.BambooType;
import io.raldavio.smb.models.domain.source.Source;
import io.raldavio.smb.repositories.SourceRepository;
import io.raldavio.smb.services.Serializer;
import io.raldavio.smb.services.impl.ScopeManagerImpl;

import java.util.ArrayList;
import java.util.List;

import net.java.ao.DBParam;

import org.springframework.beans.factory.annotation.Autowired;

@BambooComponent("sourceRepository")
@ExportAsDevService(SourceRepository.class)
public class SourceRepositoryImpl extends BaseRepositoryImpl<Source> implements SourceRepository {

    private final ActiveObjects ao;

    @Autowired
    public SourceRepositoryImpl(@BambooImport ActiveObjects ao, @BambooImport SecretEncryptionService secretEncryptionService, Serializer serializer) {
        super(secretEncryptionService, serializer);
        this.ao = ao;
    }

    @Override
    public List<Source> getAll() {
        // A find with no query returns every row.
        DbSource[] dbSources = ao.executeInTransaction(() -> ao.find(DbSource.class));
        List<Source> sources = new ArrayList<>();
        for (DbSource dbSource : dbSources) {
            // A row whose data fails to deserialize comes back null and is skipped, so the list
            // can be shorter than the table.
            Source source = hydrate(dbSource, Source.class);
            if (source != null) {
                sources.add(source);
            }
        }
        return sources;
    }

    @Override
    public Source get(String id) {
        DbSource dbSource = ao.executeInTransaction(() -> ao.get(DbSource.class, id));
        Source source = null;
        if (dbSource != null) {
            source = hydrate(dbSource, Source.class);
        }
        return source;
    }

    @Override
    public Source getByName(String name) {
        List<Source> sources = getAll();
        for (Source source : sources) {
            // A stored source with a null name throws NullPointerException here; a null argument
            // simply never matches.
            if (source.name.equals(name)) {
                return source;
            }
        }
        return null;
    }

    @Override
    public List<String> getAllNames(String excludeId) {
        List<String> names = new ArrayList<>();
        List<Source> sources = getAll();
        for (Source source : sources) {
            // A null excludeId excludes nothing. Names are not deduplicated, so two sources with
            // the same name both appear.
            if (source.id.equals(excludeId)) continue;
            names.add(source.name);
        }
        return names;
    }

    @Override
    public void add(Source source) {
        // The row id is the source's own id. dehydrate runs inside the transaction, so a
        // serialization failure aborts the insert.
        ao.executeInTransaction(() -> ao.create(DbSource.class,
                new DBParam("ID", source.id),
                new DBParam("DATA", dehydrate(source))
        ));
    }

    @Override
    public void update(String id, Source source) {
        ao.executeInTransaction(() -> {
            // An unknown id leaves dbSource null, and the call throws inside the transaction.
            DbSource dbSource = ao.get(DbSource.class, id);
            dbSource.setData(dehydrate(source));
            // save() writes the replaced DATA string; without it the change is lost.
            dbSource.save();
            return dbSource;
        });
    }

    @Override
    public boolean exists(String id) {
        DbSource dbSource = ao.executeInTransaction(() -> ao.get(DbSource.class, id));
        return dbSource != null;
    }

    @Override
    public boolean existsByName(String name) {
        boolean isKnown = false;
        List<Source> sources = getAll();
        for (Source source : sources) {
            if (source.name.equals(name)) {
                isKnown = true;
                break;
            }
        }
        return isKnown;
    }

    @Override
    public boolean delete(String id) {
        // The existence check and the delete run in separate transactions.
        if (exists(id)) {
            ao.executeInTransaction(() -> {
                DbSource result = ao.get(DbSource.class, id);
                ao.delete(result);
                return result;
            });
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean deleteScope(String key, BambooType type) {
        boolean foundMatch = false;
        // Every source is loaded and checked, so the cost grows with the number of stored sources.
        List<Source> sources = getAll();
        for (Source source : sources) {
            String id = source.id;
            List<String> newScopeKeys = new ArrayList<>();
            // Write the separator as S. Deleting key A with type DEPLOYMENT drops A and any key
            // that starts with A S, such as A S B. With type ENVIRONMENT it drops A and any key
            // that ends with S A, such as B S A. Any other type drops only an exact A.
            for (String scopeKey : source.scopeKeys) {
                if (scopeKey.equals(key)) {
                    foundMatch = true;
                    continue;
                }
                if (type == BambooType.DEPLOYMENT && scopeKey.startsWith(key + ScopeManagerImpl.KEY_SEPARATOR)) {
                    foundMatch = true;
                    continue;
                }
                if (type == BambooType.ENVIRONMENT && scopeKey.endsWith(ScopeManagerImpl.KEY_SEPARATOR + key)) {
                    foundMatch = true;
                    continue;
                }
                newScopeKeys.add(scopeKey);
            }
            if (foundMatch) {
                // A new list is assigned instead of removing from the list being iterated, which
                // would throw ConcurrentModificationException.
                source.scopeKeys = newScopeKeys;
                update(id, source);
            }
        }
        return foundMatch;
    }

    @Override
    public boolean moveScope(String fromKey, String toKey) {
        boolean foundMatch = false;
        List<Source> sources = getAll();
        for (Source source : sources) {
            String id = source.id;
            // contains and remove compare with equals. remove drops only the first occurrence, so
            // a fromKey listed twice survives once. toKey is appended at the end even when the
            // source already has it. A null scopeKeys throws NullPointerException.
            if (source.scopeKeys.contains(fromKey)) {
                source.scopeKeys.remove(fromKey);
                source.scopeKeys.add(toKey);
                // Each matching source is written back in its own transaction, so a failure
                // partway leaves earlier sources already moved.
                update(id, source);
                foundMatch = true;
            }
        }
        return foundMatch;
    }

}
