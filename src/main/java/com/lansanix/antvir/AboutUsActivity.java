/*
 * Shows the about screen and sends the user either to this app's store listing or to the
 * developer's list of apps. Each action first tries the store app's own URI scheme and falls back
 * to the store's web page when that start fails. Rating also saves a preference so the startup
 * prompt no longer shows. The public handlers take a View, which is the signature Android needs
 * for click handlers named in a layout's onClick attribute.
 */
package com.lansanix.antvir;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;

public class AboutUsActivity
  extends Activity
{
  private void rateApp()
  {
    String str = getPackageName();
    try
    {
      // If no installed app handles this URI, startActivity throws ActivityNotFoundException, and
      // the catch opens the web page instead.
      Intent localIntent = new Intent(Intent.ACTION_EDIT, Uri.parse("bazaar://details?id=" + str));
      startActivity(localIntent);
    }
    catch (Exception localException)
    {
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://cafebazaar.ir/app/" + str + "/?l=fa")));
    }
    // This runs after either branch, and commit writes synchronously. If the fallback start also
    // throws, the method exits before the flag is saved.
    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("showStartUp", false).commit();
  }
  
  public void OnOtherClick(View paramView)
  {
    try
    {
      StringBuilder localStringBuilder2 = new StringBuilder("bazaar://collection?slug=by_author&aid=");
      // The return keeps the web fallback from also starting once the store app has opened.
      Intent localIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(localStringBuilder2.append("DEVELOPER_ID").toString()));
      startActivity(localIntent);
      return;
    }
    catch (Exception localException)
    {
      StringBuilder localStringBuilder1 = new StringBuilder("http://cafebazaar.ir/developer/");
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(localStringBuilder1.append("DEVELOPER_ID").toString())));
    }
  }
  
  public void OnRateClick(View paramView)
  {
    rateApp();
  }
  
  @Override
  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    // The left icon feature must be requested before setContentView. Its drawable is set
    // afterwards.
    requestWindowFeature(Window.FEATURE_LEFT_ICON);
    setContentView(R.layout.labout);
    getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, android.R.drawable.ic_dialog_info);
  }
}
