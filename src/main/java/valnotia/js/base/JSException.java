/*
 * Checked script error whose message carries only the numeric error code.
 */
package valnotia.js.base;

public class JSException extends Exception
{
  public JSException( int nErrCode )
  {
    super( "script error " + nErrCode );
  }
}
