/*
 * Entry point for SSO lookups. getSsoQueries finds peer apps through SsoQueryHelper using the
 * application context. getSsoBean loads and verifies the stored bean for one query's package, and
 * returns null when the query is missing, the file is absent or the signature check fails.
 */
package unnamed;

import android.content.pm.ResolveInfo;

import com.renvozo.library.account.sso.AccountSSOBean;
import com.renvozo.library.account.sso.AccountSSOQuery;

import java.util.List;

public class SsoRepository {

    public SsoRepository(){

    }

    public List<AccountSSOQuery> getSsoQueries() {
        List<ResolveInfo> resolveInfos = SsoQueryHelper.queryAccountSsoResolves(AppContext.getContext());
        List<AccountSSOQuery> queries = SsoQueryHelper.buildSsoQueries(resolveInfos, AppContext.getContext());
        return queries;
    }

    public AccountSSOBean getSsoBean(AccountSSOQuery query) {
        if (query == null) {
            return null;
        }
        AccountSSOBean ssoBean = SsoStorage.loadSsoBean(query.getPackageName());
        return ssoBean;
    }
}
