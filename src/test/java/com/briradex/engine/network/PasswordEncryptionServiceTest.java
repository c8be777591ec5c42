/*
 * Checks that a hash computed from a password and a salt comes out the same each time and lets
 * only that exact password authenticate. The test expects the salt to be 8 bytes and the hash 20
 * bytes.
 */
package com.briradex.engine.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PasswordEncryptionServiceTest {

    @Test
    public void hashIsStableForTheSameSaltAndAuthenticatesOnlyThatPassword() throws Exception {
        PasswordEncryptionService service = new PasswordEncryptionService();
        byte[] salt = service.generateSalt();
        assertEquals(8, salt.length);

        byte[] hash = PasswordEncryptionService.getEncryptedPassword("secret", salt);
        assertEquals(20, hash.length);
        assertArrayEquals(hash, PasswordEncryptionService.getEncryptedPassword("secret", salt));
        // Authentication is case sensitive: "Secret" must fail against the hash of "secret".
        assertTrue(service.authenticate("secret", hash, salt));
        assertFalse(service.authenticate("Secret", hash, salt));
    }
}
