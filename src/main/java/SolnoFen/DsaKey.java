/*
 * Holds the five DSA key components (p, q, g, y and optional x) as byte buffers and converts them
 * to and from key text. Imports first check the text's prefix, then either parse it as a
 * DSAKeyValue-style encoding or decode it as PKCS and reject any non-DSA key. Both import paths
 * end in importParameters, which copies the fields and normalizes every buffer. Exports gather the
 * buffers into a DsaParameters and encode them in the form chosen by keyFormat. The two export
 * buffers are scratch storage that each export overwrites.
 */
package SolnoFen;

public class DsaKey extends AsymmetricKeyBase
{
	private TextHolder prime = new TextHolder();
	private TextHolder subprime = new TextHolder();
	private TextHolder generator = new TextHolder();
	private TextHolder publicKey = new TextHolder();
	private TextHolder privateKey = new TextHolder();
	private TextHolder exportBuffer = new TextHolder();
	private TextHolder privateExportBuffer = new TextHolder();
	// 0: PKCS1, 2: PKCS8, any other value: parameter encoding
	private int keyFormat;

	/**
	 * Starts with all buffers empty and format 2, so exports default to the PKCS8 form.
	 */
	public DsaKey()
	{
		clear();
		keyFormat = 2;
	}

	/**
	 * These constructors store the arrays with setBytes directly, so setBuffer's null handling and
	 * bounds check are not applied.
	 */
	public DsaKey(byte[] p, byte[] q, byte[] g, byte[] y)
	{
		this();
		prime.setBytes(p);
		subprime.setBytes(q);
		generator.setBytes(g);
		publicKey.setBytes(y);
	}

	public DsaKey(byte[] p, byte[] q, byte[] g, byte[] y, byte[] x)
	{
		this();
		prime.setBytes(p);
		subprime.setBytes(q);
		generator.setBytes(g);
		publicKey.setBytes(y);
		privateKey.setBytes(x);
	}

	public byte[] getGenerator()
	{
		return readBuffer(generator);
	}

	public void setGenerator(byte[] value)
	{
		// A null value clears the buffer instead of failing; the same holds for every setter
		// below.
		setBuffer(generator, value, 0, value == null ? 0 : value.length);
	}

	public byte[] getPrime()
	{
		return readBuffer(prime);
	}

	public void setPrime(byte[] value)
	{
		setBuffer(prime, value, 0, value == null ? 0 : value.length);
	}

	public byte[] getSubprime()
	{
		return readBuffer(subprime);
	}

	public void setSubprime(byte[] value)
	{
		setBuffer(subprime, value, 0, value == null ? 0 : value.length);
	}

	public byte[] getPrivateKey()
	{
		return readBuffer(privateKey);
	}

	public void setPrivateKey(byte[] value)
	{
		setBuffer(privateKey, value, 0, value == null ? 0 : value.length);
	}

	public byte[] getPublicKey()
	{
		return readBuffer(publicKey);
	}

	public void setPublicKey(byte[] value)
	{
		setBuffer(publicKey, value, 0, value == null ? 0 : value.length);
	}

	public int getKeyFormat()
	{
		return keyFormat;
	}

	public void setKeyFormat(int value)
	{
		keyFormat = value;
	}

	/**
	 * An empty key yields "" here, whereas exportKey throws code 102. Formats 0 and 2 both pass
	 * usePkcs1 false, so a public key is always labelled "PKCS8".
	 */
	public String exportPublicKey()
	{
		if (isEmpty())
		{
			return "";
		}
		exportBuffer.clear();
		if (keyFormat == 0 || keyFormat == 2)
		{
			exportKeyPkcs(false, false, exportBuffer);
		}
		else
		{
			exportKey(false, exportBuffer);
		}
		return exportBuffer.getText();
	}

	public void importPublicKey(String value)
	{
		if (value == null || value.length() <= 0)
		{
			return;
		}
		// Throws code 122 before any parsing when the trimmed text lacks an accepted prefix.
		validateKeyText(value, false);
		if (KeyFormatUtil.isXmlKey(value))
		{
			importKey(value, false);
		}
		else
		{
			importKeyChecked(value, false);
		}
	}

	public String exportPrivateKey()
	{
		if (lacksPrivateKey())
		{
			return "";
		}
		privateExportBuffer.clear();
		// Only private export honours format 0, which passes usePkcs1 true so the "PKCS1" label is
		// used.
		if (keyFormat == 0)
		{
			exportKeyPkcs(true, true, privateExportBuffer);
		}
		else if (keyFormat == 2)
		{
			exportKeyPkcs(true, false, privateExportBuffer);
		}
		else
		{
			exportKey(true, privateExportBuffer);
		}
		return privateExportBuffer.getText();
	}

	public void importPrivateKey(String value)
	{
		if (value == null || value.length() <= 0)
		{
			return;
		}
		validateKeyText(value, true);
		if (KeyFormatUtil.isXmlKey(value))
		{
			importKey(value, true);
		}
		else
		{
			importKeyChecked(value, true);
		}
	}

	public void importParameters(DsaParameters parameters)
	{
		importParameters(parameters, true);
	}

	/**
	 * Fields a, b, c, d and f map to p, q, g, y and x. With includePrivate false, x keeps its
	 * previous bytes but is still normalized with the rest.
	 */
	public void importParameters(DsaParameters parameters, boolean includePrivate)
	{
		setPrime(parameters.a);
		setSubprime(parameters.b);
		setGenerator(parameters.c);
		setPublicKey(parameters.d);
		if (includePrivate)
		{
			setPrivateKey(parameters.f);
		}
		KeyFormatUtil.normalizeBuffer(prime);
		KeyFormatUtil.normalizeBuffer(subprime);
		KeyFormatUtil.normalizeBuffer(generator);
		KeyFormatUtil.normalizeBuffer(publicKey);
		KeyFormatUtil.normalizeBuffer(privateKey);
	}

