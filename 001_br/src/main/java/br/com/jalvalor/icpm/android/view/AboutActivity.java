package br.com.jalvalor.icpm.android.view;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import br.com.jalvalor.icpm.android.R;
import br.com.jalvalor.icpm.mobile.view.ViewType;

import esec.util.ResourceBundle;

public class AboutActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without injected view parameters the screen is not built; BaseActivity.start ends the
		// activity in that case.
		if (parameters == null) {
			return;
		}
		setContentView(R.layout.activity_about);

		// Set text based on parameters
		parameters.setTitleText(getString(R.string.about_title));

		//Set copyrights text
		TextView copyrights = (TextView) findViewById(R.id.copyrights);
		// The LinkMovementMethod set below is what makes the anchor respond to taps; the HTML
		// alone only styles it.
		copyrights.setText(Html.fromHtml("<a href=\""
				+ ResourceBundle.get("about.copyright.bc.link") + "\">"
				+ ResourceBundle.get("about.copyright.bc") + "</a>"));
		copyrights.setMovementMethod(LinkMovementMethod.getInstance());
		
        //Set help text
        TextView help = (TextView) findViewById(R.id.about_help_message);
        help.setText(Html.fromHtml(ResourceBundle.get("about.help.message") +
              "<br><a href=\"" + ResourceBundle.get("about.help.video.link") + "\">" + ResourceBundle.get("about.help.video") + "</a>" +
        		"<br><br><a href=\"" + ResourceBundle.get("about.help.bm.link") + "\">" + ResourceBundle.get("about.help.bm") + "</a>"));
        help.setMovementMethod(LinkMovementMethod.getInstance());

		// Updating texts
		refresh();
	}
	
	@Override
	public void refresh() {
		// Null means no custom text view, so only the title and button labels are applied.
		updateTexts(null);
	}

	@Override
	public ViewType getType() {
		return ViewType.ABOUT;
	}
}
