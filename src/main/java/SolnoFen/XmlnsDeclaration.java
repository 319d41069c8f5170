/*
 * Holds one XML namespace declaration as a prefix, a URI and the rebuilt xmlns:prefix="uri" text.
 * declare sets all three from non-empty parts, and parse reads them back from such text. Both
 * clear the fields first, so a failed call leaves all three null.
 */
package SolnoFen;

class XmlnsDeclaration {
	
	String prefix;
	String declaration;
	String uri;
	
	public XmlnsDeclaration() {
		prefix = null;
		declaration = null;
		uri = null;
	}
	
	public XmlnsDeclaration(String namespaceDeclaration) {
		prefix = null;
		declaration = null;
		uri = null;
		parse(namespaceDeclaration);
	}
	
	public String declare(String prefixVal, String uriVal) {
		reset();
		if(prefixVal!=null && uriVal!=null && !prefixVal.equals("") && !uriVal.equals("")) {
			prefix = prefixVal;
			uri = uriVal;
			declaration = "xmlns:"+prefix+"="+"\""+uri+"\"";
			return declaration;
		}
		return null;
	}
	
	private void reset() {
		prefix = null;
		uri = null;
		declaration = null;
	}
	
	public void parse(String namespaceDeclaration) {
		reset();
		
		if(namespaceDeclaration==null || namespaceDeclaration.equals("")) {
			return;
		}
		
		int maxSize = namespaceDeclaration.length();
		int currentIndex;
		boolean onPrefix = true;
		
		// The text must be longer than the six-character xmlns: marker; otherwise nothing is set.
		if(maxSize<=6 || !namespaceDeclaration.substring(0, 6).equals("xmlns:")) {
			return;
		}
		
		currentIndex = 6;
		
		while(true) {
			char c;
			
			if(currentIndex>=maxSize) {
			 break;
			}
			
			c = namespaceDeclaration.charAt(currentIndex);
			
			if(c=='=' && onPrefix) {
				onPrefix = false;
				// skip the opening quote and drop the closing one
				if(currentIndex+1<maxSize && namespaceDeclaration.charAt(currentIndex+1)=='\"') {
					currentIndex++;
					maxSize--;
				} 
			} else if (onPrefix) {
				if(prefix == null)
					prefix = "";
				
				// Prefix letters are lower-cased, and only ASCII letters and digits are accepted.
				// Any other character before the = stops parsing with uri still null, so the whole
				// result is reset.
				if(c>='A' && c<='Z') { 
					char lower = (char) (c+32);
					prefix = prefix + lower;
				} else if((c>='a' && c<='z') || (c>='0' && c<='9')) {
					prefix = prefix + c;
				} else {
					break;
				}
			} else {
				if(uri== null) 
					uri = "";
				uri = uri +c;
			}
			currentIndex++;
		}
		
		if(prefix!=null && uri!=null) {
			declaration = "xmlns:"+prefix+"="+"\""+uri+"\"";
		} else {
			reset();
		}
	}
}
