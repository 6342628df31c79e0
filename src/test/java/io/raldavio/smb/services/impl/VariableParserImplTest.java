package io.raldavio.smb.services.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.raldavio.smb.models.domain.secret.SecretVariable;

import java.util.Set;

import org.junit.jupiter.api.Test;

class VariableParserImplTest {

    private final VariableParserImpl parser = new VariableParserImpl();

    @Test
    void referenceIsSplitIntoSourceKeyAndDiscriminator() {
        SecretVariable variable = parser.parse("${secret:vault:apps/db/password:v2}");
        assertEquals("vault", variable.getSource());
        assertEquals("apps/db/password", variable.getKey());
        assertEquals("apps/db", variable.getKeyStem());
        assertEquals("password", variable.getKeyLeaf());
        assertEquals("v2", variable.getDiscriminator());

        SecretVariable plain = parser.parse("${secret:vault:db-password}");
        assertEquals("", plain.getKeyStem());
        assertEquals("db-password", plain.getKeyLeaf());
        assertNull(plain.getDiscriminator());

        assertEquals("AWSCURRENT:x", parser.parse("${secret:aws:k:AWSCURRENT:x}").getDiscriminator());
    }

    @Test
    void onlyWholeWellFormedReferencesAreSecretValues() {
        assertTrue(parser.isSecretValue("${secret:vault:db}"));
        for (String value : new String[]{"${secret::db}", "${secret:vault:}", "${secret:vault:path/}", "${secret:vault}",
                "x ${secret:vault:db}", "${secret:vault:db:}", "$secret:vault:db", "plain", null}) {
            assertFalse(parser.isSecretValue(value), String.valueOf(value));
        }
        assertNull(parser.parse("x ${secret:vault:db}"));
    }

    @Test
    void referencesInsideLongerValuesAreFound() {
        String value = "jdbc://${secret:vault:db/user}:${secret:aws:db/pass:AWSPREVIOUS}@host ${secret:vault:db/user}";
        assertTrue(parser.containsSecretValues(value));
        assertFalse(parser.containsSecretValues("jdbc://${secret::db}"));
        Set<SecretVariable> variables = parser.parseAll(value);
        assertEquals(2, variables.size());
        assertTrue(variables.contains(parser.parse("${secret:aws:db/pass:AWSPREVIOUS}")));
    }

    @Test
    void substituteRenamesOnlyTheOldSource() {
        String value = "${secret:old:a/b:1} ${secret:other:old} ${secret:older:x}";
        assertEquals("${secret:new:a/b:1} ${secret:other:old} ${secret:older:x}", parser.substitute(value, "old", "new"));
    }
}
