package io.raldavio.smb.models.domain.bamboo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class BambooKeyTypeTest {

    private static void assertKey(String key, BambooType type, String parentKey, String childKey) {
        BambooKeyType keyType = BambooKeyType.from(key);
        assertEquals(type, keyType.getType(), key);
        assertEquals(parentKey, keyType.getParentKey(), key);
        assertEquals(childKey, keyType.getChildKey(), key);
    }

    @Test
    void keysOfEachTypeAreSplitIntoParentAndChild() {
        assertKey("PROJ", BambooType.PROJECT, "PROJ", null);
        assertKey("PROJ-PLAN2", BambooType.PLAN, "PROJ", "PLAN2");
        assertKey("123", BambooType.DEPLOYMENT, "123", null);
        assertKey("123-456", BambooType.ENVIRONMENT, "123", "456");
    }

    @Test
    void otherKeysAreNotBambooKeys() {
        for (String key : new String[]{"PROJ-PLAN-JOB1", "PROJ-123", "123-PLAN", "", "PROJ-", "-PLAN", "proj", null}) {
            assertNull(BambooKeyType.from(key), String.valueOf(key));
        }
    }
}
