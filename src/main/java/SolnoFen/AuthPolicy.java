/*
 * Decides whether a connection needs an MFA passcode step, and supplies the passcode and
 * credential handlers used for it.
 */
package SolnoFen;

/**
 * Decides when MFA passcode authentication applies.
 */
class AuthPolicy implements AuthStrategy
{
	@Override
	public boolean requiresMfa(Connection conn)
	{
		String authScheme = conn.getProperty("authscheme");
		
		// OAuth or PKCE with initiateoauth set to OFF skips MFA, whatever mfapasscode holds. Any
		// other setup needs MFA only when a passcode is given.
		if ((StringUtils.isEqual(authScheme, "OAuth") ||
			 StringUtils.isEqual(authScheme, "PKCE")) &&
			 StringUtils.isEqual(conn.getProperty("initiateoauth"), "OFF"))
		{
			return false;
		}
		else
		{
			if (StringUtils.isNullOrEmpty(conn.getProperty("mfapasscode")))
			{
				return false;
			}
			else
			{
				return true;
			}
		}
	}
	
	@Override
	public Operation newPrimaryHandler()
	{
		return new PasscodeAuthenticator();
	}
	
	@Override
	public Operation newSecondaryHandler()
	{
		return new CredentialAuthenticator();
	}
}
