/*
 * Turns a password into the Base64 text of its UTF-8 bytes, so characters outside ASCII are kept
 * exactly.
 */
package appkit;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Keeps a stored password from being read at a glance; it is not encryption. */
public class PasswordCodec
{
  public static String encode(String password)
  {
    return Base64.getEncoder().encodeToString(password.getBytes(StandardCharsets.UTF_8));
  }
}
