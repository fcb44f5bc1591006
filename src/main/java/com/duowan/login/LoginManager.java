package com.duowan.login;

import com.duowan.api.ApiUrls;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;

/**
 * Keeps the signed-in YY user. The YY sign-in service itself is not rebuilt here: its hand-over
 * is {@link #login(long)}, which hands the API host the user's yyuid cookie.
 */
public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    private long yyuid;

    public static LoginManager getInstance() {
        return instance;
    }

    public long getYyuid() {
        return yyuid;
    }

    public void login(long yyuid) {
        this.yyuid = yyuid;
        if (!(CookieHandler.getDefault() instanceof CookieManager)) {
            CookieHandler.setDefault(new CookieManager());
        }
        HttpCookie cookie = new HttpCookie("yyuid", String.valueOf(yyuid));
        cookie.setPath("/");
        cookie.setVersion(0);
        ((CookieManager) CookieHandler.getDefault()).getCookieStore().add(URI.create("http://" + ApiUrls.HOST), cookie);
    }
}
