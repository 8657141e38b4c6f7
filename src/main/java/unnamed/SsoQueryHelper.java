/*
 * Finds other installed apps that declare the shared account SSO intent action and turns each into
 * a query holding its package name and derived authority. queryAccountSsoResolves asks the package
 * manager for matching activities, and buildSsoQueries converts that list into queries.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.annotation.NonNull;

import com.renvozo.library.account.sso.AccountSSOQuery;
import com.renvozo.library.account.util.AccountSdkLog;

import java.util.ArrayList;
import java.util.List;

public class SsoQueryHelper {

    public static List<ResolveInfo> queryAccountSsoResolves(@NonNull Context context) {
        Intent intent = new Intent("meitu.action.ACCOUNT_SSO");
        List<ResolveInfo> resolves = context.getPackageManager().queryIntentActivities(intent, 0);
        return resolves;
    }


    public static List<AccountSSOQuery> buildSsoQueries(List<ResolveInfo> resolveInfos, @NonNull Context context) {
        // Null or empty input returns null, while input that lists only this app returns an empty
        // list, so callers must handle both cases.
        if (resolveInfos == null || resolveInfos.isEmpty()) {
            return null;
        }

        List<AccountSSOQuery> queries = new ArrayList<>();
        for (ResolveInfo info : resolveInfos) {
            AccountSSOQuery query = new AccountSSOQuery();
            ActivityInfo activityInfo = info.activityInfo;
            String pkgName = activityInfo.packageName;
            // This app is skipped so it never queries its own SSO data.
            if (pkgName.equals(context.getPackageName())) {
                continue;
            }
            AccountSdkLog.debug(pkgName);
            query.setPackageName(pkgName);
            String authority = SsoAuthorityUtils.getSsoAuthority(pkgName);
            query.setAuthority(authority);
            queries.add(query);
        }
        return queries;
    }
}
