/*
 * Stand-in for an OAuth 2 sign-in service (authorization code grant) and one resource it protects:
 * the authorization page, where the user allows or denies the client, redirects to the client's
 * redirect URI with a code it issues (or an error); the token endpoint exchanges a code for an
 * access and a refresh token, refreshes tokens, and answers an unknown or used code or refresh
 * token with invalid_grant; /oauth/reports serves a page, and /oauth/reports/{file} the files of
 * stubs/data/oauth/reports, only for a valid access token. The clients (secret, scopes, token
 * lifetime, an extra token field) are in stubs/data/oauth/clients.json; codes and tokens are kept
 * in memory.
 */
package com.dalralia.stub;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class OAuthService {

    /** What a code or token was issued for. */
    private static class Grant {
        String client, scope, redirectUri, refreshToken;
        long expiresAt;
    }

    private final StubServer server;
    private final JSONObject clients;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Grant> codes = new HashMap<>();
    private final Map<String, Grant> accessTokens = new HashMap<>();
    private final Map<String, Grant> refreshTokens = new HashMap<>();

    OAuthService(StubServer server) throws Exception {
        this.server = server;
        clients = new JSONObject(server.readData("oauth/clients.json"));
    }

    void register() {
        server.route("/oauth/authorize", this::authorize);
        server.route("/oauth/token", this::token);
        server.route("/oauth/reports", this::reports);
    }

    private String newId() {
        byte[] bytes = new byte[12];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static String enc(String value) {
        return java.net.URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    /**
     * GET: the page asking the user to allow the client, a form that POSTs the request back with
     * "allow" or "deny"; POST: redirects to redirect_uri with a new code, or with error=access_denied.
     */
    private void authorize(StubServer.Request r) throws Exception {
        JSONObject client = r.param("client_id") == null ? null : clients.optJSONObject(r.param("client_id"));
        String redirect = r.param("redirect_uri");
        if (client == null || redirect == null) {
            r.send(400, "text/html", "<html><body><p>Unknown client or no redirect URI.</p></body></html>");
            return;
        }
        String scope = r.param("scope") == null ? "" : r.param("scope");
        for (String s : scope.split(" ")) {
            if (!s.isEmpty() && !client.getJSONArray("scopes").toString().contains("\"" + s + "\"")) {
                redirect(r, redirect, "error=invalid_scope&error_description=" + enc("Unknown scope " + s));
                return;
            }
        }
        if (!"code".equals(r.param("response_type"))) {
            redirect(r, redirect, "error=unsupported_response_type");
        } else if (r.method().equals("GET")) {
            StringBuilder form = new StringBuilder("<html><body><form method=\"post\" action=\"/oauth/authorize\">"
                    + "<p>" + AccountService.escape(r.param("client_id")) + " asks to read your " + AccountService.escape(scope) + ".</p>");
            for (String name : new String[] {"response_type", "client_id", "redirect_uri", "scope", "state"}) {
                if (r.param(name) != null) {
                    form.append("<input type=\"hidden\" name=\"").append(name).append("\" value=\"")
                            .append(AccountService.escape(r.param(name))).append("\"/>");
                }
            }
            r.send(200, "text/html", form.append("<input type=\"submit\" name=\"allow\" value=\"Allow\"/>"
                    + "<input type=\"submit\" name=\"deny\" value=\"Deny\"/></form></body></html>").toString());
        } else if (r.param("allow") == null) {
            redirect(r, redirect, "error=access_denied&error_description=" + enc("The user denied access"));
        } else {
            Grant grant = new Grant();
            grant.client = r.param("client_id");
            grant.scope = scope;
            grant.redirectUri = redirect;
            String code = newId();
            codes.put(code, grant);
            redirect(r, redirect, "code=" + code);
        }
    }

    private void redirect(StubServer.Request r, String redirectUri, String query) throws Exception {
        String state = r.param("state") == null ? "" : "&state=" + enc(r.param("state"));
        r.exchange.getResponseHeaders().set("Location", redirectUri + (redirectUri.contains("?") ? "&" : "?") + query + state);
        r.send(302, "text/plain", "");
    }

    /** POST grant_type=authorization_code (code, redirect_uri) or refresh_token (refresh_token). */
    private void token(StubServer.Request r) throws Exception {
        String clientId = r.param("client_id");
        String secret = r.param("client_secret");
        String basic = r.exchange.getRequestHeaders().getFirst("Authorization");
        if (basic != null && basic.startsWith("Basic ")) {
            // Unlike RFC 6749, which form-encodes the client id and secret before Basic encoding,
            // this stub splits the pair without decoding it.
            String[] pair = new String(Base64.getDecoder().decode(basic.substring(6)), StandardCharsets.UTF_8).split(":", 2);
            clientId = pair[0];
            secret = pair.length > 1 ? pair[1] : "";
        }
        JSONObject client = clientId == null ? null : clients.optJSONObject(clientId);
        if (!r.method().equals("POST") || client == null || !client.getString("secret").equals(secret)) {
            // RFC 6749 requires a WWW-Authenticate header on this 401 when the client sent Basic
            // credentials; this stub sets none.
            tokenError(r, 401, "invalid_client", "Unknown client or wrong secret.");
            return;
        }
        Grant grant;
        if ("authorization_code".equals(r.param("grant_type"))) {
            // Codes never expire here, whereas RFC 6749 has them expire shortly after issue. A
            // reused code is just unknown here, and no tokens issued for it are revoked.
            grant = r.param("code") == null ? null : codes.remove(r.param("code"));
            if (grant == null || !grant.client.equals(clientId) || !grant.redirectUri.equals(r.param("redirect_uri"))) {
                tokenError(r, 400, "invalid_grant", "Unknown or used authorization code.");
                return;
            }
            grant.refreshToken = newId();
            refreshTokens.put(grant.refreshToken, grant);
        } else if ("refresh_token".equals(r.param("grant_type"))) {
            grant = r.param("refresh_token") == null ? null : refreshTokens.get(r.param("refresh_token"));
            if (grant == null || !grant.client.equals(clientId)) {
                tokenError(r, 400, "invalid_grant", "Unknown refresh token.");
                return;
            }
            // a refreshed token replaces the ones issued before under this grant
            Grant refreshed = grant;
            accessTokens.values().removeIf(g -> g == refreshed);
        } else {
            tokenError(r, 400, "unsupported_grant_type", "Grant type " + r.param("grant_type") + " is not supported.");
            return;
        }
        long lifetime = client.getLong("expires_in");
        grant.expiresAt = System.currentTimeMillis() + lifetime * 1000;
        String accessToken = newId();
        accessTokens.put(accessToken, grant);
        // RFC 6749 requires Cache-Control: no-store on a token response; this stub sends no such
        // header.
        r.send(200, "application/json", new JSONObject().put("access_token", accessToken).put("token_type", "Bearer")
                .put("expires_in", lifetime).put("refresh_token", grant.refreshToken).put("scope", grant.scope)
                .put("account_id", client.getString("account_id")).toString());
    }

    private void tokenError(StubServer.Request r, int status, String error, String description) throws Exception {
        r.send(status, "application/json", new JSONObject().put("error", error).put("error_description", description).toString());
    }

    /** The protected resources: the token as oauth-accesstoken (query or form) or as a Bearer header. */
    private void reports(StubServer.Request r) throws Exception {
        String token = r.param("oauth-accesstoken");
        String header = r.exchange.getRequestHeaders().getFirst("Authorization");
        if (token == null && header != null && header.startsWith("Bearer ")) {
            token = header.substring(7);
        }
        Grant grant = token == null ? null : accessTokens.get(token);
        if (grant == null || grant.expiresAt < System.currentTimeMillis()) {
            r.exchange.getResponseHeaders().set("WWW-Authenticate", "Bearer error=\"invalid_token\"");
            r.send(401, "text/html", "<html><body><p>invalid_token: sign in again.</p></body></html>");
            return;
        }
        if (!r.pathParts().isEmpty()) {
            server.sendFile(r, "oauth/reports");
            return;
        }
        r.send(200, "text/html", "<html><body><h3>Reports</h3><p>Signed in to " + AccountService.escape(grant.client)
                + " for " + AccountService.escape(grant.scope) + ", account "
                + AccountService.escape(String.valueOf(r.param("oauth-extra-param-account_id"))) + ".</p></body></html>");
    }
}
