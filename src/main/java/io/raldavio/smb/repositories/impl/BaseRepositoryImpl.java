/*
 * Shared conversion between stored entities and domain objects. hydrate deserializes an entity's
 * data string and then decrypts credentials. dehydrate encrypts credentials and then serializes.
 * The crypto steps run only for items that implement Encryptable. Subclasses call hydrate on reads
 * and dehydrate on writes.
 */
package io.raldavio.smb.repositories.impl;

import com.atlassian.bamboo.crypto.instance.SecretEncryptionService;

import io.raldavio.smb.models.database.DbEntity;
import io.raldavio.smb.models.domain.source.Encryptable;
import io.raldavio.smb.services.Serializer;
import io.raldavio.smb.utils.exceptions.SerializationException;

import org.apache.log4j.Logger;

public class BaseRepositoryImpl<T> {

    private static final Logger logger = Logger.getLogger(BaseRepositoryImpl.class);

    private final SecretEncryptionService encryptionService;
    private final Serializer serializer;

    protected BaseRepositoryImpl(SecretEncryptionService encryptionService, Serializer serializer) {
        this.encryptionService = encryptionService;
        this.serializer = serializer;
    }

    /**
     * Returns null after logging when deserialization fails, so callers must check for null. The
     * cast to T is unchecked, so a clazz that does not match T only fails later, where the caller
     * uses the result.
     */
    protected T hydrate(DbEntity entity, Class clazz) {
        T item;
        try {
            item = (T) serializer.deserialize(entity.getData(), clazz);
        } catch (SerializationException ex) {
            logger.error(ex.getMessage(), ex);
            return null;
        }
        if (item instanceof Encryptable) decrypt((Encryptable) item);
        return item;
    }

    /**
     * Encryption happens before serialization, so the stored string carries the encrypted form. A
     * serialization failure is rethrown unchecked instead of returning null, which aborts the
     * caller's write.
     */
    protected String dehydrate(T item) {
        if (item instanceof Encryptable) encrypt((Encryptable) item);
        try {
            return serializer.serialize(item);
        } catch (SerializationException ex) {
            logger.error(ex.getMessage(), ex);
            throw new RuntimeException(ex);
        }
    }

    private void encrypt(Encryptable encryptable) {
        encryptable.encryptCredentials(encryptionService);
    }

    private void decrypt(Encryptable encryptable) {
        encryptable.decryptCredentials(encryptionService);
    }

}
