/*
 * Stands in for the OAuth 2.0 sign-in service of accounts.google.com. /o/oauth2/auth shows a plain page that
 * signs in the address it is given (login_hint, editable) and redirects to the caller's redirect_uri with a
 * fresh code (or error=access_denied on Deny); a request that already carries email=... signs in at once.
 * /o/oauth2/token answers grant_type=authorization_code and grant_type=refresh_token with JSON access_token,
 * expires_in and refresh_token, issuing new random tokens that it remembers for that address, and 400 with an
 * error JSON for an unknown code or token. The chat stand-in asks userOf() whom an access token belongs to.
 */
package stubs.server;

import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class OAuthService {
	static final int EXPIRES_IN = 3600;
	static final SecureRandom RANDOM = new SecureRandom();
	/** code → address, refresh token → address, access token → {address, expiry in epoch ms}. */
	static final Map<String, String> codes = new ConcurrentHashMap<>(), refreshTokens = new ConcurrentHashMap<>();
	static final Map<String, String[]> accessTokens = new ConcurrentHashMap<>();

	static WebServer.Reply handle(String path, Map<String, String> p) throws Exception {
		if (path.equals("/o/oauth2/auth")) {
			return auth(p);
		}
		return path.equals("/o/oauth2/token") ? token(p) : null;
	}

	static WebServer.Reply auth(Map<String, String> p) throws Exception {
		String redirect = p.get("redirect_uri"), state = p.get("state"), email = p.get("email");
		if (redirect == null) {
			return WebServer.Reply.of(400, "text/html", "<html><body>Error: redirect_uri missing</body></html>");
		}
		String to = redirect + (redirect.contains("?") ? "&" : "?");
		String tail = state == null ? "" : "&state=" + URLEncoder.encode(state, "UTF-8");
		if ("deny".equals(p.get("action"))) {
			return new WebServer.Reply(302, "text/plain", new byte[0], to + "error=access_denied" + tail);
		}
		if (email != null && email.contains("@")) {
			String code = fresh();
			codes.put(code, email.trim().toLowerCase(Locale.ROOT));
			return new WebServer.Reply(302, "text/plain", new byte[0], to + "code=" + code + tail);
		}
		String hint = email != null ? email : p.getOrDefault("login_hint", "");
		return WebServer.Reply.of(200, "text/html", "<!DOCTYPE html><html><head><title>Sign in</title></head><body>"
				+ "<form method='get' action='/o/oauth2/auth'><input type='hidden' name='redirect_uri' value='"
				+ Main.esc(redirect) + "'>" + (state == null ? "" : "<input type='hidden' name='state' value='"
				+ Main.esc(state) + "'>") + "<p>Sign in as <input type='email' name='email' value='" + Main.esc(hint)
				+ "'></p><button name='action' value='allow'>Allow</button> "
				+ "<button name='action' value='deny'>Deny</button></form></body></html>");
	}

	static WebServer.Reply token(Map<String, String> p) {
		String grant = p.get("grant_type"), email, refresh;
		if ("authorization_code".equals(grant)) {
			email = codes.remove(String.valueOf(p.get("code")));
			refresh = fresh();
		} else if ("refresh_token".equals(grant)) {
			refresh = p.get("refresh_token");
			email = refreshTokens.get(String.valueOf(refresh));
		} else {
			return error("unsupported_grant_type");
		}
		if (email == null) {
			return error("invalid_grant");
		}
		refreshTokens.put(refresh, email);
		String access = fresh();
		accessTokens.put(access, new String[] { email, Long.toString(System.currentTimeMillis() + EXPIRES_IN * 1000L) });
		return WebServer.Reply.of(200, "application/json", "{\"access_token\":\"" + access
				+ "\",\"token_type\":\"Bearer\",\"expires_in\":" + EXPIRES_IN + ",\"refresh_token\":\"" + refresh + "\"}");
	}

	/** The address an unexpired access token was issued to, else null. */
	static String userOf(String accessToken) {
		String[] t = accessTokens.get(accessToken);
		return t != null && System.currentTimeMillis() < Long.parseLong(t[1]) ? t[0] : null;
	}

	static WebServer.Reply error(String error) {
		return WebServer.Reply.of(400, "application/json", "{\"error\":\"" + error + "\"}");
	}

	static String fresh() {
		byte[] b = new byte[24];
		RANDOM.nextBytes(b);
		return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
	}
}
