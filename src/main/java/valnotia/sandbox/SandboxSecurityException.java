/*
 * Security refusal whose message is the key, a colon and the argument.
 */
package valnotia.sandbox;

public class SandboxSecurityException extends SecurityException
{
  public SandboxSecurityException( String aKey, String aArg )
  {
    super( aKey + ": " + aArg );
  }
}
