/*
 * Turns objects to and from JSON through one configured Gson instance. Its two custom
 * deserializers read a discriminator member and then hand the element back to Gson as a concrete
 * class. Both public directions catch any runtime failure from Gson or the adapters and rethrow it
 * as SerializationException, so callers handle one checked type. memberOf is the helper both
 * adapters use to read the discriminator.
 */
package io.raldavio.smb.services.impl;

import com.atlassian.plugin.spring.scanner.annotation.component.BambooComponent;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.oracle.bmc.models.Base64SecretBundleContentDetails;
import com.oracle.bmc.models.SecretBundleContentDetails;

import io.raldavio.smb.models.domain.source.AkvSource;
import io.raldavio.smb.models.domain.source.AsmSource;
import io.raldavio.smb.models.domain.source.CacSource;
import io.raldavio.smb.models.domain.source.GsmSource;
import io.raldavio.smb.models.domain.source.HcvSource;
import io.raldavio.smb.models.domain.source.KsmSource;
import io.raldavio.smb.models.domain.source.OcvSource;
import io.raldavio.smb.models.domain.source.Source;
import io.raldavio.smb.models.domain.source.TssSource;
import io.raldavio.smb.services.Serializer;
import io.raldavio.smb.utils.exceptions.SerializationException;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Gson serializer; a Source is read as the subclass its "type" names, and Oracle's secret bundle content by its "contentType"
 */
@BambooComponent("serializer")
public class SerializerImpl implements Serializer {

    /**
     * Keys are the short codes expected in the JSON "type" member. A source kind can only be read
     * once its class is added here; otherwise deserialization fails.
     */
    private static final Map<String, Class<? extends Source>> SOURCE_TYPES = Map.of(
            "hcv", HcvSource.class,
            "akv", AkvSource.class,
            "asm", AsmSource.class,
            "gsm", GsmSource.class,
            "cac", CacSource.class,
            "ocv", OcvSource.class,
            "tss", TssSource.class,
            "ksm", KsmSource.class);

    /**
     * Has none of the custom adapters, so the non-BASE64 branch can read
     * SecretBundleContentDetails without re-entering its own adapter. Calling context.deserialize
     * with the same type would do that endlessly.
     */
    private static final Gson plainGson = new Gson();

    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(Source.class, (JsonDeserializer<Source>) (json, type, context) -> {
                Class<? extends Source> sourceClass = SOURCE_TYPES.get(memberOf(json, "type"));
                if (sourceClass == null) {
                    throw new JsonParseException("Unknown source type: " + memberOf(json, "type"));
                }
                // registerTypeAdapter matches the exact type only, so deserializing as the
                // subclass uses Gson's reflection and does not loop back into this adapter.
                return context.deserialize(json, sourceClass);
            })
            .registerTypeAdapter(SecretBundleContentDetails.class, (JsonDeserializer<SecretBundleContentDetails>) (json, type, context) ->
                    "BASE64".equals(memberOf(json, "contentType"))
                            ? context.deserialize(json, Base64SecretBundleContentDetails.class)
                            : plainGson.fromJson(json, SecretBundleContentDetails.class))
            .create();

    @Override
    public String serialize(Object object) throws SerializationException {
        try {
            return gson.toJson(object);
        } catch (RuntimeException ex) {
            throw new SerializationException(ex.getMessage(), ex);
        }
    }

    @Override
    public <T> T deserialize(String data, Class<T> type) throws SerializationException {
        return deserialize(data, (Type) type);
    }

    @Override
    public <T> T deserialize(String data, Type type) throws SerializationException {
        try {
            return gson.fromJson(data, type);
        } catch (RuntimeException ex) {
            throw new SerializationException(ex.getMessage(), ex);
        }
    }

    private static String memberOf(JsonElement json, String name) {
        if (!json.isJsonObject()) {
            throw new JsonParseException("Expected an object but was " + json);
        }
        JsonElement member = json.getAsJsonObject().get(name);
        // A missing or JSON-null member yields null. An object or array member can make
        // getAsString throw, which the public methods wrap like any other failure.
        return member == null || member.isJsonNull() ? null : member.getAsString();
    }
}
