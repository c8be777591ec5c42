/*
 * Hashes passwords with PBKDF2 over HMAC-SHA1 and checks a candidate password by hashing it again
 * with the same salt and comparing bytes. generateSalt makes random 8-byte salts, and the salt
 * must be stored with the hash because authenticate needs it.
 */
package com.briradex.engine.network;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class PasswordEncryptionService {

   public static byte[] getEncryptedPassword(String password, byte[] salt)
      throws NoSuchAlgorithmException, InvalidKeySpecException {

      String algorithm = "PBKDF2WithHmacSHA1";

      int derivedKeyLength = 160; // for SHA1
      int iterations = 1400;

      // The key length is given in bits, so 160 yields a 20-byte array.
      PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, iterations, derivedKeyLength);

      SecretKeyFactory f = SecretKeyFactory.getInstance(algorithm);

      return f.generateSecret(spec).getEncoded();
   }

   public  boolean authenticate(String password, byte[] expectedPassword, byte[] salt)
      throws NoSuchAlgorithmException, InvalidKeySpecException {
      byte[] pwdHash = getEncryptedPassword(password, salt);
      // Any differing byte or length gives false.
      return Arrays.equals(expectedPassword, pwdHash);
   }

   public byte[] generateSalt() throws NoSuchAlgorithmException {

      SecureRandom random = SecureRandom.getInstance("SHA1PRNG");

      byte[] salt = new byte[8];
      random.nextBytes(salt);

      return salt;
   }
}
