/*
 * Builds the request parameters for account API calls and signs them. buildCommonParams gathers
 * client and device fields into a fresh map. addSignToParams, appendSignToUrl and buildSigMessage
 * each take a path cut from the URL and every parameter value, with any access token briefly
 * added, and pass them to SigEntity.generatorSig. The signature then goes into the map or onto the
 * URL. addSignedParams signs a map and copies every entry into an ApiRequest as query parameters
 * or form fields.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.library.account.util.AccountLanauageUtil;
import com.renvozo.library.account.util.AccountSdk;
import com.renvozo.library.account.util.AccountSdkLog;
import com.renvozo.library.account.webauth.AccountSdkSigMessage;
import com.renvozo.secret.SigEntity;

import java.util.HashMap;

public class ApiConstants {

	/**
	 * Pre, beta and production hosts for two API families. Both pre hosts use plain http, and one
	 * carries an explicit port.
	 */
	public static String preApiHost = "http://preapi.account.example";
	public static String betaApiHost = "https://betaapi.account.example";
	public static String apiHost = "https://api.account.example";

	public static String gPreApiHost = "http://gpreapi.account.example:4321";
	public static String gBetaApiHost = "https://gbetaapi.account.example";
	public static String gApiHost = "https://gapi.account.example";

	public static String refreshTokenPath = "/oauth/refresh_token.json";
	public static String grantByClientPath = "/oauth/grant_by_client.json";
	public static String webViewAuthListPath = "/api/web_view_auth/auth_list.json";
	public static String apiAccessTokenPath = "/api/oauth/access_token.json";
	public static String confirmAgeInfoPath = "/users/get_confirm_age_info.json";
	public static String loginVerifyCodePath = "/common/login_verify_code.json";
	public static String oauthAccessTokenPath = "/oauth/access_token.json";
	public static String textVerifyCodePath = "/common/text_verify_code.json";
	public static String isPhoneRegisteredPath = "/common/is_phone_registered.json";
	public static String assocPhonePath="/account/assoc_phone.json";
	public static String createAndAssocPhonePath="/account/create_and_assoc_phone.json";

	/**
	 * Signing runs first, so sig, sigVersion and sigTime are already in params when the loop
	 * copies it. For a GET every entry becomes a query parameter, otherwise a form field. params
	 * is changed in place and cannot be null, since keySet is called on it. With an empty URL or
	 * map nothing is signed, but any entries are still copied.
	 */
	public static void addSignedParams(ApiRequest request,boolean getRequest,String accessToken,HashMap<String, String> params) {
		ApiConstants.addSignToParams(request.getUrl(), accessToken, params);
		for (String key : params.keySet()) {
			if(getRequest){
				request.addQueryParam(key, params.get(key));
			}else{
				request.addFormField(key, params.get(key));
			}
		}
	}

	public static void putClientId(HashMap<String, String> param, String clientId) {
		param.put("client_id", clientId);
	}

	/**
	 * Returns a new mutable map. Each device or client field is put only when its value is
	 * non-empty, so keys such as imei or mac may be absent. version, sdk_version,
	 * client_config_bind_phone_allow_assoc, os_type and hor_screen are always present.
	 */
	public static HashMap<String, String> buildCommonParams(String clientId) {
		HashMap<String, String> params = new HashMap<>();
		if (!TextUtils.isEmpty(clientId)) {
			params.put("client_id", clientId);
		}
		params.put("version", DeviceInfoUtil.getVersionName());
		params.put("sdk_version", AccountSdk.getAccountVersion());

		// Passing "" as the default means a missing permission or value yields an empty string,
		// which the isEmpty check then skips.
		String iccid = DeviceInfoUtil.getIccid(AppContext.getContext(), "");
		if (!TextUtils.isEmpty(iccid)) {
			params.put("iccid", iccid);
		}
		String imei = DeviceInfoUtil.getImei(AppContext.getContext(), "");
		if (!TextUtils.isEmpty(imei)) {
			params.put("imei", imei);
		}
		String androidId = DeviceInfoUtil.getAndroidId(AppContext.getContext());
		if (!TextUtils.isEmpty(androidId)) {
			params.put("android_id", androidId);
		}
		String model = DeviceInfoUtil.getModel();
		if (!TextUtils.isEmpty(model)) {
			params.put("client_model", model);
		}
		String osVersion = DeviceInfoUtil.getOsVersion();
		if (!TextUtils.isEmpty(osVersion)) {
			params.put("client_os", osVersion);
		}
		String networkType = DeviceInfoUtil.getNetworkType(AppContext.getContext());
		if (!TextUtils.isEmpty(networkType)) {
			params.put("client_network", networkType);
		}
		String operator = DeviceInfoUtil.getOperatorName(AppContext.getContext());
		if (!TextUtils.isEmpty(operator)) {
			params.put("client_operator", operator);
		}
		String language = AccountLanauageUtil.getLanguageTag();
		if (!TextUtils.isEmpty(language)) {
			params.put("client_language", language);
		}
		String appChannel = AccountSdk.getAppChannel();
		if (!TextUtils.isEmpty(appChannel)) {
			params.put("client_channel_id", appChannel);
		}
		String macAddress = DeviceInfoUtil.getMacAddress2(AppContext.getContext());
		if (!TextUtils.isEmpty(macAddress)) {
			params.put("mac", macAddress);
		}
		// Always sent, as "1" or "0", unlike the optional fields above.
		if (AccountSdk.isExtraFlag()) {
			params.put("client_config_bind_phone_allow_assoc", "1");
		} else {
			params.put("client_config_bind_phone_allow_assoc", "0");
		}
		params.put("os_type", "android");
		params.put("hor_screen","1");
		return params;
	}

	public static HashMap<String, String> getDefaultCommonParams() {
		return buildCommonParams(AccountSdk.getHostClientId());
	}

	public static String appendSignToUrl(String urlV, String accessToken, HashMap<String, String> params) {
		if(TextUtils.isEmpty(urlV)||params==null||params.isEmpty()){
			return urlV;
		}
		boolean hasAccessToken = false;
		if (!TextUtils.isEmpty(accessToken)) {
			hasAccessToken = true;
			// The token is signed as one more value under Access-Token and removed before
			// returning. An Access-Token entry already in the map is overwritten and then removed
			// too.
			params.put("Access-Token", accessToken);
		}
		// Only values, not keys, go into the signature, in the HashMap's iteration order.
		String[] ids = params.values().toArray(new String[0]);
		String path = Uri.parse(urlV).getPath();
		String urlPath = urlV;
		if (!TextUtils.isEmpty(path)) {
			urlPath = path.substring(1);
		}
		AccountSdkLog.debug("addParamsSign2GetUrlSuffix url = " + urlV + " urlPath = " + urlPath);

		SigEntity signEntity;
		if (AccountSdk.isWebAuthEnabled()) {
			// With web auth enabled the signer also receives the app Context; the same fixed app
			// id string is passed either way.
			signEntity = SigEntity.generatorSig(urlPath, ids, "SIG_APP_ID_PLACEHOLDER", AppContext.getContext());
		} else {
			signEntity = SigEntity.generatorSig(urlPath, ids, "SIG_APP_ID_PLACEHOLDER");
		}

		String result = urlV + "&sig=" + signEntity.sig + "&sigVersion=" + signEntity.sigVersion + "&sigTime=" + signEntity.sigTime;
		if (hasAccessToken) {
			params.remove("Access-Token");
		}
		return result;
	}

	/**
	 * Mutates params: adds sig, sigVersion and sigTime and leaves them there. Does nothing when
	 * urlV or params is empty.
	 */
	public static void addSignToParams(String urlV, String accessToken, HashMap<String, String> params) {
		if(TextUtils.isEmpty(urlV)||params==null||params.isEmpty()){
			return;
		}
		boolean hasAccessToken = false;
		if(!TextUtils.isEmpty(accessToken)){
			hasAccessToken=true;
			params.put("Access-Token", accessToken);
		}
		String[] ids=params.values().toArray(new String[0]);
		String host=Uri.parse(urlV).getHost();
		String urlPath=urlV;
		if(!TextUtils.isEmpty(host)){
			int start=urlV.indexOf("/",urlV.indexOf(host)+host.length())+1;
			if(start>urlV.length()){
			}else{
				urlPath=urlV.substring(start);
			}
		}
		AccountSdkLog.debug("addParamsSignHashMap url = "+urlV+" urlPath = "+urlPath);
		SigEntity signEntity;
		if (AccountSdk.isWebAuthEnabled()) {
			signEntity = SigEntity.generatorSig(urlPath,ids,"SIG_APP_ID_PLACEHOLDER",AppContext.getContext());
		} else {
			signEntity = SigEntity.generatorSig(urlPath,ids,"SIG_APP_ID_PLACEHOLDER");
		}
		// Only the temporary token is removed afterwards; the three signature fields stay for the
		// caller to send.
		params.put("sig", signEntity.sig);
		params.put("sigVersion", signEntity.sigVersion);
		params.put("sigTime", signEntity.sigTime);
		if(hasAccessToken){
			params.remove("Access-Token");
		}
	}

	/**
	 * Uses the same path extraction and signing as addSignToParams and mutates params the same
	 * way. It also records the path, the joined values, the signature and its time in a returned
	 * message. Returns null when urlV or params is empty.
	 */
	public static AccountSdkSigMessage buildSigMessage(String urlV, String accessToken, HashMap<String, String> params){
		if(TextUtils.isEmpty(urlV)||params==null||params.isEmpty()){
			return null;
		}
		AccountSdkSigMessage sigMessage=new AccountSdkSigMessage();
		boolean hasAccessToken = false;
		if(!TextUtils.isEmpty(accessToken)){
			hasAccessToken=true;
			params.put("Access-Token", accessToken);
		}
		String[] ids=params.values().toArray(new String[0]);
		String host=Uri.parse(urlV).getHost();
		String urlPath=urlV;
		if(!TextUtils.isEmpty(host)){
			int start=urlV.indexOf("/",urlV.indexOf(host)+host.length())+1;
			if(start>urlV.length()){
			}else{
				urlPath=urlV.substring(start);
			}
		}
		AccountSdkLog.debug("addParamsSignHashMap url = "+urlV+" urlPath = "+urlPath);
		sigMessage.setPath(urlPath);
		if(ids!=null){
			StringBuilder idStr =new StringBuilder();
			// Each value is followed by a comma, so values a, b, c give "a,b,c," with a trailing
			// comma. The access token is among them when one was given, and a null value appears
			// as "null".
			for(String id:ids){
				idStr.append(id).append(",");
			}
			sigMessage.setParam_str(idStr.toString());
		}

		SigEntity signEntity;
		if (AccountSdk.isWebAuthEnabled()) {
			signEntity = SigEntity.generatorSig(urlPath,ids,"SIG_APP_ID_PLACEHOLDER",AppContext.getContext());
		} else {
			signEntity = SigEntity.generatorSig(urlPath,ids,"SIG_APP_ID_PLACEHOLDER");
		}
		params.put("sig", signEntity.sig);
		params.put("sigVersion", signEntity.sigVersion);
		params.put("sigTime", signEntity.sigTime);
		sigMessage.setSig(signEntity.sig);
		sigMessage.setSigTime(signEntity.sigTime);
		if(hasAccessToken){
			params.remove("Access-Token");
		}
		return sigMessage;
	}
}
