/*
 * Script error that adds two texts after the coded message: code 5 with "a" and "b" gives "script
 * error 5: a b".
 */
package valnotia.js.ip;

import valnotia.js.base.JSException;

public class IpException extends JSException
{
  private String aText;

  public IpException( int nErrCode, String aText1, String aText2 )
  {
    super( nErrCode );
    aText = aText1 + " " + aText2;
  }

  public String getMessage()
  {
    return super.getMessage() + ": " + aText;
  }
}
