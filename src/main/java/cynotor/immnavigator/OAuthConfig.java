package cynotor.immnavigator;

import java.net.URLEncoder;

/**
 * The app's OAuth client: the sign-in page address (with its query begun, so AuthUrlTask can
 * append more fields) and the form that trades an authorization code for tokens.
 */
final class OAuthConfig {
	final String clientId;
	final String clientSecret;
	final String redirectUrl;
	final String scope;

	OAuthConfig(String clientId, String clientSecret, String redirectUrl, String scope) {
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.redirectUrl = redirectUrl;
		this.scope = scope;
	}

	final String getAuthUrl() {
		return "https://accounts.google.com/o/oauth2/auth?response_type=code&client_id="
				+ URLEncoder.encode(clientId) + "&redirect_uri=" + URLEncoder.encode(redirectUrl)
				+ "&scope=" + URLEncoder.encode(scope);
	}

	final String getTokenRequest(String code) {
		return "code=" + URLEncoder.encode(code) + "&client_id=" + URLEncoder.encode(clientId)
				+ "&client_secret=" + URLEncoder.encode(clientSecret) + "&redirect_uri="
				+ URLEncoder.encode(redirectUrl) + "&grant_type=authorization_code";
	}
}
