/*
 * Opens the stored Uri in a Custom Tab when zza is invoked. It builds a CustomTabsIntent on the
 * session that delegate.zza returns, restricts the intent to the package name from zzgqf.zza, and
 * starts it from the stored context. It then passes that context to delegate.zzf.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsSession;
import androidx.core.content.ContextCompat;

import com.google.android.gms.internal.ads.zzbmf;
import com.google.android.gms.internal.ads.zzbmh;
import com.google.android.gms.internal.ads.zzgqf;

public final class CustomTabLauncher implements zzbmf {
    public final zzbmh delegate;
    public final Context context;
    public final Uri uri;

    public CustomTabLauncher(zzbmh delegate, Context context, Uri uri) {
        this.delegate = delegate;
        this.context = context;
        this.uri = uri;
    }

    @Override
    public final void zza() {
        CustomTabsSession session = delegate.zza();
        CustomTabsIntent tabIntent = new CustomTabsIntent.Builder(session).build();
        String packageName = zzgqf.zza(context);
        Intent intent = tabIntent.intent;
        intent.setPackage(packageName);
        intent.setData(this.uri);
        ContextCompat.startActivity(context, intent, null);
        // The context must be an Activity; otherwise this cast throws, and by then the tab has
        // already been launched.
        delegate.zzf((Activity) context);
    }
}
