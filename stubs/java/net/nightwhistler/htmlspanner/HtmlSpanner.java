// Stand-in for net.nightwhistler.htmlspanner (HTML to styled text): uses android.text.Html.
package net.nightwhistler.htmlspanner;

import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

public class HtmlSpanner {
	public Spannable fromHtml(String html) {
		// Rendered with Android's Html here, so HtmlSpanner's own handling of CSS styles and
		// tables is absent.
		return new SpannableStringBuilder(Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY));
	}
}