	public void exportParameters(DsaParameters parameters)
	{
		exportParameters(parameters, true);
	}

	/**
	 * Only non-empty buffers are written, so an empty component leaves whatever the caller's
	 * parameters already held in that field.
	 */
	public void exportParameters(DsaParameters parameters, boolean exposePrivate)
	{
		if (prime.length() > 0)
		{
			parameters.a = getPrime();
		}
		if (subprime.length() > 0)
		{
			parameters.b = getSubprime();
		}
		if (generator.length() > 0)
		{
			parameters.c = getGenerator();
		}
		if (publicKey.length() > 0)
		{
			parameters.d = getPublicKey();
		}
		if (exposePrivate && privateKey.length() > 0)
		{
			parameters.f = getPrivateKey();
		}
		ParameterCleaner.clean(parameters);
	}

	public void clear()
	{
		prime.clear();
		subprime.clear();
		generator.clear();
		publicKey.clear();
		privateKey.clear();
		exportBuffer.clear();
		privateExportBuffer.clear();
	}

	public boolean isEmpty()
	{
		// True only when all five buffers are empty; a key holding just x counts as non-empty.
		if (prime.length() <= 0 && subprime.length() <= 0 && generator.length() <= 0 && publicKey.length() <= 0 && privateKey.length() <= 0)
		{
			return true;
		}
		return false;
	}

	public boolean lacksPrivateKey()
	{
		if (!isEmpty() && privateKey.length() > 0)
		{
			return false;
		}
		return true;
	}

	/**
	 * Component buffers are copied so the clone shares none of them, and the export buffers start
	 * fresh because they only hold the last export.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		DsaKey copy = (DsaKey) super.clone();
		copy.prime = prime.copy();
		copy.subprime = subprime.copy();
		copy.generator = generator.copy();
		copy.publicKey = publicKey.copy();
		copy.privateKey = privateKey.copy();
		copy.exportBuffer = new TextHolder();
		copy.privateExportBuffer = new TextHolder();
		return copy;
	}

	private byte[] readBuffer(TextHolder buffer)
	{
		return buffer.getBytes();
	}

	private void setBuffer(TextHolder buffer, byte[] value, int index, int count)
	{
		if (value == null || count <= 0)
		{
			buffer.clear();
		}
		else
		{
			// Rejects a slice running past the array; for example, index 0 with count 5 on a
			// 4-byte array throws code 105.
			if (index + count > value.length)
			{
				throw new DriverException(105, "DSA key parameters incorrect.");
			}
			buffer.setBytes(ByteSlicer.slice(value, index, count));
		}
	}

	private void exportKeyPkcs(boolean includePrivate, boolean usePkcs1, TextHolder buffer)
	{
		KeyContext ctx = new KeyContext();
		exportParameters(ctx.dsaParameters, includePrivate);
		// key type 2 marks a DSA key
		ctx.keyType = 2;
		buffer.setText(KeyCodec.encode(ctx, usePkcs1 ? "PKCS1" : "PKCS8"));
	}

	private void importKeyChecked(String keyText, boolean includePrivate)
	{
		KeyContext ctx = new KeyContext();
		KeyCodec.decode(ctx, keyText);
		// A well-formed key of another type is still rejected with code 122.
		if (ctx.keyType != 2)
		{
			throw new DriverException(122, "The specified key is invalid.");
		}
		importParameters(ctx.dsaParameters, includePrivate);
	}

	public void exportKey(boolean includePrivate, TextHolder buffer)
	{
		if (isEmpty())
		{
			throw new DriverException(102, "No Key specified.");
		}
		DsaParameters parameters = new DsaParameters();
		exportParameters(parameters, includePrivate);
		buffer.setText(KeyCodec.encodeParameters(parameters, includePrivate));
	}

	public void importKey(String keyText, boolean includePrivate)
	{
		ErrorInfo info = new ErrorInfo(17, keyText, "", "*");
		// The parsed result is cast to DsaParameters, so any other result type raises
		// ClassCastException.
		DsaParameters parameters = (DsaParameters) KeyCodec.parse(info);
		importParameters(parameters, includePrivate);
	}

	private void validateKeyText(String keyText, boolean privateKey)
	{
		boolean valid = false;
		TextHolder buffer = new TextHolder();
		buffer.setText(keyText);
		// Trimming first lets leading or trailing whitespace pass the prefix checks.
		buffer.trim();
		if (privateKey)
		{
			valid = buffer.startsWith("-----BEGIN DSA PRIVATE") || buffer.startsWith("-----BEGIN PRIVATE");
			if (!valid && buffer.startsWith("<DSAKeyValue>"))
			{
				// The tag must appear after position 0, which always holds because the text starts
				// with "<DSAKeyValue>". A DSAKeyValue text without an X element fails.
				valid = buffer.indexOf("<X>") > 0 || buffer.indexOf("<x>") > 0;
			}
		}
		else
		{
			// "-----BEGIN DSA" also matches "-----BEGIN DSA PRIVATE", so private PEM text passes
			// the public check.
			valid = buffer.startsWith("-----BEGIN DSA") || buffer.startsWith("-----BEGIN PUBLIC") || buffer.startsWith("<DSAKeyValue>");
		}
		if (!valid)
		{
			throw new DriverException(122, "The specified key is invalid.");
		}
	}
}
