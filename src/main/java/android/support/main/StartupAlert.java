/*
 * Shows a startup dialog once per install, using the app's private preferences named after its
 * package to remember that it already ran. The dialog's button labels and link are stored
 * Base64-encoded and decoded through toText. The optional image comes from an asset. ShowFRAlert
 * must run first, because it stores the Context in a static field that the link listener reads
 * when tapped.
 */
package android.support.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.InputStream;

public class StartupAlert {
  /**
   * Overwritten on every ShowFRAlert call, so the listener always uses the Context from the most
   * recent call.
   */
  static Context context;

  public static void ShowFRAlert(Context ctx) {
    context = ctx;
    SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    // The alert is shown only once; the flag is cleared after the first attempt.
    if (prefs.getBoolean("Zmlyc3RydW4", true)) {
      try {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setNeutralButton(toText("Q2xvc2U="), new NeutralClickListener());
        builder.setPositiveButton(toText("0J/QtdGA0LXQudGC0LgK"), new OpenWebsiteClickListener());

        ImageView img = new ImageView(context);
        try {
          InputStream ims = context.getAssets().open("pedro.bin");
          Drawable d = Drawable.createFromStream(ims, null);
          img.setImageDrawable(d);
          ims.close();
          // Reached only if the asset opened and decoded. Otherwise the dialog appears without an
          // image.
          builder.setView(img);
        } catch (Exception e) {
        }

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

      } catch (Exception e) {
        Toast.makeText(context, "Ошибка: " + e.toString(), Toast.LENGTH_LONG).show();
      }
      // Runs after the toast even if building or showing the dialog threw, so a failed attempt
      // still clears the flag.
      prefs.edit().putBoolean("Zmlyc3RydW4", false).commit();
    }
  }

  static class NeutralClickListener implements DialogInterface.OnClickListener {
    /**
     * AlertDialog buttons dismiss the dialog on their own, so an empty handler is enough.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
  }

  static class OpenWebsiteClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
      Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(toText("aHR0cHM6Ly93d3cuYW5kcm9lZWQucnUvCgo=")));
      context.startActivity(intent);
    }
  }

  public static String toText(String input) {
    String s = "";
    try {
      // Malformed input is caught and leaves s as "", so callers get an empty string instead of an
      // exception.
      s = new String(Base64.decode(input, Base64.DEFAULT), "UTF-8");
    } catch (Exception ex) {
    }
    return s;
  }
}
