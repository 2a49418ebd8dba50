/*
 * Checks that Account equality follows password contents: two accounts built alike with equal
 * password bytes are equal, and a different password makes them unequal.
 */
package com.mellario.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class AccountTest {
    private static Account account(String password) {
        Account a = new Account();
        a.setSkyid(42L);
        a.setUserName("ann");
        // Each call makes a new byte array, so the first assertion passes only if equals compares
        // array contents, not references.
        a.setPassword(password.getBytes());
        return a;
    }

    @Test
    public void accountsWithTheSamePasswordBytesAreEqual() {
        assertEquals(account("secret"), account("secret"));
        assertNotEquals(account("secret"), account("other"));
    }
}
