/*
 * Converts text for HTML in three ways. escape replaces markup characters and a set of accented
 * Latin letters with named entities. simpleEscape replaces only angle brackets. trimHtml deletes
 * the characters that escape would replace. delHTMLTag flattens a fragment to plain text by
 * removing line breaks, unescaping entities and stripping tags. The methods share no state apart
 * from one precompiled tag pattern.
 */
package jallalor.libs.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class EscapeUtil {
	/**
	 * Null input gives an empty string rather than null.
	 */
	public static final String escape(String str) {
		if (str == null)
			return "";

		StringBuilder html = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			// Each listed character maps to its named HTML entity. Any other character is copied
			// unchanged.
			switch (c) {
			case '<':
				html.append("&lt;");
				break;
			case '>':
				html.append("&gt;");
				break;
			case '&':
				html.append("&amp;");
				break;
			case '©':
				html.append("&copy;");
				break;
			case '®':
				html.append("&reg;");
				break;
			case '€':
				html.append("&euro;");
				break;
			case ' ':
				html.append("&nbsp;");
				break;
			case 'À':
				html.append("&Agrave;");
				break;
			case 'Â':
				html.append("&Acirc;");
				break;
			case 'Ä':
				html.append("&Auml;");
				break;
			case 'Å':
				html.append("&Aring;");
				break;
			case 'Æ':
				html.append("&AElig;");
				break;
			case 'Ç':
				html.append("&Ccedil;");
				break;
			case 'È':
				html.append("&Egrave;");
				break;
			case 'É':
				html.append("&Eacute;");
				break;
			case 'Ê':
				html.append("&Ecirc;");
				break;
			case 'Ë':
				html.append("&Euml;");
				break;
			case 'Ï':
				html.append("&Iuml;");
				break;
			case 'Ô':
				html.append("&Ocirc;");
				break;
			case 'Ö':
				html.append("&Ouml;");
				break;
			case 'Ø':
				html.append("&Oslash;");
				break;
			case 'Ù':
				html.append("&Ugrave;");
				break;
			case 'Û':
				html.append("&Ucirc;");
				break;
			case 'Ü':
				html.append("&Uuml;");
				break;
			case 'ß':
				html.append("&szlig;");
				break;
			case 'à':
				html.append("&agrave;");
				break;
			case 'â':
				html.append("&acirc;");
				break;
			case 'ä':
				html.append("&auml;");
				break;
			case 'å':
				html.append("&aring;");
				break;
			case 'æ':
				html.append("&aelig;");
				break;
			case 'ç':
				html.append("&ccedil;");
				break;
			case 'è':
				html.append("&egrave;");
				break;
			case 'é':
				html.append("&eacute;");
				break;
			case 'ê':
				html.append("&ecirc;");
				break;
			case 'ë':
				html.append("&euml;");
				break;
			case 'ï':
				html.append("&iuml;");
				break;
			case 'ô':
				html.append("&ocirc;");
				break;
			case 'ö':
				html.append("&ouml;");
				break;
			case 'ø':
				html.append("&oslash;");
				break;
			case 'ù':
				html.append("&ugrave;");
				break;
			case 'û':
				html.append("&ucirc;");
				break;
			case 'ü':
				html.append("&uuml;");
				break;
			default:
				// Only a '+' at index 0 gets a space written before it, so "+86" becomes " +86". A
				// '+' anywhere else is copied as is.
				if (i == 0 && c == '+')
					html.append(' ');
				html.append(c);
			}
		}
		return html.toString();
	}

	/**
	 * Only '<' and '>' are replaced. '&' passes through, so existing entities like "&lt;" are not
	 * double-escaped.
	 */
	public static final String simpleEscape(String str) {
		if (str == null)
			return "";

		StringBuilder html = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			switch (c) {
			case '<':
				html.append("&lt;");
				break;
			case '>':
				html.append("&gt;");
				break;
			default:
				html.append(c);
				break;
			}
		}
		return html.toString();
	}
	
	/**
	 * Removes the characters that escape would turn into entities, except the one escape maps to
	 * &nbsp;, which is kept. For example, "a<b>&" becomes "ab".
	 */
	public static final String trimHtml(String str) {
		if (str == null)
			return "";

		StringBuilder html = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			switch (c) {
			case '<':
				break;
			case '>':
				break;
			case '&':
				break;
			case '©':
				break;
			case '®':
				break;
			case '€':
				break;
			case 'À':
				break;
			case 'Â':
				break;
			case 'Ä':
				break;
			case 'Å':
				break;
			case 'Æ':
				break;
			case 'Ç':
				break;
			case 'È':
				break;
			case 'É':
				break;
			case 'Ê':
				break;
			case 'Ë':
				break;
			case 'Ï':
				break;
			case 'Ô':
				break;
			case 'Ö':
				break;
			case 'Ø':
				break;
			case 'Ù':
				break;
			case 'Û':
				break;
			case 'Ü':
				break;
			case 'ß':
				break;
			case 'à':
				break;
			case 'â':
				break;
			case 'ä':
				break;
			case 'å':
				break;
			case 'æ':
				break;
			case 'ç':
				break;
			case 'è':
				break;
			case 'é':
				break;
			case 'ê':
				break;
			case 'ë':
				break;
			case 'ï':
				break;
			case 'ô':
				break;
			case 'ö':
				break;
			case 'ø':
				break;
			case 'ù':
				break;
			case 'û':
				break;
			case 'ü':
				break;
			default:
				// Same leading '+' handling as in escape.
				if (i == 0 && c == '+')
					html.append(' ');
				html.append(c);
			}
		}
		return html.toString();
	}
	
	/**
	 * Matches from '<' up to the first following '>'. The character class keeps a single match
	 * from spanning several tags.
	 */
	private static Pattern p_html = Pattern.compile("<[^>]+>", Pattern.CASE_INSENSITIVE);
	public static String delHTMLTag(String htmlStr) {
		String t = "";
		if (!StringUtils.isBlank(htmlStr)) {
			// Line breaks are removed rather than replaced by spaces, so "a\nb" becomes "ab". A
			// null or blank input stays as "".
			t = StringUtils.trim(htmlStr).replaceAll("\r|\n", "");
		}
		// Unescaping runs before tag stripping, so escaped markup is removed too: "&lt;b&gt;x"
		// becomes "<b>x" and then "x".
		t = StringEscapeUtils.unescapeHtml4(t);
		Matcher m_html = p_html.matcher(t);
		t = m_html.replaceAll("");
		return t;
	}
}
