package io.raldavio.smb.services.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.oracle.bmc.models.Base64SecretBundleContentDetails;
import com.oracle.bmc.models.SecretBundle;

import io.raldavio.smb.models.domain.source.HcvSource;
import io.raldavio.smb.models.domain.source.Source;
import io.raldavio.smb.models.domain.source.SourceType;
import io.raldavio.smb.utils.Utils;
import io.raldavio.smb.utils.exceptions.SerializationException;

import java.util.List;

import org.junit.jupiter.api.Test;

class SerializerImplTest {

    private final SerializerImpl serializer = new SerializerImpl();

    @Test
    void sourceIsReadBackAsTheSubclassItsTypeNames() throws SerializationException {
        HcvSource source = new HcvSource();
        source.type = SourceType.HASHICORP_VAULT.getKey();
        source.name = "vault";
        source.scopeKeys = List.of("PROJ");
        source.enginePath = "secret";
        source.secretId = "s3cr3t";

        Source read = serializer.deserialize(serializer.serialize(source), Source.class);

        HcvSource hcvSource = assertInstanceOf(HcvSource.class, read);
        assertEquals("vault", hcvSource.name);
        assertEquals(List.of("PROJ"), hcvSource.scopeKeys);
        assertEquals("secret", hcvSource.enginePath);
        assertEquals("s3cr3t", hcvSource.secretId);
    }

    @Test
    void unknownSourceTypeAndBrokenJsonFail() {
        assertThrows(SerializationException.class, () -> serializer.deserialize("{\"type\":\"xyz\"}", Source.class));
        assertThrows(SerializationException.class, () -> serializer.deserialize("{\"type\":", Source.class));
    }

    @Test
    void base64BundleContentIsDecodable() throws SerializationException {
        SecretBundle bundle = serializer.deserialize(
                "{\"secretBundleContent\":{\"contentType\":\"BASE64\",\"content\":\"aHVudGVyMg==\"}}", SecretBundle.class);
        Base64SecretBundleContentDetails content = assertInstanceOf(Base64SecretBundleContentDetails.class, bundle.secretBundleContent);
        assertEquals("hunter2", Utils.fromBase64(content.content));
    }
}
