/*
 * Shows the about screen: puts the localized version label followed by the installed package's
 * version name into the version view, then makes web addresses in the two site text views
 * clickable.
 */
package com.zensanix.shreepanchanga;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.util.Linkify;
import android.widget.TextView;

public class AboutActivity extends Activity{
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.about_screen);
		
		// If the package lookup fails, only the stack trace is printed and the version view keeps
		// its layout text.
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
	        String versionName = pinfo.versionName;
	        TextView tv = (TextView) findViewById(R.id.version);
	        String version = getString(R.string.version) + " " + versionName;
	        tv.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
        }
		
		TextView mtsSite = (TextView) findViewById(R.id.mts_site);
		Linkify.addLinks(mtsSite, Linkify.WEB_URLS);
		TextView developerSite = (TextView) findViewById(R.id.developer_site);
		Linkify.addLinks(developerSite, Linkify.WEB_URLS);
		super.onCreate(savedInstanceState);
    }

}
