/*
 * CodeBuilder variant that only supplies its own display name.
 */
package SolnoFen;

class JspCodeBuilder extends CodeBuilder {
	public String getName() {
		return "JSP Code Builder";
	}

}
